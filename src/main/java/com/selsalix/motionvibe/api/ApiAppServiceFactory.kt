/*
 * Builds Retrofit clients for the API base URL, with Gson parsing and a call adapter that wraps
 * RxJava2's. Each service gets its own Retrofit instance, and the two share only the error bus
 * passed in.
 */
package com.selsalix.motionvibe.api

import android.content.Context
import com.selsalix.motionvibe.BuildConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.lang.reflect.Type

class ApiAppServiceFactory {
    fun createAppService(context: Context, errorBus: PublishSubject<GlobalErrorEvent>): AppService =
        retrofit(errorBus).create(AppService::class.java)

    fun createLoginService(errorBus: PublishSubject<GlobalErrorEvent>): LoginService =
        retrofit(errorBus).create(LoginService::class.java)

    private fun retrofit(errorBus: PublishSubject<GlobalErrorEvent>): Retrofit =
        Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ErrorReportingCallAdapterFactory(errorBus))
            .build()

    /**
     * Every call runs on the io scheduler and delivers on the main thread; a failed call is also
     * published on the error bus.
     */
    private class ErrorReportingCallAdapterFactory(
        private val errorBus: PublishSubject<GlobalErrorEvent>
    ) : CallAdapter.Factory() {
        // Because this factory is created with the io scheduler, each request subscribes on a
        // background thread.
        private val rxFactory = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())

        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null for types the RxJava2 factory does not handle lets Retrofit try other
            // adapters, or fail for that method.
            @Suppress("UNCHECKED_CAST")
            val adapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type = adapter.responseType()

                /**
                 * The cast requires every service method to return Observable, as each AppService
                 * method does. doOnError reports to the bus and still passes the error on, so
                 * subscribers see it too.
                 */
                override fun adapt(call: Call<Any>): Any = (adapter.adapt(call) as Observable<*>)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { errorBus.onNext(GlobalErrorEvent(readableMessage(it))) }
            }
        }

        // A 404 response becomes "The server could not complete the request (404)."; connection
        // failures map to a fixed text, and any other error falls back to its message or toString.
        private fun readableMessage(error: Throwable): String = when (error) {
            is HttpException -> "The server could not complete the request (${error.code()})."
            is IOException -> "The server can't be reached. Check your connection and try again."
            else -> error.message ?: error.toString()
        }
    }
}
