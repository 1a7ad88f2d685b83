/*
 * Checks the home tab of the main screen and its navigation: header, tiles, featured links,
 * banners and the home club card. It also covers the web views that links open, links passed as an
 * intent extra, the four bottom tabs, notifications, the more-locations list and club info. Tests
 * act on the activity that start returns, using tap for a view showing a text and click for a view
 * id. They judge results by texts, tab and entries, and change server data between steps to check
 * refreshes.
 */
package com.selsalix.motionvibe.main

import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.databinding.FragmentLocationInfoRedesignBinding
import com.selsalix.motionvibe.databinding.FragmentNotificationsBinding
import com.selsalix.motionvibe.databinding.FragmentScheduleBinding
import com.selsalix.motionvibe.ui.adapter.FindMoreLocationsDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FooterDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.fragment.AccountFragment
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.MoreLocationsFragment
import com.selsalix.motionvibe.ui.fragment.NotificationsFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : MainScreenTest() {

    @Test
    fun homeShowsNameTilesFeaturedLinksHomeClubWithHoursAndLocations() {
        val texts = start().texts()
        assertTrue(texts.containsAll(listOf("Alex", "Group Fitness", "Recreational Swim", "Featured", "Invite a Friend", "FAQ",
            "Locations", "Downtown Club", "100 King St W\nToronto, ON M5X 1A9", "Monday", "5:00 AM - 11:00 PM")))
        // Today's hours line only has to start with a digit and end in AM or PM, since which day
        // it shows depends on when the test runs.
        assertTrue(texts.any { it.matches(Regex("Today: \\d.* [AP]M")) })
    }

    @Test
    fun tileAndFeaturedLinkOpenTheWebViewAndBackReturnsHome() {
        val a = start()
        a.tap("Group Fitness")
        assertWebView(a.tab, "Group Fitness", Links.departmentYMCAAustin(1, 9001, 1001))
        // Opening a tile adds one back entry. Back removes it and returns to home.
        assertEquals(1, a.entries)
        a.back()
        assertTrue(a.tab is HomeFragment)
        assertEquals(0, a.entries)
        waitUntil("home again") { "FAQ" in a.texts() }
        a.tap("FAQ")
        assertWebView(a.tab, "FAQ", Links.faq())
    }

    /**
     * Takes Any? so callers can pass tab or a fragment from a list. The cast fails the test if the
     * fragment is not a WebViewFragment.
     */
    private fun assertWebView(f: Any?, title: String, url: String) {
        val view = (f as WebViewFragment).requireView()
        assertEquals(title, view.findViewById<TextView>(R.id.toolbarFragmentTitle).text.toString())
        assertEquals(url, shadowOf(view.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun linkExtraOpensItsPageOnceForTheIntentThatBroughtIt() {
        val link = { url: String -> Intent(app, MainActivity::class.java).putExtra("link", url) }
        val a = start(intent = link(Links.faq()))
        val pages = { a.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>() }
        // A page opened from a link extra has an empty title.
        assertWebView(pages().single(), "", Links.faq())
        // Restarting with the same intent must not open the page again, while a new intent with
        // another link adds a second page.
        controller.pause().stop().restart().resume()
        waitUntil { true }
        assertEquals(1, pages().size)
        controller.newIntent(link(Links.missions()))
        waitUntil { true }
        assertEquals(2, pages().size)
        assertWebView(pages().last(), "", Links.missions())
    }

    @Test
    fun headerMayShowItsBadgeForTheStoredHomeClubOnStart() {
        val home = start().tab as HomeFragment
        // canShowBadge may only become true some time after start, so it is awaited.
        waitUntil("badge allowed") { home.adapter.filterIsInstance<HomeHeaderDisplayableItem>().single().canShowBadge }
    }

    @Test
    fun fourTabsSwitchTheMainContainer() {
        val a = start()
        a.click(R.id.mainBottomNavActivity)
        // The activity tab is a web view whose URL argument is the timeline for user 1001 at
        // organization 9001.
        assertEquals(Links.timeline(1001, 9001), (a.tab as WebViewFragment).requireArguments().getString(WebViewFragment.KEY_URL))
        a.click(R.id.mainBottomNavNotifications)
        assertTrue(a.tab is NotificationsFragment)
        a.click(R.id.mainBottomNavAccount)
        assertTrue(a.tab is AccountFragment)
        a.click(R.id.mainBottomNavHome)
        assertTrue(a.tab is HomeFragment)
    }

    @Test
    fun tabSwitchesAddNoBackEntrySoBackFinishes() {
        val a = start()
        a.click(R.id.mainBottomNavNotifications)
        a.click(R.id.mainBottomNavHome)
        // Tab switches add no back entries, so a single back finishes the activity.
        assertEquals(0, a.entries)
        a.back()
        assertTrue(a.isFinishing)
    }

    @Test
    fun notificationsListRefreshBySwipeAndEmptyStateForMemberWithNone() {
        val a = start()
        a.click(R.id.mainBottomNavNotifications)
        waitUntil("notifications") { a.texts().containsAll(listOf("Class reminder", "Reward points")) }
        assertFalse("You have no notifications" in a.texts())
        server.notifications.removeAt(1)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.refreshSwipe)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("refreshed") { "Reward points" !in a.texts() }
        assertTrue("Class reminder" in a.texts())
        // The spinner must be off once the reloaded list is shown.
        assertFalse(swipe.isRefreshing)

        // A second member, signed in with other credentials, has no notifications, so the empty
        // state must show.
        val b = start("jordan", "secret2")
        b.click(R.id.mainBottomNavNotifications)
        waitUntil("empty state") { "You have no notifications" in b.texts() }
    }

    @Test
    fun moreLocationsEntryListsTheClubsAndATapShowsClubInfo() {
        val a = start()
        a.tap("Find More Locations")
        assertTrue(a.tab is MoreLocationsFragment)
        waitUntil("clubs") { a.texts().containsAll(listOf("Downtown Club", "Midtown Club", "Harbour Club")) }
        a.tap("Midtown Club")
        waitUntil("club info") { a.texts().containsAll(listOf("Club info", "2300 Yonge St", "Toronto, ON M4P 1E4")) }
        assertTrue("Make this my home club" in a.texts())
        // Each day button switches the hours shown, and Sunday shows Closed.
        a.click(R.id.mondayRedesign)
        waitUntil("Monday's hours") { a.texts().containsAll(listOf("Monday", "6:00 AM - 10:00 PM")) }
        a.click(R.id.sundayRedesign)
        waitUntil("Sunday closed") { a.texts().containsAll(listOf("Sunday", "Closed")) }
    }

    @Test
    fun backFromClubInfoOverMoreLocationsReturnsOneScreenAtATime() {
        val a = start()
        a.tap("Find More Locations")
        waitUntil("clubs") { "Midtown Club" in a.texts() }
        a.tap("Midtown Club")
        waitUntil("club info") { "Club info" in a.texts() }
        a.back()
        // Club info sits above more locations as its own back entry, so each back removes one
        // screen until home remains with no entries.
        assertEquals(1, a.entries)
        assertTrue(a.tab is MoreLocationsFragment && "Club info" !in a.texts())
        a.back()
        assertEquals(0, a.entries)
        assertTrue(a.tab is HomeFragment && !a.isFinishing)
    }

    @Test
    fun headerClubInfoButtonShowsTheHomeClubAsHome() {
        val a = start()
        // The header's club-info button must present the club as the home club.
        a.click(R.id.clubInfoMore)
        waitUntil("club info") { a.texts().containsAll(listOf("100 King St W", "This is your home club")) }
    }

    @Test
    fun changingTheHomeClubUpdatesTheHomeCard() {
        val a = start()
        a.pickHomeClub("Midtown Club")
        waitUntil("new card") { "2300 Yonge St\nToronto, ON M4P 1E4" in a.texts() }
        assertFalse("Downtown Club" in a.texts())
        // Picking another home club must set the server's favorite organization to 9002 and
        // replace the card's address.
        assertEquals(9002, server.member(1001)!!.get("FavoriteOrganizationID").asInt)
    }

    @Test
    fun footerStaysLastAfterTheAsyncMoreLocationsEntry() {
        // The more-locations entry is added after the other items, yet the footer must still be
        // last, with that entry just before it.
        val items = (start().tab as HomeFragment).adapter.toList()
        assertTrue(items.last() is FooterDisplayableItem)
        assertTrue(items[items.size - 2] is FindMoreLocationsDisplayableItem)
    }

    @Test
    fun closedBannerGoesAwayStaysAwayOnRebindAndOnTheNextStart() {
        val a = start()
        val pages = a.findViewById<RecyclerView>(R.id.appBannersRecycler)
        pages.scrollToPosition(1)
        waitUntil("second banner") { "Check in by phone" in a.texts() }
        a.tap("Close")
        // After the close, the stored banners hold only ID 2.
        assertEquals(listOf(2), app.observedPreferences.appBanners.map { it.bannerID })
        pages.scrollToPosition(0)
        waitUntil { true }
        assertTrue("Holiday hours" in a.texts())
        assertFalse("Check in by phone" in a.texts())
        // Changing the home club binds the header again with that club's content. The closed
        // banner must not come back, leaving one page.
        a.pickHomeClub("Midtown Club")
        waitUntil("header bound again") { "Yoga Week" in a.texts() && "Recreational Swim" !in a.texts() }
        assertEquals(1, pages.adapter!!.itemCount)

        // A new main activity reads the stored banners and must show one page as well.
        val b = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("banner") { "Holiday hours" in b.texts() }
        assertEquals(1, b.findViewById<RecyclerView>(R.id.appBannersRecycler).adapter!!.itemCount)
    }

    @Test
    fun bindingClassesInflateTheirLayouts() {
        // Inflates with the app theme so the layouts' theme attributes resolve. The test passes as
        // long as no inflation throws.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme))
        FragmentScheduleBinding.inflate(inflater)
        FragmentNotificationsBinding.inflate(inflater)
        FragmentLocationInfoRedesignBinding.inflate(inflater)
    }
}
