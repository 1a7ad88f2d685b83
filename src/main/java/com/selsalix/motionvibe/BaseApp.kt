/*
 * Application base that holds one process-wide error bus for failed API calls and lazily created
 * observed preferences.
 */
package com.selsalix.motionvibe

import android.app.Application
import com.selsalix.motionvibe.api.GlobalErrorEvent
import com.selsalix.motionvibe.utils.ObservedPreferences
import io.reactivex.subjects.PublishSubject

open class BaseApp : Application() {
    val errorBus: PublishSubject<GlobalErrorEvent> = PublishSubject.create()
    val observedPreferences: ObservedPreferences by lazy { ObservedPreferences(this) }
}
