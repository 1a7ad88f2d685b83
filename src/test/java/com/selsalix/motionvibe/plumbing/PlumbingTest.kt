/*
 * Runs real activities against the stub server to check pieces that several screens share:
 * department rows and the pages they open, single-choice radio rows, closed hours, preferences
 * written through a second instance, and the location prompt. The helpers poll with waitUntil and
 * look views up again on every pass, because fragments and lists are replaced while a test waits.
 * Rows are read by scrolling each position into view, so every adapter position is covered, not
 * just the children on screen.
 */
package com.selsalix.motionvibe.plumbing

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.patloew.rxlocation.FixedRxLocation
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.ui.fragment.ClubFoundFragment
import com.selsalix.motionvibe.ui.fragment.SignUp1point5Fragment
import com.selsalix.motionvibe.ui.fragment.SignUp2Fragment
import com.selsalix.motionvibe.ui.fragment.SignUp3Fragment
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.ObservedPreferences.ObservedDataType
import com.selsalix.motionvibe.views.FloatingLabelEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The shared list items, links, preferences and permission requests, seen on the app's screens. */
class PlumbingTest : AppTest() {

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * StubServer appends to requests inside synchronized(this) on its HTTP thread, so filtering
     * under the same lock copies a consistent list; each result is the form fields sent to that
     * endpoint, in order.
     */
    private fun calls(name: String) = synchronized(server) { server.requests.filter { it.first == name }.map { it.second } }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list [id] of [a], once it holds [n] rows. */
    private fun list(a: FragmentActivity, id: Int, n: Int, root: () -> View? = { a.window.decorView }): RecyclerView {
        // root is called again on each pass, because the fragment holding the list may be replaced
        // while the test waits; the wait needs exactly n rows, not at least n.
        waitUntil("$n rows") { root()?.findViewById<RecyclerView>(id)?.adapter?.itemCount == n }
        return root()!!.findViewById(id)
    }

