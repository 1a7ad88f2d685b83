package com.selsalix.motionvibe

import org.robolectric.RuntimeEnvironment
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.stubserver.StubServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Runs each test in the app (the manifest's App) against a fresh stub API server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    /**
     * Robolectric gives each test a new App, so users stored by one test don't reach the next.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() {
        // A new server for each test, always stopped after it, even when the test fails.
        server = StubServer().apply { start() }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Idles the main looper until [condition] holds, as the app's Rx calls come back on it. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 5000, condition: () -> Boolean) {
        // Wall-clock timeout, 5 s by default. The looper is idled about every 10 ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Results posted to the main looper run only when the test idles it.
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Logs in through the app's own login call, which stores the user. */
    fun signIn(username: String = "alex", password: String = "secret1"): User {
        var done = false
        // done is set only on success, so a login that never succeeds ends in the timeout failure.
        User.login(app.loginService, app, username, password).subscribe({ done = true }, { throw it })
        waitUntil("login") { done }
        // The login call must have stored the user; otherwise !! fails the test here.
        return User.get(app)!!
    }
}
