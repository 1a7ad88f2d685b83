package com.selsalix.motionvibe.api.model

import android.content.Context
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

/** Ends the session on the server; the stored user is cleared whether or not that call succeeds. */
fun User.logOut(appService: AppService, context: Context): Observable<List<IdValueResponse>> =
    appService.logout(appUserId = appUserId)
        .doOnNext { User.clear(context) }
        .doOnError { User.clear(context) }
