/*
 * Captures the first screen for inspection: it builds LoginActivity against a running stub server,
 * lets queued work settle, draws the root view into a bitmap and lists the visible texts.
 */
package com.selsalix.motionvibe

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsalix.motionvibe.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app in Robolectric: the stub API server, then the launcher activity. Saves a
 * screenshot to target/start-screen.png and prints the texts on screen. Run with
 * `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = StubServer().apply { start() }
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // Waits about one second in 20 steps of 50 ms, idling the main looper each time so
            // posted work and returned calls are handled before drawing.
            repeat(20) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
            val root = activity.window.decorView.rootView
            // createBitmap throws if the view has zero width or height, so the activity must be
            // laid out by now.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target", "start-screen.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen of ${activity.javaClass.simpleName} saved to ${out.absolutePath}")
            texts(root).forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }

    /**
     * Depth-first walk that skips hidden subtrees. A TextView yields its text, or its hint in
     * brackets when the text is blank, so an empty field hinted Username prints [Username].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }
            ?: view.hint?.toString()?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
