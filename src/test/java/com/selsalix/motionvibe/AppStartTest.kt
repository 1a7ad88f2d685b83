/*
 * Checks app start. The manifest's launcher opens LoginActivity inside App with location set up
 * and a "Log in" button. When a user is already stored, LoginActivity starts MainActivity and
 * finishes.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {

    @Test
    fun launcherFromManifestShowsLoginInTheAppsOwnApplication() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertTrue(activity.application is App)
        assertNotNull(activity.rxLocation)
        assertEquals("Log in", activity.findViewById<Button>(R.id.loginButton).text.toString())
    }

    @Test
    fun storedUserGoesStraightToMainScreen() {
        // Logging in first stores the user, which is what sends LoginActivity straight on.
        signIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Robolectric records started activities instead of launching them, so the next one is
        // read from the shadow.
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
