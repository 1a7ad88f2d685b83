/*
 * Checks the network layer through the login and main screens against the test server. A good
 * login stores the user but no password, and a wrong password or a stopped server shows a message.
 * Starting the main screen refreshes the user and the check-in count, failed calls raise one error
 * dialog at a time, and updateInfo reports success only for the right member. Request names are
 * copied under the server's lock, and errors are observed on the app's error bus through an RxJava
 * test observer.
 */
package com.selsalix.motionvibe.api

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ApiTest : AppTest() {
    /**
     * The exact text expected both on the error bus and in the error dialog when the server is
     * stopped.
     */
    private val unreachable = "The server can't be reached. Check your connection and try again."

    private fun logIn(password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        findViewById<FloatingLabelEditText>(R.id.loginUsername).setText("alex")
        findViewById<FloatingLabelEditText>(R.id.loginPassword).setText(password)
        findViewById<View>(R.id.loginButton).performClick()
    }

    /**
     * Copies the request names while holding the server's monitor, so the test works on a
     * snapshot.
     */
    private fun calls() = synchronized(server) { server.requests.map { it.first } }

    private fun alerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()

    @Test
    fun goodPasswordOpensMainAndStoresUser() {
        val activity = logIn("secret1")
        waitUntil("main") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(1001, User.get(app)?.appUserId)
        // Searches every value in the default preferences and in the user_preferences file for the
        // password text.
        val stored = listOf(PreferenceManager.getDefaultSharedPreferences(app), app.getSharedPreferences("user_preferences", 0))
        assertFalse(stored.flatMap { it.all.values }.any { "secret1" in it.toString() })
    }

    @Test
    fun wrongPasswordOrFailedCallShowsMessageAndStoresNothing() {
        val activity = logIn("wrong")
        val error = activity.findViewById<TextView>(R.id.loginError)
        waitUntil("wrong") { error.text.isNotEmpty() }
        assertEquals("Wrong username or password", error.text.toString())

        server.stop()
        // Subscribes before the click so that the event raised by the failed call is captured.
        val events = app.errorBus.test()
        activity.findViewById<View>(R.id.loginButton).performClick()
        waitUntil("failure") { error.text.isNotEmpty() && events.valueCount() > 0 }
        events.assertValue(GlobalErrorEvent(unreachable))
        assertNull(User.get(app))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun mainStartRefreshesUserInfoAndCheckInCount() {
        signIn()
        // Changing the first name on the server before the start proves that the start fetched
        // fresh user info rather than keeping the stored copy.
        server.member(1001)!!.addProperty("FirstName", "Lex")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("refresh") {
            calls().containsAll(listOf("GetUserInfo", "GetUserInfoByAppUserID", "GetCheckinCount")) &&
                app.observedPreferences.checkInsCount == 3 && User.get(app)?.firstName == "Lex"
        }
        assertFalse(activity.isFinishing || activity.alertBeingShown)
    }

    @Test
    fun failedCallsShowOneErrorDialogUntilItIsDismissed() {
        signIn()
        server.stop()
        val events = app.errorBus.test()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // At least three failures are awaited, yet only a single dialog may be showing.
        waitUntil("failures") { events.valueCount() >= 3 }
        val dialog = alerts().single()
        assertEquals(unreachable, shadowOf(dialog).message.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("dismissed") { !controller.get().alertBeingShown }
        // Restarting the activity leads to new failed calls. With the first dialog dismissed, a
        // second dialog must then appear.
        controller.pause().stop().restart().resume()
        waitUntil("second dialog") { alerts().size == 2 }

        // A destroyed main screen shows no more dialogs.
        alerts().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("dismissed again") { !controller.get().alertBeingShown }
        controller.pause().stop().destroy()
        // An error posted straight onto the bus after destroy must add no third dialog.
        app.errorBus.onNext(GlobalErrorEvent(unreachable))
        waitUntil { true }
        assertEquals(2, alerts().size)
    }

    @Test
    fun updateInfoAnswersSuccessOnlyWhenTheMemberChanged() {
        val user = signIn()
        // Builds a service outside any activity so that updateInfo can be called directly.
        val service = ApiAppServiceFactory().createAppService(app, app.errorBus)
        fun answer(appUserId: Int): String {
            var value: String? = null
            user.updateInfo(service, newAppUserId = appUserId, newFirstName = "Lex").subscribe { value = it.first().value }
            waitUntil("answer") { value != null }
            return value!!
        }
        // User 1 is not the signed-in member, so the answer is Failed and the first name stays
        // Alex. With 1001 the answer is Success, and only the first name changes while the
        // password stays.
        assertEquals("Failed", answer(1))
        assertEquals("Alex", server.member(1001)!!.get("FirstName").asString)
        assertEquals("Success", answer(1001))
        val member = server.member(1001)!!
        assertTrue(member.get("FirstName").asString == "Lex" && member.get("Password").asString == "secret1")
    }
}
