/*
 * Gives screens a shared CompositeDisposable and a full-screen busy overlay for ProgressInterface.
 * show builds the overlay once and reuses it, adding it to the content view only while it is
 * detached. hide detaches the overlay but keeps it for the next show. Subscriptions added to
 * disposable are cleared in onDestroy.
 */
package com.selsalix.motionvibe

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.patloew.rxlocation.RxLocation
import com.selsalix.motionvibe.ui.ProgressInterface
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity(), ProgressInterface {

    @Inject lateinit var rxLocation: RxLocation

    val disposable = CompositeDisposable()

    private var progress: View? = null

    override fun show() {
        val content = findViewById<ViewGroup>(android.R.id.content)
        // The overlay is clickable, so it swallows taps meant for the screen behind it while it
        // shows.
        val view = progress ?: FrameLayout(this).apply {
            isClickable = true
            addView(ProgressBar(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            progress = this
        }
        // Adding a view that already has a parent throws, so this check lets show be called twice
        // in a row.
        if (view.parent == null) content.addView(view, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.bringToFront()
    }

    override fun hide() {
        progress?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }
}
