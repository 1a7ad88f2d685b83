/*
 * Base for main-screen tests: start signs in against the stub server, builds MainActivity through
 * a kept controller, and returns only once the home tab shows its fixed headings and a club name.
 * The other helpers walk the window's view tree, seeing only visible views, to read texts or to
 * tap, click, pick a home club or go back, and each of these ends with a waitUntil call. The very
 * tall screen qualifier lets lists lay out many rows at once, so these searches can reach them.
 */
package com.selsalix.motionvibe.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.annotation.Config

/** Starts the main screen after a log-in and reads or taps what it shows. */
@Config(qualifiers = "w360dp-h4000dp")
abstract class MainScreenTest : AppTest() {

    /** Drives the lifecycle of the last activity that [start] started. */
    lateinit var controller: ActivityController<MainActivity>

    /** The home tab of [user] once its data has arrived; alex gets the featured links (About "SH"). */
    fun start(user: String = "alex", password: String = "secret1", intent: Intent? = null): MainActivity {
        // This marks member 1001 whatever user then signs in, and it happens before log-in so the
        // profile fetched afterwards already holds it; the !! fails the test if the seed lacks
        // that member.
        server.member(1001)!!.addProperty("About", "SH")
        signIn(user, password)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup().get().also { a ->
            waitUntil("home") {
                a.texts().containsAll(listOf("Group Fitness", "Today's Hours", "Holiday hours", "Find More Locations")) &&
                    a.texts().any { it.endsWith("Club") }
            }
        }
    }

    val MainActivity.tab get() = supportFragmentManager.findFragmentById(R.id.mainContainer)

    val MainActivity.entries get() = supportFragmentManager.backStackEntryCount

    fun MainActivity.texts(): List<String> = texts(window.decorView)

    /**
     * The walk is depth first, in child order. Visibility is checked first, so a hidden group
     * hides its whole subtree, and Buttons count because they are TextViews.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the shown text, or the row that holds it. */
    fun MainActivity.tap(text: String) {
        var v = find(window.decorView, text) ?: throw AssertionError("'$text' not shown")
        // This climbs to the nearest ancestor that has a click listener; if none has one, the cast
        // fails once it passes the window's root view.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        waitUntil { true }
    }

    fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        waitUntil { true }
    }

    fun MainActivity.pickHomeClub(name: String) {
        tap("Change")
        waitUntil("club list") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        dialog.clickOnItem(dialog.items.indexOfFirst { it == name })
        waitUntil("new home club") { name in texts() }
    }

    fun MainActivity.back() {
        onBackPressedDispatcher.onBackPressed()
        waitUntil { true }
    }
}
