/*
 * Shared screen helpers for the account and sign-up tests. The subclass adds activity-level waits
 * and a ready-made sign-up screen. The top-level extensions find the newest fragment of a type and
 * read, click or type into its views by id.
 */
package com.selsalix.motionvibe.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Screen helpers of the account and sign-up tests. */
abstract class AccountAppTest : AppTest() {
    /**
     * Waits until the newest fragment of type T has a view, then returns it. The wait is labelled
     * with the class's simple name.
     */
    inline fun <reified T : Fragment> FragmentActivity.await(): T {
        waitUntil(T::class.java.simpleName) { frag<T>()?.view != null }
        return frag()!!
    }

    /** The next activity started (and not yet looked at) from here. */
    fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    fun signUpScreen(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        findViewById<View>(R.id.loginSignUp).performClick()
    }
}

/**
 * Returns the last match, so the most recently added fragment of that type wins.
 */
inline fun <reified T : Fragment> FragmentActivity.frag(): T? =
    supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()

fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

fun Fragment.type(id: Int, text: String) = requireView().findViewById<FloatingLabelEditText>(id).setText(text)
