package com.selsalix.motionvibe.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.ProgressInterface
import io.reactivex.Observable

/** Shows the progress indicator while the stream is subscribed, and hides it when it ends or is disposed. */
fun <T> Observable<T>.attachProgressInterface(progressInterface: ProgressInterface): Observable<T> =
    doOnSubscribe { onMainThread { progressInterface.show() } }
        .doFinally { onMainThread { progressInterface.hide() } }

/**
 * On the main thread the action runs at once, otherwise it is posted there. This keeps show and
 * hide in order and always on the main thread.
 */
private fun onMainThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post { action() }
}

/** Shows [fragment] over the activity's content; back removes it again. */
fun FragmentActivity.showDialogFragment(fragment: Fragment) {
    // Uses add, not replace: the screen underneath stays alive. The back-stack entry is named
    // after the fragment's class.
    supportFragmentManager.beginTransaction()
        .add(android.R.id.content, fragment)
        .addToBackStack(fragment::class.java.name)
        .commit()
}

/**
 * requireActivity throws if this fragment is not attached.
 */
fun Fragment.showDialogFragment(fragment: Fragment) = requireActivity().showDialogFragment(fragment)

fun Any.logError(message: Any?) {
    // Anonymous classes have an empty simple name, so those fall back to "MotionVibe".
    val tag = javaClass.simpleName.ifEmpty { "MotionVibe" }
    // A Throwable receiver is logged with its stack trace.
    if (this is Throwable) Log.e(tag, message.toString(), this) else Log.e(tag, message.toString())
}

/** This many dp, in pixels. */
val Int.px: Float
    get() = this * Resources.getSystem().displayMetrics.density

fun View.setupMargin(left: Int, top: Int, right: Int, bottom: Int) {
    // Margins are in pixels. A view whose layout params carry no margins is left unchanged.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left, top, right, bottom)
    // Assigning layoutParams back triggers a new layout, so the new margins take effect.
    layoutParams = params
}

fun View.animateAlpha(alpha: Float) {
    animate().alpha(alpha).start()
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/** Colours the status bar as [settings] asks, or back to colorPrimary without settings. */
fun Window.setStatusBar(activity: Activity, settings: NavigationSettings?) {
    // With null settings the status bar returns to colorPrimary.
    statusBarColor = ContextCompat.getColor(activity, settings?.statusBarColorRes ?: R.color.colorPrimary)
}

/** Opens [url] in the app's web view under [title]. */
@Suppress("UNUSED_PARAMETER")
fun Fragment.onLinkClicked(title: String, url: String, departmentId: Int?) {
    (requireActivity() as? MainActivity)?.navigateToWebView(title, url)
}
