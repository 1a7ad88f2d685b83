/*
 * Walks the sign-up flow that starts from the login screen's sign-up button: a barcode step, a
 * name choice when the barcode matches several people, a username and password step, and a club
 * choice. The private helpers fill and submit each step. The tests check which fragment comes
 * next, toasts and field errors. They finish by checking that the new credentials sign in with the
 * chosen club's organization as favorite.
 */
package com.selsalix.motionvibe.account

import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.SignUp1point5Fragment
import com.selsalix.motionvibe.ui.fragment.SignUp2Fragment
import com.selsalix.motionvibe.ui.fragment.SignUp3Fragment
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class SignUpTest : AccountAppTest() {

    /**
     * Fills the barcode step once it is shown and submits it.
     */
    private fun LoginActivity.barcode(number: String) = await<SignUpFragment>().run {
        type(R.id.signupNumber, number)
        click(R.id.signUpButton)
    }

    /** Waits for the list of the step's choices and returns their radio buttons. */
    private fun Fragment.choices(n: Int): List<RadioButton> {
        val list = requireView().findViewById<RecyclerView>(R.id.signUpRecycler)
        waitUntil("$n choices") { list.childCount == n }
        // Reads the list's child views rather than adapter positions, so it needs all n rows to be
        // laid out at once.
        return (0 until n).map { list.getChildAt(it).findViewById(R.id.checkableClubButton) }
    }

    /**
     * Types all three fields before submitting, so each call replaces whatever an earlier attempt
     * left in them.
     */
    private fun SignUp2Fragment.credentials(username: String, password: String, repeat: String) {
        type(R.id.signupUsername, username)
        type(R.id.signupPassword, password)
        type(R.id.signupPasswordRepeat, repeat)
        click(R.id.signUpButton)
    }

    @Test
    fun barcodeWithSeveralNamesSignsUpIntoMainAndNewCredentialsLogIn() {
        val login = signUpScreen()
        login.barcode("700100")
        val names = login.await<SignUp1point5Fragment>()
        val rows = names.choices(3)
        assertEquals(listOf("Taylor Smith", "Morgan Smith", "Jamie Smith"), rows.map { it.text.toString() })
        rows[1].performClick()
        names.click(R.id.signUpButton)
        val step2 = login.await<SignUp2Fragment>()
        assertEquals("Hi Morgan!", step2.text(R.id.signupFirstName))
        step2.credentials("morgan", "pw1", "pw1")
        val step3 = login.await<SignUp3Fragment>()
        val clubs = step3.choices(3)
        assertFalse(step3.requireView().findViewById<View>(R.id.signUpButton).isEnabled)
        clubs.first { it.text == "Midtown Club" }.performClick()
        step3.click(R.id.signUpButton)
        waitUntil("main") { login.started() == MainActivity::class.java.name }
        assertTrue(login.isFinishing)
        assertEquals("Morgan Smith", User.get(app)!!.fullName)
        // Clearing the stored user first makes the last check depend on signing in with the new
        // credentials. 9002 is the organization of the club picked above.
        User.clear(app)
        assertEquals(9002, signIn("morgan", "pw1").favoriteOrganizationID)
    }

    @Test
    fun wrongBarcodeShowsFailureToast() {
        val login = signUpScreen()
        login.barcode("123456")
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.error_failedToVerifyUser) }
        // The elvis checks both fragments at once: neither the name step nor the credentials step
        // may appear after a failed barcode.
        assertNull(login.frag<SignUp1point5Fragment>() ?: login.frag<SignUp2Fragment>())
    }

    /** A barcode with one name skips the name list; the passwords must be equal and not empty; a taken username is refused. */
    @Test
    fun credentialsNeedEqualNonEmptyPasswordsAndAFreeUsername() {
        val login = signUpScreen()
        login.barcode("700200")
        val step2 = login.await<SignUp2Fragment>()
        assertNull(login.frag<SignUp1point5Fragment>())
        val password = step2.requireView().findViewById<FloatingLabelEditText>(R.id.signupPassword)
        // Both an empty pair and a mismatched pair must give the same don't-match error and stay
        // on this step.
        for ((first, repeat) in listOf("" to "", "pw1" to "pw2")) {
            // Reset each round so the assertion sees this attempt's message and not one left by
            // the previous attempt.
            password.error = null
            step2.credentials("casey", first, repeat)
            // Idling the main looper lets the submit's validation run before the error is read.
            ShadowLooper.idleMainLooper()
            assertEquals(login.getString(R.string.signup_passwordsDontMatch), password.error?.toString())
            assertNull(login.frag<SignUp3Fragment>())
        }
        step2.credentials("jordan", "pw1", "pw1")
        val step3 = login.await<SignUp3Fragment>()
        step3.choices(3)[0].performClick()
        step3.click(R.id.signUpButton)
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "Username is already taken" }
        // After the refusal, neither a started activity nor a stored user may exist.
        assertNull(login.started() ?: User.get(app))
    }

    @Test
    fun withOneClubSignUpFinishesWithoutClubChoice() {
        // Leaves only organization 9002, so the club step is skipped and sign-up finishes right
        // after the credentials step.
        server.organizations.removeAll { it.get("OrganizationID").asInt != 9002 }
        val login = signUpScreen()
        login.barcode("700200")
        login.await<SignUp2Fragment>().credentials("casey", "pw", "pw")
        waitUntil("main") { login.started() == MainActivity::class.java.name }
        assertEquals(9002, signIn("casey", "pw").favoriteOrganizationID)
    }
}
