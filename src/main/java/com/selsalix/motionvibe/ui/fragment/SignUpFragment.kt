/*
 * Sign-up screen that sends the number typed into the signup field to User.signup through the
 * app-wide login service and routes the returned user to a follow-up dialog. While the call runs,
 * progress is shown through the hosting activity, which must implement ProgressInterface. An
 * appUserId of -1 opens SignUp1point5Fragment with the user and the typed number, and any other id
 * opens SignUp2Fragment. Failures show a toast and are recorded to Crashlytics.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import io.reactivex.rxkotlin.addTo

class SignUpFragment : BaseFragment() {
    override val navigationSettings = null
    override val layoutId = R.layout.fragment_sign_up
    /**
     * Lazy because requireActivity throws until the fragment is attached; the service comes from
     * the App instance.
     */
    private val loginService: LoginService by lazy {
        (requireActivity().application as App).loginService
    }

    companion object {
        const val PASSWORD_RESET = "passwordReset"
        /**
         * The default false stores a plain sign-up flag under PASSWORD_RESET in the arguments
         * bundle.
         */
        fun getInstance(isPasswordReset: Boolean = false) = SignUpFragment().apply {
            arguments = bundleOf(
                PASSWORD_RESET to isPasswordReset
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.signUpBack).setOnClickListener {
            requireActivity().onBackPressed()
        }

        // The activity cast throws ClassCastException if the host does not implement
        // ProgressInterface.
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            User.signup(loginService, requireView().findViewById<FloatingLabelEditText>(R.id.signupNumber).text)
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({ user ->
                    if (user.appUserId == -1) {
                        // -1 selects the intermediate step; any other id, for example 42, goes
                        // straight to SignUp2Fragment.
                        showDialogFragment(SignUp1point5Fragment.getInstance(user,requireView().findViewById<FloatingLabelEditText>(R.id.signupNumber).text))
                    } else
                        showDialogFragment(SignUp2Fragment.getInstance(user))
                }, {
                    Toast.makeText(context, R.string.error_failedToVerifyUser, Toast.LENGTH_SHORT)
                        .show()
                    // addTo puts the subscription in the base fragment's disposable container.
                    FirebaseCrashlytics.getInstance().recordException(it)
                }).addTo(disposable)
        }
    }

    private fun showChangePassword(user: User) {
        showDialogFragment(SignUp2Fragment.getInstance(user))
    }
}
