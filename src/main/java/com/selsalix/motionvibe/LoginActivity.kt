/*
 * After a successful login only the username is saved back to preferences; the password field is
 * filled from preferences but this screen never writes it. loginError is cleared before each
 * attempt and shows the failure message. Each request is tied to the activity's disposable and
 * busy overlay.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxkotlin.addTo

/**
 * Launcher screen: a stored user goes straight to the main screen, anyone else logs in with a
 * username and password or starts the sign-up steps.
 */
@AndroidEntryPoint(BaseActivity::class)
class LoginActivity : Hilt_LoginActivity() {

    private val userPrefs by lazy { UserPreferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before setContentView, so a stored user never sees the login layout.
        if (User.get(this) != null) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)

        val username = findViewById<FloatingLabelEditText>(R.id.loginUsername)
        val password = findViewById<FloatingLabelEditText>(R.id.loginPassword)
        username.setText(userPrefs.loginUsername)
        password.setText(userPrefs.loginPassword)

        findViewById<Button>(R.id.loginButton).setOnClickListener {
            findViewById<TextView>(R.id.loginError).text = ""
            // loginService comes from App, not from the Hilt graph.
            User.login((application as App).loginService, this, username.text, password.text)
                .attachProgressInterface(this)
                .subscribe({
                    userPrefs.loginUsername = username.text
                    openMain()
                }, {
                    findViewById<TextView>(R.id.loginError).text = it.message
                }).addTo(disposable)
        }
        findViewById<Button>(R.id.loginSignUp).setOnClickListener {
            showDialogFragment(SignUpFragment.getInstance())
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing this activity keeps back from returning to the login screen.
        finish()
    }
}
