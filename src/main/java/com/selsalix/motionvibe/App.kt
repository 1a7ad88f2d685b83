package com.selsalix.motionvibe

import com.google.firebase.FirebaseApp
import com.selsalix.motionvibe.api.ApiAppServiceFactory
import com.selsalix.motionvibe.api.LoginService
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(BaseApp::class)
class App : Hilt_App() {

    val loginService: LoginService by lazy { ApiAppServiceFactory().createLoginService(errorBus) }

    override fun onCreate() {
        super.onCreate()
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
    }
}
