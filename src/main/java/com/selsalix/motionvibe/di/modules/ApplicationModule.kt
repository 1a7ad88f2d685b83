/*
 * Registers app-wide dependencies in Hilt's singleton component, each built from the application
 * context. The error bus is not created here but read from the application object, and
 * provideAppService receives that same subject when it builds the API service. No provider is
 * scoped, so each injection runs its provider again.
 */
package com.selsalix.motionvibe.di.modules

import android.content.Context
import com.selsalix.motionvibe.BaseApp
import com.selsalix.motionvibe.api.ApiAppServiceFactory
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.GlobalErrorEvent
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.patloew.rxlocation.RxLocation
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.reactivex.subjects.PublishSubject

@Module
@InstallIn(SingletonComponent::class)
object ApplicationModule {

    @Provides
    fun provideErrorBus(@ApplicationContext context: Context): PublishSubject<GlobalErrorEvent> {
        // Throws ClassCastException if the application context is not a BaseApp.
        return (context as BaseApp).errorBus
    }

    @Provides
    fun provideAppService(
        @ApplicationContext context: Context,
        errorBus: PublishSubject<GlobalErrorEvent>
    ): AppService {
        // A fresh factory and service are made for every injection point.
        return ApiAppServiceFactory().createAppService(context, errorBus)
    }

    @Provides
    fun provideRxLocation(@ApplicationContext context: Context): RxLocation {
        return RxLocation(context)
    }

    @Provides
    fun provideObservedPreferences(@ApplicationContext context: Context): ObservedPreferences {
        return ObservedPreferences(context)
    }
}
