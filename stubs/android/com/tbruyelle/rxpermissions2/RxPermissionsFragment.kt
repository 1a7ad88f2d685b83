// Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2, not served by Maven Central):
// a fragment without a view that asks the system for permissions and passes on the answers.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissionsFragment : Fragment() {
    private val answers = PublishSubject.create<Map<String, Boolean>>()

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        answers.onNext(it)
    }

    /** Asks for [permissions]; emits the system's answer once. */
    fun request(permissions: Array<String>): Observable<Map<String, Boolean>> =
        answers.take(1).doOnSubscribe { launcher.launch(permissions) }
}
