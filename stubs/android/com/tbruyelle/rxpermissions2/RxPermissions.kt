// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which Maven Central does not serve.
// Only the members this app calls: it reads each permission's real state and asks the system for
// the missing ones through a headless fragment of the activity.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits once: true when every permission is granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEachCombined(*permissions).map { it.granted }

    /**
     * Emits one [Permission] for all [permissions] together, after asking for those not yet
     * granted: granted when each is, and a rationale to show when any denied one has one.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.defer {
        val missing = permissions.filterNot(::isGranted)
        val answers = if (missing.isEmpty()) {
            Observable.just(emptyMap<String, Boolean>())
        } else {
            fragment().request(missing.toTypedArray())
        }
        answers.map { answer ->
            val each = permissions.map { permission(it, answer[it]) }
            Permission(
                permissions.joinToString(", "),
                each.all { it.granted },
                each.any { it.shouldShowRequestPermissionRationale }
            )
        }
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun permission(name: String, answer: Boolean?): Permission {
        val granted = answer ?: isGranted(name)
        return Permission(
            name,
            granted,
            !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
        )
    }

    private fun fragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        return fragmentManager.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { fragmentManager.beginTransaction().add(it, TAG).commitNow() }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
