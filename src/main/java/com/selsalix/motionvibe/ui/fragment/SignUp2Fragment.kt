/*
 * Second sign-up step. It rebuilds the User passed as JSON in the arguments and prefills the
 * username field and a greeting with the first name. When the button is tapped, it checks the two
 * password fields. If they pass, it hands the user, the chosen username and the password to
 * SignUp3Fragment through showDialogFragment.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText

class SignUp2Fragment : BaseFragment() {

    override val navigationSettings = null

    override val layoutId = R.layout.fragment_sign_up_2

    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must be set by getInstance, because a fragment created without them fails
        // here on the !! check.
        user = Gson().fromJson(arguments!!.getString(KEY_USER), User::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingLabelEditText>(R.id.signupUsername).setText(user.screenName)
        requireView().findViewById<TextView>(R.id.signupFirstName).text = getString(R.string.signup_hi, user.firstName)

        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            // The flow continues only when the password is not empty and equals the repeat field.
            // Otherwise the error is set on the password field, not on the repeat field.
            if (requireView().findViewById<FloatingLabelEditText>(R.id.signupPassword).text.isNotEmpty() && requireView().findViewById<FloatingLabelEditText>(R.id.signupPassword).text == requireView().findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat).text) {
                showDialogFragment(SignUp3Fragment.getInstance(user, requireView().findViewById<FloatingLabelEditText>(R.id.signupUsername).text, requireView().findViewById<FloatingLabelEditText>(R.id.signupPassword).text))
            } else {
                requireView().findViewById<FloatingLabelEditText>(R.id.signupPassword).error = getString(R.string.signup_passwordsDontMatch)
            }
        }
    }

    companion object {

        val KEY_USER = "user"

        /**
         * Serialises the user with Gson into the arguments Bundle under KEY_USER, which onCreate
         * reads back. Because the framework keeps fragment arguments, the user is still available
         * after the fragment is recreated.
         */
        fun getInstance(user: User): SignUp2Fragment {
            return SignUp2Fragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_USER, Gson().toJson(user))
                }
            }
        }

    }

}
