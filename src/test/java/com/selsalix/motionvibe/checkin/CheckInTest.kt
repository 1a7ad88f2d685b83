/*
 * Covers location-based check-in on the main screen. Each test signs in, grants or denies fine
 * location, and gives the activity a FixedRxLocation at chosen coordinates before triggering
 * check-in. The flow puts a club-found or no-club fragment over the content and can open a bottom
 * sheet. That sheet's ViewPager2 holds one page per member, each listing the member's classes with
 * check-in and unregister buttons. Helpers locate pages and rows by view id and read the server's
 * registrations, check-ins and request log under its lock.
 */
package com.selsalix.motionvibe.checkin

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.patloew.rxlocation.FixedRxLocation
import com.selsalix.motionvibe.AppTest
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.fragment.ClubFoundFragment
import com.selsalix.motionvibe.ui.fragment.NoClubFoundFragment
import com.selsalix.motionvibe.utils.UserPreferences
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CheckInTest : AppTest() {

    /**
     * The default coordinates are the ones openSheet treats as near club 9001. The location source
     * is set after setup, so it serves only the check-ins triggered afterwards.
     */
    private fun start(lat: Double = 43.6490, lon: Double = -79.3820, granted: Boolean = true): MainActivity {
        signIn()
        if (granted) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION) else shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { it.rxLocation = FixedRxLocation(it, lat, lon) }
    }

    /** The club-found or no-club screen that the check-in put over the content. */
    private fun screen(a: MainActivity): Fragment {
        var f: Fragment? = null
        waitUntil("check-in screen") {
            // Takes the last matching fragment, so when check-in runs again the newest screen is
            // the one found.
            f = a.supportFragmentManager.fragments.lastOrNull { it is ClubFoundFragment || it is NoClubFoundFragment }
            f?.view != null
        }
        return f!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun pager(a: MainActivity) = a.findViewById<ViewPager2>(R.id.checkinMemberViewpager)
    private fun rows(p: View) = p.findViewById<android.widget.LinearLayout>(R.id.checkinMemberItems).children.toList()
    private fun classes(p: View) = rows(p).map { it.text(R.id.checkinItemClassName) }
    private fun row(p: View, name: String) = rows(p).first { it.text(R.id.checkinItemClassName) == name }

    /** The shown page of member [i] (the pager is moved to it), once laid out. */
    private fun page(a: MainActivity, i: Int): View? {
        // Moves the pager without smooth scrolling, so the page becomes current at once.
        if (pager(a).currentItem != i) pager(a).setCurrentItem(i, false)
        // ViewPager2 holds its pages in an inner RecyclerView, which is its first child.
        val rv = pager(a).getChildAt(0) as RecyclerView
        // Returns null while adapter updates are pending, so callers retry inside waitUntil
        // instead of reading a stale holder.
        return if (rv.hasPendingAdapterUpdates()) null else rv.findViewHolderForAdapterPosition(i)?.itemView
    }

    private fun shown(a: MainActivity, i: Int): View {
        var p: View? = null
        waitUntil("page $i") { p = page(a, i); p != null }
        return p!!
    }

    private fun expanded(a: MainActivity): Boolean {
        // Runs one second of main-looper time so the sheet's state change can settle before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return BottomSheetBehavior.from(a.findViewById<View>(R.id.bottomSheetCheckin)).state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Finds the registration for this member and schedule and reads one boolean flag from it.
     * first throws if no registration matches.
     */
    private fun reg(id: Int, scheduleId: String, flag: String) = synchronized(server) {
        server.registrations.first { it["AppUserID"].asInt == id && it["ScheduleID"].asString == scheduleId }[flag].asBoolean
    }

    private fun calls(name: String) = synchronized(server) { server.requests.filter { it.first == name } }

    /** Near club 9001, taps the club-found screen's check-in and waits for every member's classes there. */
    private fun openSheet(): MainActivity {
        val a = start()
        a.showCheckInDialog(true)
        screen(a).requireView().findViewById<Button>(R.id.clubFoundCheckIn).performClick()
        // Pairs each page index with its member's name and expected classes: two classes on page
        // 0, one each on pages 1 and 2.
        listOf("Alex Morgan" to listOf("Spin 45", "Yoga Flow"), "Sam Morgan" to listOf("Spin 45"),
            "Riley Morgan" to listOf("Swim Lessons")).forEachIndexed { i, (name, cls) ->
            waitUntil("page $i: $name $cls") { page(a, i)?.let { it.text(R.id.checkinMemberName) == name && classes(it) == cls } == true }
        }
        return a
    }

    @Test
    fun homeCheckInNearClubNamesItAndRecordsClubCheckIn() {
        val a = start()
        waitUntil("home header") { a.findViewById<Button>(R.id.homeHeaderCheckIn)?.isShown == true }
        a.findViewById<Button>(R.id.homeHeaderCheckIn).performClick()
        val f = screen(a)
        assertTrue(f is ClubFoundFragment)
        assertEquals("Downtown Club", f.requireView().text(R.id.clubFoundName))
        // The server's check-in list must reach four entries, with exactly one ClubCheckIn
        // request, and that request must be for user 1001.
        waitUntil("club check-in") { synchronized(server) { server.checkIns.size == 4 } }
        assertEquals("1001", calls("ClubCheckIn").single().second["AppUserID"])
    }

    @Test
    fun farFromEveryClubOrPermissionDeniedShowsNoClubScreen() {
        val far = start(0.0, 0.0)
        far.showCheckInDialog(true)
        assertTrue(screen(far) is NoClubFoundFragment)
        // its card button opens the sheet on the main member's page, no classes without a club
        far.findViewById<Button>(R.id.noClubFoundCheckIn).performClick()
        assertTrue(expanded(far))
        val card = shown(far, 0)
        assertEquals("Alex Morgan", card.text(R.id.checkinMemberName))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.checkinMemberNoItems).visibility)

        val denied = start(granted = false)
        denied.showCheckInDialog(true)
        // Replies to the permission request the activity made as though the user had denied it.
        val asked = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        assertTrue(screen(denied) is NoClubFoundFragment)
        // No club check-in may be sent for either the far location or the denied permission.
        assertTrue(calls("ClubCheckIn").isEmpty())
    }

    @Test
    fun clubFoundCheckInOpensOnePagePerMemberMainFirst() {
        val a = openSheet()
        assertTrue(expanded(a))
        val tabs = a.findViewById<TabLayout>(R.id.clubNotFoundTabLayout)
        // Titles are read from each tab's custom view: the main member first, then one tab per
        // other member.
        assertEquals(listOf("My Check-in", "Check-in for Sam", "Check-in for Riley"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.text(R.id.checkinTabTitle) })
    }

    @Test
    fun checkingInAndUnregisteringChangeServerAndPage() {
        val a = openSheet()
        row(shown(a, 0), "Spin 45").findViewById<Button>(R.id.checkinItemCheckIn).performClick()
        waitUntil("checked in") {
            // The server flag and the page must both change: the button must read Checked in and
            // be disabled.
            reg(1001, "S-1", "IsCheckedIn") && page(a, 0)?.let { p ->
                row(p, "Spin 45").findViewById<Button>(R.id.checkinItemCheckIn).let { it.text == "Checked in" && !it.isEnabled }
            } == true
        }
        row(shown(a, 0), "Yoga Flow").findViewById<Button>(R.id.checkinItemUnregister).performClick()
        // Unregistering must clear IsRegistered for schedule S-2 and drop that class from the
        // page, leaving one class.
        waitUntil("unregistered") { !reg(1001, "S-2", "IsRegistered") && page(a, 0)?.let { classes(it) } == listOf("Spin 45") }
    }

    @Test
    fun memberIdIsSavedAndAnEmptyOneIsNotSaved() {
        val a = start()
        // Waits until the pager's adapter holds all three member pages before typing into page 0.
        waitUntil("pages") { pager(a).adapter!!.itemCount == 3 }
        val p = shown(a, 0)
        p.findViewById<EditText>(R.id.checkinMemberId).setText("555")
        p.findViewById<Button>(R.id.checkinMemberIdSave).performClick()
        waitUntil("saved") { synchronized(server) { server.member(1001)!!["MemberID"].asString == "555" } }
        p.findViewById<EditText>(R.id.checkinMemberId).setText("")
        p.findViewById<Button>(R.id.checkinMemberIdSave).performClick()
        waitUntil("not saved toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_idNotSaved) }
        // Two UpdateMemberID requests are counted, one for each tap.
        assertEquals(2, calls("UpdateMemberID").size)
    }

    @Test
    fun storedAutoDisplayOpensTheSheetByItself() {
        val off = start()
        // With auto display off, the auto-display layout is gone while the sheet stays visible but
        // collapsed.
        assertEquals(View.GONE, off.findViewById<View>(R.id.checkinAutoDisplayLayout).visibility)
        assertEquals(View.VISIBLE, off.findViewById<View>(R.id.bottomSheetCheckin).visibility)
        assertFalse(expanded(off))
        // Storing the preference before the next start makes that start expand the sheet by
        // itself.
        UserPreferences(app).autoCheckinDisplay = true
        assertTrue(expanded(start()))
    }

    @Test
    fun nearestClubWithin1600mIsFound() {
        val a = start()
        // 1.5 km and 1.7 km south of club 9001; 110 m from 9002, which comes after 9001 in the list
        listOf(43.6352 to "Downtown Club", 43.6334 to null, 43.7060 to "Midtown Club").forEach { (lat, club) ->
            a.rxLocation = FixedRxLocation(a, lat, if (club == "Midtown Club") -79.3985 else -79.3817)
            // 43.6490 minus 43.6352 is 0.0138 degrees, about 1.53 km at roughly 111 km per degree,
            // which is inside 1600 m. 0.0156 degrees is about 1.73 km, outside it, so the no-club
            // screen shows and the name is null.
            a.showCheckInDialog(true)
            val f = screen(a)
            assertEquals("at $lat", club, (f as? ClubFoundFragment)?.requireView()?.text(R.id.clubFoundName))
            // Pops the check-in screen so the next round's screen call finds its own fragment.
            a.supportFragmentManager.popBackStackImmediate()
        }
    }

    @Test
    fun swipeLockAndTabBadgeFollowTheShownMembersItems() {
        val a = openSheet()
        val tabs = a.findViewById<TabLayout>(R.id.clubNotFoundTabLayout)
        // Selects the tab, then idles the main looper so the pager follows. Returns the tab's
        // custom view so its badge can be read.
        fun select(i: Int) = tabs.getTabAt(i)!!.also { it.select(); shadowOf(Looper.getMainLooper()).idle() }.customView!!
        // Sam: one class, not checked in
        assertEquals("1", select(1).text(R.id.activityCount))
        assertTrue(pager(a).isUserInputEnabled)
        // Alex: two classes
        assertEquals("2", select(0).text(R.id.activityCount))
        assertFalse(pager(a).isUserInputEnabled)
        // Riley: one class, already checked in
        assertEquals(0f, select(2).findViewById<View>(R.id.activitiesCountLayout).alpha)
        assertTrue(pager(a).isUserInputEnabled)
    }
}
