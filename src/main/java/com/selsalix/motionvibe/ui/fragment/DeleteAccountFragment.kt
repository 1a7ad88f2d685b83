/*
 * Deletes the signed-in user's account when the button is tapped, then signs the user out and
 * returns to the login screen. The tap reads the stored User and calls appService.deleteAppUser
 * with its appUserId. On success it calls logOut, which clears saved credentials, runs the User's
 * logOut, and then finishes the activity and starts LoginActivity whether that call succeeds or
 * fails. Both requests show progress through the hosting activity, which must implement
 * ProgressInterface, and both subscriptions are added to disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

class DeleteAccountFragment : BaseFragment() {


    companion object {
        fun getInstance(): DeleteAccountFragment {
            return DeleteAccountFragment()
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_delete_account

    override val navigationSettings: NavigationSettings =
        NavigationSettings(null, R.drawable.ic_up_arrow, R.color.black, R.color.black)

    /**
     * Set by the click handler before deletion so that logOut can reach the same user; it stays
     * null until then.
     */
    var user: User? = null
    private val userPrefs: UserPreferences by lazy { UserPreferences(requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.deleteBtn).setOnClickListener {
            val user = User.get(requireContext())
            // With no stored user, the tap does nothing.
            if (user != null) {
                this.user = user
                appService.deleteAppUser(user.appUserId)
                    .attachProgressInterface(activity as ProgressInterface)
                    .subscribe({
                        logOut()
                    }, {
                        // A failed deletion is only recorded to Crashlytics, and the user stays on
                        // this screen still signed in.
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }).addTo(disposable)
            }
        }
    }

    private fun logOut() {
        // Saved credentials are cleared before the logout request, so they are gone even if that
        // request fails.
        userPrefs.loginPassword = null
        userPrefs.loginUsername = null
        // If user is null, the whole chain is skipped and no navigation happens.
        user?.logOut(appService, requireContext())
            ?.attachProgressInterface(activity as ProgressInterface)
            ?.subscribe({
                requireActivity().finish()
                startActivity(Intent(activity, LoginActivity::class.java))
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
                // On failure the same exit path runs, so the user still lands on the login screen.
                requireActivity().finish()
                startActivity(Intent(activity, LoginActivity::class.java))
            })
            ?.addTo(disposable)
    }
}
