package com.selsalix.motionvibe

import android.util.Log
import com.google.firebase.FirebaseApp
import com.selsalix.motionvibe.api.ApiAppServiceFactory
import com.selsalix.motionvibe.api.LoginService
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(BaseApp::class)
class App : Hilt_App() {

    /**
     * Created on first use, so Retrofit is not built at startup; failures of its calls are
     * published on errorBus.
     */
    val loginService: LoginService by lazy { ApiAppServiceFactory().createLoginService(errorBus) }

    override fun onCreate() {
        super.onCreate()
        // Android gives every app process a default crash handler; a JVM host has none, and
        // Crashlytics ends the process when it has no handler to pass a crash on to.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> Log.e("App", "Uncaught in ${thread.name}", e) }
        }
        // Initializes Firebase only when no Firebase app exists yet in this process.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
    }
}
