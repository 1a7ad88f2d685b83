/*
 * Exercises the account tab of the main screen against the test server: member details and web
 * links, the home-club button, the about page, logout, picture upload and account deletion. Most
 * tests sign in, build a main activity, tap the bottom-navigation account item and wait for the
 * account fragment. They then drive views through the shared helpers and check both the screen and
 * what the server recorded in its request list and member data.
 */
package com.selsalix.motionvibe.account

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.AboutUsFragment
import com.selsalix.motionvibe.ui.fragment.AccountFragment
import com.selsalix.motionvibe.ui.fragment.AccountInfoFragment
import com.selsalix.motionvibe.ui.fragment.DeleteAccountFragment
import com.selsalix.motionvibe.ui.fragment.MoreLocationsFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountTest : AccountAppTest() {

    /**
     * Drives the real login form with the given credentials. The returned activity is used later
     * to check which activity it started.
     */
    private fun logIn(username: String, password: String) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            findViewById<FloatingLabelEditText>(R.id.loginUsername).setText(username)
            findViewById<FloatingLabelEditText>(R.id.loginPassword).setText(password)
            findViewById<View>(R.id.loginButton).performClick()
        }

    private fun accountTab(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
            findViewById<View>(R.id.mainBottomNavAccount).performClick()
            await<AccountFragment>()
        }

    /**
     * Fires a toolbar menu item of the account fragment by id, as if it had been chosen, without
     * showing the menu.
     */
    private fun MainActivity.menu(id: Int) = frag<AccountFragment>()!!.requireView()
        .findViewById<Toolbar>(R.id.toolbarFragmentToolbar).menu.performIdentifierAction(id, 0)

    @Test
    fun accountTabShowsMemberAndEachLinkOpensWebView() {
        signIn()
        val main = accountTab()
        val account = main.frag<AccountFragment>()!!
        waitUntil("home club") { account.text(R.id.account_homeClub) == "Downtown Club" }
        assertEquals(listOf("Alex Morgan", "alex", "100100"),
            listOf(R.id.account_userFullName, R.id.account_username, R.id.account_memberBarcode).map { account.text(it) })
        // Each pair is a link's title and the page path it must open, in row order, so the index i
        // is also the row position in the list.
        listOf("Membership Info" to "timeline", "Family Access" to "account", "Account Settings" to "achievement")
            .forEachIndexed { i, (title, page) ->
                val links = main.await<AccountFragment>().requireView().findViewById<RecyclerView>(R.id.account_recyclerView)
                waitUntil("links") { links.adapter?.itemCount == 3 }
                // Scrolling first and then waiting for the holder lets a row that is off screen be
                // laid out before it is clicked.
                links.scrollToPosition(i)
                waitUntil("link $i") { links.findViewHolderForAdapterPosition(i) != null }
                links.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
                val args = main.await<WebViewFragment>().requireArguments()
                assertEquals(title, args.getString(WebViewFragment.KEY_TITLE))
                // The URL joins the build's web base URL, the page path, user ID 1001 and
                // organization ID 9001, for example the base URL followed by
                // timeline?AppUserID=1001&OrganizationID=9001.
                assertEquals("${BuildConfig.WEB_BASE_URL}$page?AppUserID=1001&OrganizationID=9001",
                    args.getString(WebViewFragment.KEY_URL))
                main.onBackPressedDispatcher.onBackPressed()
                waitUntil("back") { main.frag<WebViewFragment>() == null }
            }
    }

    @Test
    fun homeClubOpensMoreLocationsOnlyWhenThereAreSeveralClubs() {
        signIn()
        val main = accountTab()
        // Counts fetches of the club list, so that a tap with a single club can be told apart from
        // no reaction at all.
        val calls = { server.requests.count { it.first == "GetOrganizationsAsClubs" } }
        val others = server.organizations.filter { it.get("OrganizationID").asInt != 9001 }
        // Leaves only organization 9001 for the first tap, which must fetch the list once. The
        // final count of exactly one locations screen shows that this tap opened none.
        server.organizations.removeAll(others)
        val before = calls()
        main.frag<AccountFragment>()!!.click(R.id.account_homeClub)
        waitUntil("one club") { calls() == before + 1 }
        server.organizations.addAll(others)
        main.frag<AccountFragment>()!!.click(R.id.account_homeClub)
        waitUntil("several clubs") { main.frag<MoreLocationsFragment>() != null }
        assertEquals(1, main.supportFragmentManager.fragments.count { it is MoreLocationsFragment })
    }

    @Test
    fun aboutOpensAboutScreen() {
        signIn()
        val main = accountTab()
        main.menu(R.id.profileMenuAbout)
        main.await<AboutUsFragment>()
        assertFalse(main.findViewById<View>(R.id.mainBottomNav).isShown)
    }

    @Test
    fun logoutClearsUserAndCredentialsAndShowsLogin() {
        // Logs in through the form so that the saved login username can be checked before logout
        // clears it.
        val login = logIn("alex", "secret1")
        waitUntil("main") { login.started() == MainActivity::class.java.name }
        val prefs = UserPreferences(app)
        assertEquals("alex", prefs.loginUsername)
        val main = accountTab()
        main.menu(R.id.profileMenuLogout)
        waitUntil("login") { main.started() == LoginActivity::class.java.name }
        assertTrue(main.isFinishing && server.requests.any { it.first == "Logout" })
        assertEquals(listOf(null, null, null), listOf(User.get(app), prefs.loginUsername, prefs.loginPassword))
        // A fresh login screen must neither move on to the main screen by itself nor prefill the
        // username.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(again.started())
        assertEquals("", again.findViewById<FloatingLabelEditText>(R.id.loginUsername).text)
    }

    /** The add-image button is hidden in this build, but its listener is set, so it can be tapped. */
    @Test
    fun addImageTapOpensOnePickerAndThePickedImageIsUploaded() {
        signIn()
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        val main = accountTab()
        main.frag<AccountFragment>()!!.click(R.id.account_addImage)
        // Passes a condition that already holds, so the call only gives queued work a turn before
        // the started activities are read.
        waitUntil { true }
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        // A second pending result request being null shows that the tap started exactly one
        // picker.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        val image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        // Answers the chooser with RESULT_OK and a data extra carrying a 20 by 20 bitmap.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("data", image))
        // The upload counts as done once member 1001's mobile profile file name is non-null and
        // ends with /1001.jpg. Exactly one SetUserImage request must have been sent.
        waitUntil("upload") { server.member(1001)!!.get("ProfileFileNameMobile").run { !isJsonNull && asString.endsWith("/1001.jpg") } }
        assertEquals(1, server.requests.count { it.first == "SetUserImage" })
    }

    /** No account link of this build is native, so account info is opened as its native link would open it. */
    @Test
    fun accountInfoDeletesMemberOnServerAndReturnsToLogin() {
        signIn()
        val main = accountTab()
        main.frag<AccountFragment>()!!.showDialogFragment(AccountInfoFragment.instance)
        val info = main.await<AccountInfoFragment>()
        assertEquals("alex@example.com", info.text(R.id.accountInfoEmail))
        info.click(R.id.accountInfoDelete)
        main.await<DeleteAccountFragment>().click(R.id.deleteBtn)
        waitUntil("login") { main.started() == LoginActivity::class.java.name }
        // The elvis lets one assertion cover both places: the server member and the locally stored
        // user must both be gone.
        assertNull(server.member(1001) ?: User.get(app))
        assertTrue(main.isFinishing)
    }
}