    /** Row [i], scrolled into view and laid out. */
    private fun RecyclerView.row(i: Int): View {
        // Scrolling only takes effect at the next layout, so the holder may be missing or not yet
        // laid out until the wait sees it laid out.
        scrollToPosition(i)
        waitUntil("row $i") { findViewHolderForAdapterPosition(i)?.itemView?.isLayoutRequested == false }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun RecyclerView.texts() = (0 until adapter!!.itemCount).map { texts(row(it)) }

    private fun RecyclerView.radio(i: Int) = row(i).findViewById<RadioButton>(R.id.checkableClubButton)

    private fun RecyclerView.checked() = (0 until adapter!!.itemCount).filter { radio(it).isChecked }

    /** The view of the top fragment of [a], once it is a [T]. */
    private inline fun <reified T> top(a: FragmentActivity): View {
        // lastOrNull gives the fragment most recently added; the check needs both the type and a
        // created view before requireView can be called.
        waitUntil(T::class.simpleName!!) { a.supportFragmentManager.fragments.lastOrNull().let { it is T && it?.view != null } }
        return a.supportFragmentManager.fragments.last().requireView()
    }

    /** Title and address of the web page [a] shows. */
    private fun page(a: MainActivity): List<String?> {
        val page = { a.supportFragmentManager.findFragmentById(R.id.mainContainer) as? WebViewFragment }
        waitUntil("web page") { page()?.view != null }
        val v = page()!!.requireView()
        return listOf(v.findViewById<TextView>(R.id.toolbarFragmentTitle).text.toString(), shadowOf(v.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun subNavShowsEveryDepartmentAndOneWithoutAPageOpensNoAddress() {
        // A department whose name this network has no page for.
        server.departmentImages += server.departmentImages[0].deepCopy().apply {
            addProperty("DepartmentName", "Climbing"); addProperty("DepartmentID", 7)
        }
        // And one with an id but no name.
        server.departmentImages += server.departmentImages[0].deepCopy().apply { remove("DepartmentName"); addProperty("DepartmentID", 8) }
        signIn()
        val a = main()
        val names = listOf("Group Fitness", "Gymnasium", "Hot tub/Sauna", "Recreational Swim", "Climbing", "")
        // The list holds the four seed rows plus the two added ones; each row shows exactly one
        // visible text, and the nameless row shows an empty one.
        assertEquals(names.map { listOf(it) }, list(a, R.id.subNavRecyclerView, 6).texts())
        list(a, R.id.subNavRecyclerView, 6).row(4).performClick()
        assertEquals(listOf("Climbing", ""), page(a))
        a.onBackPressedDispatcher.onBackPressed()
        list(a, R.id.subNavRecyclerView, 6).row(5).performClick()
        assertEquals(listOf("", ""), page(a))
    }

    @Test
    fun signUpNameAndClubRowsKeepOneChoiceAndReportTheLastTapped() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<Button>(R.id.loginSignUp).performClick()
        var v = top<SignUpFragment>(a)
        v.findViewById<FloatingLabelEditText>(R.id.signupNumber).setText("700100")
        v.findViewById<Button>(R.id.signUpButton).performClick()
        v = top<SignUp1point5Fragment>(a)
        // More than one sign-up step uses signUpRecycler, so the search is limited to the newest
        // fragment's view.
        val names = list(a, R.id.signUpRecycler, 3) { a.supportFragmentManager.fragments.last().view }
        assertFalse(v.findViewById<Button>(R.id.signUpButton).isEnabled)
        names.radio(0).performClick()
        names.radio(1).performClick()
        // Tapping row 0 and then row 1 leaves only row 1 checked; the single
        // InsertWellbridgeMemberNew call that follows must carry that choice.
        assertEquals(listOf(1), names.checked())
        v.findViewById<Button>(R.id.signUpButton).performClick()
        v = top<SignUp2Fragment>(a)
        assertEquals(listOf("Morgan Smith"), calls("InsertWellbridgeMemberNew").map { it["FullName"] })
        v.findViewById<FloatingLabelEditText>(R.id.signupPassword).setText("pw")
        v.findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat).setText("pw")
        v.findViewById<Button>(R.id.signUpButton).performClick()
        v = top<SignUp3Fragment>(a)
        val clubs = list(a, R.id.signUpRecycler, 3) { a.supportFragmentManager.fragments.last().view }
        clubs.radio(2).performClick()
        clubs.radio(0).performClick()
        assertEquals(listOf(0), clubs.checked())
        v.findViewById<Button>(R.id.signUpButton).performClick()
        // The UpdateUser call may arrive after the tap returns, so the test waits for it in the
        // request log; form values are strings, which is why the club id is compared as text.
        waitUntil("update") { calls("UpdateUser").isNotEmpty() }
        assertEquals("9001", calls("UpdateUser")[0]["HomeClubID"])
    }

    @Test
    fun hoursStartingWithColonZeroShowClosedInTheHeaderListAndOnTheHomeCard() {
        val today = SimpleDateFormat("EEEE", Locale.US).format(Date())
        // This is locked for the same reason as calls, because the server's thread may read these
        // objects at the same time.
        synchronized(server) {
            server.clubHours.filter { it["OrganizationID"].asInt == 9002 && it["Day"].asString == today }.forEach { it.addProperty("Hours", ":00 - :00") }
        }
        signIn("jordan", "secret2")
        val a = main()
        val hours = list(a, R.id.homeHeaderClubHours, 7).texts()
        // Each row is a day followed by its hours. Sunday is expected to be closed without any
        // edit; on a Sunday the set still matches, because both entries collapse into one.
        assertEquals(setOf(today, "Sunday"), hours.filter { it[1] == "Closed" }.map { it[0] }.toSet())
        val home = a.findViewById<RecyclerView>(R.id.homeRecyclerView)
        // The card is the first home row that has a today's-hours view; firstNotNullOf throws if
        // no row has one.
        val card = (0 until home.adapter!!.itemCount).firstNotNullOf { home.row(it).findViewById<TextView>(R.id.homeClubTodaysHours) }
        assertEquals(a.getString(R.string.homeClub_todaysHours, "Closed"), card.text.toString())
    }

    @Test
    fun storedPreferenceChangesReachTheScreenThroughAnotherInstance() {
        signIn()
        val a = main()
        a.findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.mainBottomNavAccount
        val homeClub = { a.findViewById<TextView>(R.id.account_homeClub)?.text?.toString() }
        waitUntil("home club") { homeClub() == "Downtown Club" }
        val seen = app.observedPreferences.observable.test()
        // This is a second instance on the activity's context, so the screen and the observer
        // above can learn of its writes only through what the two instances share.
        val other = ObservedPreferences(a)
        other.homeClubHours = emptyList()
        other.ffcBucksData = FFCBucksData(5, "12/31/2026")
        other.homeClub = other.homeClub!!.copy(organizationName = "Harbour Club")
        waitUntil("new home club") { homeClub() == "Harbour Club" }
        // Exactly these two values, in this order: setting the hours list to empty produced no
        // emission.
        seen.assertValues(ObservedDataType.FFCBucks, ObservedDataType.HomeClub)
    }

    @Test
    fun locationGrantedAtThePromptIsReportedAsGranted() {
        signIn()
        // The permission is denied up front, so check-in has to ask; the shadow keeps it denied
        // even after the answer below.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        val a = main().also { it.rxLocation = FixedRxLocation(it, 43.6490, -79.3820) }
        waitUntil("check in") { a.findViewById<View>(R.id.homeHeaderCheckIn) != null }
        a.findViewById<View>(R.id.homeHeaderCheckIn).performClick()
        waitUntil("prompt") { shadowOf(a).lastRequestedPermission != null }
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Robolectric does not answer the prompt by itself. The answer goes to the activity with
        // the request code it asked with, and the appearance of ClubFoundFragment shows that this
        // granted answer let check-in go on.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        top<ClubFoundFragment>(a)
    }
}
