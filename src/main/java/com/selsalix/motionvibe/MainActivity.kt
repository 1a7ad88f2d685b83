/*
 * Hosts the app's main screen: a bottom navigation bar that swaps four tab fragments in
 * mainContainer, and a check-in bottom sheet whose pages list the user's and family members'
 * registered schedule items. onCreate builds everything through setupNewNavigation, which creates
 * the tab fragments, then the bottom nav, then the sheet, then the member pager and its tabs. A
 * check-in starts in showCheckInDialog: it asks for location permission, finds the nearest club
 * within a flavor-specific distance and sets currentOrganization and clubFound before showing a
 * found or not-found dialog fragment. setupCheckinItems then fills membersSchedule, the list
 * shared by the pager adapter, the tab captions and the page callbacks. Errors pushed on errorBus
 * appear as one alert at a time, and onStart refreshes the push token, user info and check-in
 * count on every start.
 */
package com.selsalix.motionvibe

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.GlobalErrorEvent
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.FamilyMember
import com.selsalix.motionvibe.api.model.MemberSchedule
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.CheckInMemberAdapter
import com.selsalix.motionvibe.ui.fragment.AboutUsFragment
import com.selsalix.motionvibe.ui.fragment.AccountFragment
import com.selsalix.motionvibe.ui.fragment.ClubFoundFragment
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.MoreLocationsFragment
import com.selsalix.motionvibe.ui.fragment.NoClubFoundFragment
import com.selsalix.motionvibe.ui.fragment.NotificationsFragment
import com.selsalix.motionvibe.ui.fragment.ProfileFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.animateAlpha
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.hideKeyboard
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setStatusBar
import com.selsalix.motionvibe.utils.showDialogFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity(), NavigationCallback {

    @Inject lateinit var appService: AppService
    /**
     * A shared subject of global errors; onCreate subscribes once and turns each event into an
     * alert dialog unless one is already showing.
     */
    @Inject lateinit var errorBus: PublishSubject<GlobalErrorEvent>

    /**
     * True from the moment an error alert opens until hideDialogDismissed runs on its dismissal;
     * error events that arrive meanwhile are dropped, not queued.
     */
    var alertBeingShown = false

    private var fromHomeFragment = false
    /**
     * The four tab fragments are created once in setupNewNavigation and reused on every tab
     * switch, so onBottomNavSelected and switchBottomNavItem can match them by identity.
     */
    private lateinit var activityPage: WebViewFragment
    private lateinit var notificationsPage: NotificationsFragment
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var memberViewPagerAdapter: CheckInMemberAdapter
    private lateinit var accountFragment: AccountFragment
    private lateinit var homeFragment: Fragment
    /**
     * Still null when setupNewNavigation reads it, so the activity page falls back to the timeline
     * link of the stored user.
     */
    private var activityLink: String? = null

    /**
     * Set after a successful check-in or unregister; while it is null, onCheckinClicked resets the
     * pager to the first page and plays the slide-in animation.
     */
    private var currentFamilyMember: FamilyMember? = null
    /**
     * Assigned only when a club is found. The schedule filters read its organizationID, so those
     * filters must not run before a club is found. setupMainUserPage with an empty schedule is the
     * exception: removeAll never calls its lambda on an empty list.
     */
    lateinit var currentOrganization: Organization

    /**
     * Item id of the selected bottom-nav entry, restored from the saved bundle in setupBottomNav.
     */
    private var selectedTab: Int? = null
    /**
     * Index 0 holds the main user once setupMainUserPage has run, and later entries hold family
     * members. Pager pages, tab captions and tab badges all index into it by position, so each
     * change here is followed by a notify call on memberViewPagerAdapter.
     */
    private val membersSchedule = mutableListOf<MemberSchedule>()

    /**
     * Resolved once, on first access, and never re-evaluated, so the clubFound value at that
     * moment fixes which tab layout is used for the activity's lifetime. fitnessformula always
     * takes clubNotFoundTabLayout. The first access is in setupCheckinTabs during onCreate, before
     * any check-in has set clubFound.
     */
    private val tabLayout by lazy {
        when (Flavor.flavor) {
            Flavor.fitnessformula -> findViewById<NestedScrollView>(R.id.bottomSheetCheckin).findViewById<TabLayout>(R.id.clubNotFoundTabLayout)
            else -> if (clubFound) {
                findViewById<NestedScrollView>(R.id.bottomSheetCheckin).findViewById<TabLayout>(R.id.clubFoundTabLayout)
            } else {
                findViewById<NestedScrollView>(R.id.bottomSheetCheckin).findViewById<TabLayout>(R.id.clubNotFoundTabLayout)
            }
        }
    }

    private val userPrefs by lazy { UserPreferences(this) }

    /**
     * Set from outside this class; it runs each time the check-in sheet settles in the collapsed
     * or hidden state.
     */
    var newHomeCallback: (() -> Unit)? = null

    /**
     * Written by showClubFound and showClubNotFound; setupCheckinItems branches on it, and the
     * tabLayout lazy reads it once.
     */
    var clubFound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Theming for cambridge clubs
        if (Flavor.flavor == Flavor.cambridgegroup) {
            (application as BaseApp).observedPreferences.homeClub?.let { changeTheme(it) }
        }

        // changeTheme above runs before this inflation because setTheme only affects views
        // inflated after it.
        setContentView(R.layout.activity_main)

        // Needs the inflated layout, because each setup step looks its views up by id.
        setupNewNavigation(savedInstanceState)

        findViewById<FrameLayout>(R.id.mainActivityFragment).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.mainActivityNewContent).visibility = View.VISIBLE

        if (Flavor.flavor == Flavor.villasport) {
            findViewById<CoordinatorLayout>(R.id.mainContent).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        // This callback is always enabled. The existing comment below describes how it picks
        // between popping and finishing.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val fragmentList = supportFragmentManager.fragments
                    // On a profile screen back pops one entry. With exactly one entry left outside
                    // the profile screen, the status bar is also reset before popping; with more,
                    // one entry is popped. With an empty stack the activity finishes.
                    if (fragmentList.firstOrNull { it is ProfileFragment } != null && supportFragmentManager.backStackEntryCount > 1) {
                        supportFragmentManager.popBackStack()
                    } else if (fragmentList.firstOrNull { it is ProfileFragment } != null && supportFragmentManager.backStackEntryCount <= 1) {
                        supportFragmentManager.popBackStack()
                    } else if (supportFragmentManager.backStackEntryCount == 1) {
                        // The status bar is reset to its default before the last back-stack entry
                        // is popped.
                        window.setStatusBar(this@MainActivity, null)
                        supportFragmentManager.popBackStack()
                    } else if (supportFragmentManager.backStackEntryCount > 1) {
                        supportFragmentManager.popBackStack()
                    } else {
                        finish()
                    }
                }
            }
        )

        // Observed on the main thread because the handler builds and shows a dialog. The
        // subscription is added to disposable, like the other subscriptions in this class.
        errorBus.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (alertBeingShown.not()) {
                    alertBeingShown = true
                    // The dialog cannot be cancelled, so it closes only through its Ok button.
                    // That button dismisses it, and the dismiss listener then clears the flag.
                    AlertDialog.Builder(this)
                        .setMessage(it.message).setCancelable(false).setPositiveButton("Ok") { _, _ -> }
                        .setOnDismissListener {
                            // hideDialogDismissed is called from a lifecycleScope coroutine, so
                            // the flag is cleared on the main dispatcher.
                            lifecycleScope.launch {
                                hideDialogDismissed()
                            }
                        }
                        .create()
                        .show()
                }

            }.addTo(disposable)
    }

    /**
     * Adds the fragment over mainActivityFragment without removing what is already there. The same
     * enter and exit animations are used for pop, and the back-stack entry is named after the
     * fragment class.
     */
    fun navigateToOld(fragment: Fragment, animIn: Int = R.anim.fade_in, animOut: Int = R.anim.fade_out) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(animIn, animOut, animIn, animOut)
        transaction.addToBackStack(fragment::class.java.name)
        transaction.add(R.id.mainActivityFragment, fragment)
        transaction.commit()
    }

    /**
     * Same overlay behaviour as navigateToOld, for a web view built from the link and title.
     */
    fun navigateToWebViewOld(title: String, link: String, animIn: Int = R.anim.fade_in, animOut: Int = R.anim.fade_out) {
        val toFragment = WebViewFragment.getInstance(link, title)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(animIn, animOut, animIn, animOut)
        transaction.addToBackStack(toFragment::class.java.name)
        transaction.add(R.id.mainActivityFragment, toFragment)
        transaction.commit()
    }

    /**
     * Unlike a tab switch, this replaces mainContainer with a back-stack entry, so back restores
     * the previous content.
     */
    fun navigateToFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(fragment::class.java.name)
        transaction.replace(R.id.mainContainer, fragment)
        transaction.commit()
    }

    /**
     * Shows the about-us screen in mainContainer with a back-stack entry.
     */
    fun navigateToAboutUs() {
        val toFragment = AboutUsFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(toFragment::class.java.name)
        transaction.replace(R.id.mainContainer, toFragment)
        transaction.commit()
    }

    /**
     * Shows the locations list in mainContainer with a back-stack entry.
     */
    fun navigateToFindMoreLocations() {
        val toFragment = MoreLocationsFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(toFragment::class.java.name)
        transaction.replace(R.id.mainContainer, toFragment)
        transaction.commit()
    }

    /**
     * Shows a web view in mainContainer with a back-stack entry, without the overlay or animations
     * of navigateToWebViewOld.
     */
    fun navigateToWebView(title: String, link: String) {
        val toFragment = WebViewFragment.getInstance(link, title)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(toFragment::class.java.name)
        transaction.replace(R.id.mainContainer, toFragment)
        transaction.commit()
    }

    /**
     * Applies flavor-specific labels and colours, then picks the starting tab. For onelifegoogle
     * and fitnessformula, menu positions 1 and 3 are assumed to be the activity and account items.
     */
    private fun setupBottomNav(savedInstanceState: Bundle?) {
        val bottomNav = findViewById<BottomNavigationView>(R.id.mainBottomNav)
        when (Flavor.flavor) {
            Flavor.crossroadfitness, Flavor.americanfamilyfitness -> {
                bottomNav.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
            }
            Flavor.onelifegoogle, Flavor.fitnessformula -> {
                bottomNav.labelVisibilityMode = NavigationBarView.LABEL_VISIBILITY_LABELED
                bottomNav.menu.getItem(1).title = getString(R.string.home_bottomNav_myActivity)
                bottomNav.menu.getItem(3).title = getString(R.string.home_bottomNav_myAccount)
            }
            Flavor.ymcaaustin -> {
                bottomNav.setBackgroundColor(bottomNav.resources.getColor(R.color.ymcaAustinBlue))
                bottomNav.menu.findItem(R.id.mainBottomNavAccount).title = getString(R.string.home_bottomNav_myAccount)
                bottomNav.menu.findItem(R.id.mainBottomNavActivity).title = getString(R.string.home_bottomNav_myActivity)
            }
            else -> {}
        }

        // On restore, the saved item id is selected before the listener below is attached, so no
        // switch runs; the fragment manager restores mainContainer itself. On a fresh start, the
        // home fragment is placed directly.
        savedInstanceState?.let {
            selectedTab = it.getInt(SELECTED_TAB_ID)
            // Bundle.getInt returns a non-null Int, so selectedTab is never null here; a missing
            // key gives 0.
            bottomNav.selectedItemId = selectedTab!!
        } ?: run {
            bottomNav.selectedItemId = R.id.mainBottomNavHome
            supportFragmentManager.beginTransaction().replace(R.id.mainContainer, homeFragment).commit()
        }
        // Attached last, so only user taps or later selectedItemId changes reach
        // onBottomNavSelected.
        bottomNav.setOnNavigationItemSelectedListener { item ->
            onBottomNavSelected(item)
        }
    }

    /**
     * Maps the tapped item to its fragment. It skips the transaction when the fragment manager's
     * primary navigation fragment is already that fragment. It returns true in every case, so the
     * item shows as selected even when nothing is switched.
     */
    private fun onBottomNavSelected(item: MenuItem): Boolean {
        selectedTab = item.itemId
        var navTo: Fragment? = null
        val currentFragment = supportFragmentManager.primaryNavigationFragment

        when (selectedTab) {
            R.id.mainBottomNavHome -> {
                navTo = if (currentFragment != homeFragment) homeFragment else null
            }
            R.id.mainBottomNavActivity -> {
                navTo = if (currentFragment != activityPage) activityPage else null
            }
            R.id.mainBottomNavNotifications -> {
                navTo = if (currentFragment != notificationsPage) notificationsPage else null
            }
            R.id.mainBottomNavAccount -> {
                navTo = if (currentFragment != accountFragment) accountFragment else null
            }
        }
        navTo?.let {
            switchBetweenFragments(it)
        }
        return true
    }

    /**
     * Maps a tab fragment back to its menu id. Setting selectedItemId fires the listener, which
     * performs the actual switch. Any other fragment leaves the bar unchanged.
     */
    private fun switchBottomNavItem(switchToFragment: Fragment) {
        var newTab: Int? = null
        when (switchToFragment) {
            homeFragment -> {
                newTab = R.id.mainBottomNavHome
            }
            activityPage -> {
                newTab = R.id.mainBottomNavActivity
            }
            notificationsPage -> {
                newTab = R.id.mainBottomNavNotifications
            }
            accountFragment -> {
                newTab = R.id.mainBottomNavAccount
            }
        }
        newTab?.let {
            findViewById<BottomNavigationView>(R.id.mainBottomNav)?.selectedItemId = it
        }
    }

    /**
     * Replaces mainContainer without adding a back-stack entry, so back never returns to the
     * previously selected tab.
     */
    private fun switchBetweenFragments(toFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.mainContainer, toFragment)
        transaction.commit()
    }

    //Checkin bottom sheet
    private fun setupCheckInBottomSheet() {
        // The arrow hides the sheet and resets the status bar; the same happens when back is
        // pressed on an expanded sheet.
        val bottomSheetView = findViewById<NestedScrollView>(R.id.bottomSheetCheckin)
        bottomSheetView.findViewById<ImageView>(R.id.checkinArrow)
            .setOnClickListener {
                resetStatusBarColor()
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN }

        // Starts disabled. onStateChanged enables it only while the sheet is expanded.
        val onBackPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    resetStatusBarColor()
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        }
        onBackPressedDispatcher.addCallback(
            this,
            onBackPressedCallback
        )

        // The arrow listener and the back callback above read bottomSheetBehavior only when
        // invoked, which is after this assignment.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // Going down from expanded skips the collapsed state and goes straight to hidden.
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Collapsed and hidden both disable the back callback and notify
                        // newHomeCallback.
                        onBackPressedCallback.isEnabled = true
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        onBackPressedCallback.isEnabled = false
                        newHomeCallback?.invoke()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        onBackPressedCallback.isEnabled = false
                        newHomeCallback?.invoke()
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Starting a drag resets the status bar and closes the keyboard opened
                        // from inside the sheet.
                        resetStatusBarColor()
                        bottomSheet.hideKeyboard()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

        })
        // Binds the auto-open switch now that the sheet view is set up.
        showCheckinAutoDisplay()
    }

    /**
     * The permission request emits once. A denial or an error opens the not-found dialog, and an
     * error is also recorded in Crashlytics.
     */
    fun showCheckInDialog(isFromHome: Boolean) {
        fromHomeFragment = isFromHome
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe({ granted ->
                if (granted) {
                    checkinLocationGranted()
                } else {
                    showClubNotFound()
                }
            }, {
                showClubNotFound()
                FirebaseCrashlytics.getInstance().recordException(it)
            }).addTo(disposable)
    }

    @SuppressLint("MissingPermission")
    private fun checkinLocationGranted() {
        // Takes the first location update seen within 5 seconds. If none arrives, defaultIfEmpty
        // emits a Location whose provider is "fake_location", which the combiner below treats as
        // "no fix".
        val location = rxLocation.location().updates(Config.locationRequest).take(5, TimeUnit.SECONDS).take(1).defaultIfEmpty(Location("fake_location"))
        // The maximum allowed value of Organization.distanceTo for a club to count as found: 402
        // for cambridgegroup and 1600 for every other flavor.
        val proximity = if (Flavor.flavor == Flavor.cambridgegroup) 402 else 1600
        val appUserId = User.get(applicationContext)?.appUserId
        // For fitnessformula the club list is limited to the member's network and needs an app
        // user id; without one the list is empty, so no club is found. Other flavors get every
        // club in the network.
        val clubs = if (Flavor.flavor == Flavor.fitnessformula)
            appUserId?.let { Organization.getAllByNetworkAndByMember(appService, it) } ?: Observable.just(emptyList())
        else
            Organization.getAllByNetwork(appService)

        // combineLatest calls the combiner only after both the location and the club list have
        // emitted. With an empty club list, findNearest returns null and the not-found dialog is
        // shown.
        Observable.combineLatest(location, clubs, BiFunction<Location, List<Organization>, Unit> { loc, clubList ->
            if (loc.provider == "fake_location") {
                    showClubNotFound()
            } else {
                val closestOrg = findNearest(clubList, loc)
                    if (closestOrg == null || closestOrg.distanceTo(loc) > proximity) {
                        showClubNotFound()
                    } else {
                        currentOrganization = closestOrg
                        // For main flavors, a club check-in request for the stored user is sent.
                        // showClubFound runs right after sending it and does not wait for the
                        // response.
                        if (Flavor.isMainFlavours())
                            User.get(this)?.appUserId?.let {
                                appService.clubCheckIn(appUserId = it)
                                    .subscribe({ checkinResult ->
                                        var checkinSuccess = false
                                        checkinResult.forEach {
                                            if (it.value.contains("Success"))
                                                checkinSuccess = true
                                        }
                                    }, {
                                        FirebaseCrashlytics.getInstance().recordException(it)
                                    }).addTo(disposable)
                            }
                        showClubFound()
                    }
                }
            }).attachProgressInterface(this)
            .subscribe({
                hide()
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)}).addTo(disposable)
    }

    /**
     * Picks the first club of the network list without any distance check. An empty list opens the
     * not-found dialog.
     */
    private fun getClubWithoutLocation(){
        Organization.getAllByNetwork(appService).attachProgressInterface(this).subscribe({
            if (it.isEmpty())
              showClubNotFound()
            else {
                currentOrganization = it.first()
                showClubFound()
            }
        }, {FirebaseCrashlytics.getInstance().recordException(it)}).addTo(disposable)
    }

    /**
     * Sorts by distance and takes the head; an empty list gives null. sortedBy is stable, so with
     * equal distances the earlier club in the list wins.
     */
    private fun findNearest(organizations: List<Organization>, location: Location): Organization? {
        return organizations.sortedBy { it.distanceTo(location) }.firstOrNull()
    }

    //Checkin bottom sheet
    fun onCheckinClicked() {
        // The sheet becomes visible only in openCheckinAutomatically; until then a tap shows a
        // wait toast.
        if (findViewById<NestedScrollView>(R.id.bottomSheetCheckin).visibility == View.VISIBLE) {
            if (currentFamilyMember == null) {
                findViewById<ViewPager2>(R.id.checkinMemberViewpager).setCurrentItem(0, false)
                if (membersSchedule.size > 0)
                    // Swiping is enabled only when the first member has at most one schedule item.
                    // With 3 items, 3 <= 1 is false, so swiping stays off.
                    findViewById<ViewPager2>(R.id.checkinMemberViewpager).isUserInputEnabled = membersSchedule[0].scheduleItems.size <= 1
                findViewById<ViewPager2>(R.id.checkinMemberViewpager)
                    .visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Slides the pager up from one pager height below to its place over 500 ms. It is
                // hidden while the sheet expands and shown just before the animation starts.
                val animation = TranslateAnimation(
                    0f,
                    0f,
                    findViewById<ViewPager2>(R.id.checkinMemberViewpager).height.toFloat(),
                    0f
                ).also { it.duration = 500 }
                findViewById<ViewPager2>(R.id.checkinMemberViewpager)
                    .visibility = View.VISIBLE
                findViewById<ViewPager2>(R.id.checkinMemberViewpager).startAnimation(animation)
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        } else {
            Toast.makeText(this, "Check in is loading, please wait", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only fitnessformula (flavorIndex 4) shows the auto-open row. Its switch mirrors
     * userPrefs.autoCheckinDisplay and writes each change back.
     */
    private fun showCheckinAutoDisplay() {
        val flavorIndex = when (Flavor.flavor) {
            Flavor.fitnessformula -> 4
            else -> -1
        }
        with(findViewById<NestedScrollView>(R.id.bottomSheetCheckin).findViewById<LinearLayout>(R.id.checkinAutoDisplayLayout)) {
            this.visibility = if (flavorIndex == 4) View.VISIBLE else View.GONE
            if (flavorIndex == 4) {
                with(this@MainActivity.findViewById<NestedScrollView>(R.id.bottomSheetCheckin).findViewById<SwitchCompat>(R.id.checkinAutoDisplaySwitch)) {
                    this.isChecked = userPrefs.autoCheckinDisplay
                    setOnCheckedChangeListener { _, isChecked ->
                        userPrefs.autoCheckinDisplay = isChecked
                    }
                }
            }
        }
    }

    /**
     * Makes the sheet reachable. If the auto-open preference is on, it expands the sheet 500 ms
     * later through onCheckinClicked. setupMainUserPage calls this on every main-user refresh, so
     * each refresh reopens the sheet while the preference is on.
     */
    private fun openCheckinAutomatically() {
        findViewById<NestedScrollView>(R.id.bottomSheetCheckin).visibility = View.VISIBLE
        if (userPrefs.autoCheckinDisplay) {
            lifecycleScope.launch {
                delay(500)
                onCheckinClicked()
            }
        }
    }

    /**
     * Clears clubFound before showing the dialog, so later setupCheckinItems calls take the
     * not-found branch.
     */
    private fun showClubNotFound() {
        clubFound = false
        showDialogFragment(NoClubFoundFragment())
    }

    /**
     * Sets clubFound first, so setupCheckinItems takes the found branches. Callers assign
     * currentOrganization before calling this.
     */
    private fun showClubFound() {
        clubFound = true
        logError("Closest organization: $currentOrganization")
        showDialogFragment(ClubFoundFragment.getInstance(currentOrganization))
    }

    /**
     * Does nothing until setupCheckinViewpager has created the adapter, or when no user is stored.
     * It chooses work from (clubFound, member given). With a found club and a member, only that
     * member is refreshed. With a found club and no member, the main user and all family members
     * are refreshed. With no club and no member, an empty main page is built. With no club and a
     * member, only the adapter's current member and card are updated.
     */
    fun setupCheckinItems(currentMember: FamilyMember? = null, currentCheckInCard: String? = null) {
        if (this::memberViewPagerAdapter.isInitialized) {
            memberViewPagerAdapter.let {
                it.setCurrentMember(currentMember)
                it.setCurrentCheckInCard(currentCheckInCard)
                val user = User.get(this)
                user?.let {
                    // A FamilyMember for the signed-in user, with null name and member-id fields
                    // replaced by "".
                    val mainMember = FamilyMember(user.appUserId, user.firstName ?: "", user.lastName ?: "", user.memberId ?: "", user.appUserType)
                    when (Pair(clubFound, currentMember != null)) {
                        Pair(true, true) -> {
                            updateFamilyMemberSchedule(currentMember!!)
                        }
                        Pair(true, false) -> {
                            // The main user's schedule and the family schedules are requested in
                            // parallel. setupMainUserPage keeps the main user at index 0 whichever
                            // answer comes first, and family entries are matched by appUserId.
                            user.getScheduleList(appService).subscribe({ list ->
                                setupMainUserPage(mainMember, list)
                            }, { FirebaseCrashlytics.getInstance().recordException(it) })?.addTo(disposable)
                            updateFamilyMembersSchedules(mainMember)
                        }
                        Pair(false, false) -> {
                            setupMainUserPage(mainMember)
                            // Family members are appended only while the list holds at most the
                            // main entry, so repeated calls do not add them twice. The adapter is
                            // refreshed once, when the request completes.
                            if (membersSchedule.size <= 1) {
                                appService.getFamilyMembers(appUserId = user.appUserId)
                                    .subscribe({ members ->
                                        members.forEach { member ->
                                            membersSchedule.add(
                                                MemberSchedule(member)
                                            )
                                        }
                                    }, {
                                        FirebaseCrashlytics.getInstance().recordException(it)
                                    }, {
                                        memberViewPagerAdapter.notifyDataSetChanged()
                                    })?.addTo(disposable)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only registered items and, except for fitnessformula, only those at
     * currentOrganization. For example, 3 registered items with 1 at another club leave 2. The
     * result replaces index 0 when it already holds this user, and is inserted at 0 otherwise.
     */
    private fun setupMainUserPage(mainMember: FamilyMember, schedule: List<ScheduleItem> = emptyList()) {
        val filteredSchedule = schedule.filter { it.isRegistered }.toMutableList()
        if (Flavor.flavor != Flavor.fitnessformula) filteredSchedule.removeAll { it.organizationID != currentOrganization.organizationID }
        val item = MemberSchedule(mainMember, filteredSchedule.toList())

        if (membersSchedule.size > 0) {
            if (membersSchedule[0].familyMember.appUserId == mainMember.appUserId) {
                membersSchedule[0] = item
                memberViewPagerAdapter.notifyItemChanged(0)
            } else {
                membersSchedule.add(0, item)
                memberViewPagerAdapter.notifyItemInserted(0)
            }
        } else {
            membersSchedule.add(0, item)
            memberViewPagerAdapter.notifyItemInserted(0)
        }
        openCheckinAutomatically()
    }

    /**
     * Builds the adapter over membersSchedule with the four click handlers. Each page change locks
     * swiping when that page has more than one schedule item. It then builds the initial pages and
     * the tab strip; the tab mediator needs the adapter attached first.
     */
    private fun setupCheckinViewpager(currentMember: FamilyMember? = null, currentCheckinCard: String? = null) {
        memberViewPagerAdapter = CheckInMemberAdapter(
            membersSchedule, currentFamilyMember, currentCheckinCard,
            this::clickedUnregister,
            this::clickedPromo,
            this::clickedCheckIn,
            this::updateMemberId
        )
        findViewById<ViewPager2>(R.id.checkinMemberViewpager).adapter = memberViewPagerAdapter
        findViewById<ViewPager2>(R.id.checkinMemberViewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                findViewById<ViewPager2>(R.id.checkinMemberViewpager).isUserInputEnabled = membersSchedule[position].scheduleItems.size <= 1
                super.onPageSelected(position)
            }
        })
        setupCheckinItems()
        setupCheckinTabs()
    }

    /**
     * Collapsing the sheet also fires newHomeCallback through onStateChanged. The promo then opens
     * as a web view overlay.
     */
    private fun clickedPromo(url: String, title: String) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        navigateToWebViewOld(title, url, R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Re-fetches one member's schedule with the same filter as setupMainUserPage. It replaces that
     * member's entry and moves the pager to it without animation.
     */
    private fun updateFamilyMemberSchedule(currentUser: FamilyMember) {
        appService.getScheduleList(appUserId = currentUser.appUserId).subscribe({
            val filteredSchedule = it.filter { it.isRegistered }.toMutableList()
            if (Flavor.flavor != Flavor.fitnessformula) filteredSchedule.removeAll { it.organizationID != currentOrganization.organizationID }
            val updatedSchedule = MemberSchedule(currentUser, filteredSchedule.toList())
            val index = membersSchedule.indexOfFirst { it.familyMember.appUserId == currentUser.appUserId }
            membersSchedule[index] = updatedSchedule
            memberViewPagerAdapter.notifyItemChanged(membersSchedule.indexOf(updatedSchedule))
            findViewById<ViewPager2>(R.id.checkinMemberViewpager).setCurrentItem(index, false)
        }, { FirebaseCrashlytics.getInstance().recordException(it) })?.addTo(disposable)
    }

    /**
     * Sends one schedule request per family member. Each answer replaces the matching entry or
     * appends a new one, so new members appear in response order. The adapter is refreshed as each
     * request completes.
     */
    private fun updateFamilyMembersSchedules(currentUser: FamilyMember) {
        appService.getFamilyMembers(appUserId = currentUser.appUserId).subscribe({
            it.forEach { familyMember ->
                appService.getScheduleList(appUserId = familyMember.appUserId).subscribe({
                    val filteredSchedule = it.filter { it.isRegistered }.toMutableList()
                    if (Flavor.flavor != Flavor.fitnessformula) filteredSchedule.removeAll { it.organizationID != currentOrganization.organizationID }
                    val updatedSchedule = MemberSchedule(familyMember, filteredSchedule.toList())
                    val index = membersSchedule.indexOfFirst { it.familyMember.appUserId == familyMember.appUserId }
                    if (index != -1) membersSchedule[index] = updatedSchedule
                    else membersSchedule.add(updatedSchedule)
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                }, { memberViewPagerAdapter.notifyDataSetChanged() })?.addTo(disposable)
            }
        }, { FirebaseCrashlytics.getInstance().recordException(it) })?.addTo(disposable)
    }


    /**
     * Each tab gets a custom view. The first tab uses the "my check-in" title and extra start
     * padding; the others use a caption with that member's first name.
     */
    @SuppressLint("ResourceType")
    private fun setupCheckinTabs() {
        TabLayoutMediator(tabLayout, findViewById<ViewPager2>(R.id.checkinMemberViewpager)) { tab, position ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_tab_checkin, null)
            val tabNeedsAttentionCaption =
                resources.getString(R.string.club_activity_checkin_tabtitle, membersSchedule[position].familyMember.firstName)
            tab.customView = view.apply {
                findViewById<TextView>(R.id.checkinTabTitle).text =
                    if (position == 0) getString(R.string.club_activity_mycheckin) else tabNeedsAttentionCaption
                if (position == 0) {
                    setPadding(32.px.toInt(), paddingTop, paddingRight, paddingBottom)
                }
            }
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    findViewById<TextView>(R.id.checkinTabTitle)?.setTypeface(null, Typeface.BOLD)
                    // The badge counts the items not yet checked in. For example, 4 items with 1
                    // checked in show "3". A count of 0 fades the badge out.
                    val activitiesNeedAttention = membersSchedule[tab.position].scheduleItems.count { it.isCheckedIn.not() }
                    if (activitiesNeedAttention > 0) {
                        findViewById<RelativeLayout>(R.id.activitiesCountLayout)?.alpha = 1f
                        findViewById<TextView>(R.id.activityCount).text = activitiesNeedAttention.toString()
                    } else {
                        findViewById<RelativeLayout>(R.id.activitiesCountLayout)?.animateAlpha(0f)
                    }
                }
            }

            // Deselected tabs go back to normal weight and fade their badge out.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    findViewById<TextView>(R.id.checkinTabTitle)?.setTypeface(null, Typeface.NORMAL)
                    findViewById<RelativeLayout>(R.id.activitiesCountLayout)?.animateAlpha(0f)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // no op
            }
        })
    }

    /**
     * On success, records the member and rebuilds the pages with the checked-in schedule id as the
     * current card. On failure, shows a toast and records the error.
     */
    private fun clickedCheckIn(familyMember: FamilyMember, scheduleItem: ScheduleItem) {
        scheduleItem.checkIn(familyMember.appUserId, appService).subscribe({
            currentFamilyMember = familyMember
            setupCheckinItems(familyMember, scheduleItem.scheduleID)
        }, {
            Toast.makeText(this, getString(R.string.error_checkinFailed), Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    /**
     * Same as clickedCheckIn, but no current card is passed after unregistering.
     */
    private fun clickedUnregister(familyMember: FamilyMember, scheduleItem: ScheduleItem) {
        scheduleItem.unregister(familyMember.appUserId, appService).subscribe({
            currentFamilyMember = familyMember
            setupCheckinItems(familyMember)
        }, {
            Toast.makeText(this, getString(R.string.error_unregisterFailed), Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    /**
     * Uses 89 as the network id for onelifegoogle and BuildConfig.NETWORK_ID otherwise. A first
     * response value other than "Success" shows the same toast as a failed request.
     */
    private fun updateMemberId(familyMember: FamilyMember, memberId: String) {
        val networkId = when (Flavor.flavor) {
            Flavor.onelifegoogle -> 89
            else -> BuildConfig.NETWORK_ID
        }
        appService.updateMemberId(familyMember.appUserId, memberId, networkId).subscribe({
            if (it.first().value != "Success") Toast.makeText(this, getString(R.string.error_idNotSaved), Toast.LENGTH_SHORT).show()
        }, {
            Toast.makeText(this, getString(R.string.error_idNotSaved), Toast.LENGTH_SHORT).show()
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    /**
     * Runs on every start, not only the first. The check-in count is requested only when a user is
     * stored, with a null member id sent as "".
     */
    override fun onStart() {
        super.onStart()

        tryGetToken()
        getUserInfo()
        getUserInfoByAppUserId()
        User.get(this)?.let { getCheckinCount(it.appUserId, it.memberId ?: "") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the selected item id, which setupBottomNav reads back on recreation.
        outState.putInt(SELECTED_TAB_ID, findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId)
    }

    override fun onResume() {
        super.onResume()
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so handleIntent reads the new extras. onResume follows
        // and calls handleIntent again, which finds the link already removed.
        setIntent(intent)
        handleIntent()
    }

    private fun handleIntent() {
        // A "link" extra opens that URL in a web view with an empty title, once: the extra is
        // removed, so a later resume of the same intent opens nothing.
        val url = intent.getStringExtra("link")
        url?.let {
            navigateToWebViewOld("", it, R.anim.fade_in, R.anim.fade_out)
            intent.removeExtra("link")
        }
    }

    /**
     * A failed token fetch is ignored silently. A token is sent to the server only when a user is
     * stored.
     */
    private fun tryGetToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                return@addOnCompleteListener
            }
            it.result?.let { token ->
                logError("Firebase token received")
                val userId = User.get(this)?.appUserId
                userId?.let {
                    appService.updateDeviceToken(appUserID = it, deviceToken = token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            logError("Successfully updated Firebase token")
                        }, {
                            FirebaseCrashlytics.getInstance().recordException(it)
                        }).addTo(disposable)
                }
            }
        }
    }

    /**
     * Needs a stored session id. For main flavors, a refreshed user whose about field equals "SH"
     * is also validated with its member id.
     */
    private fun getUserInfo() {
        User.get(this)?.sessionId?.let {
            User.getAppUserInfo(appService, it, this).subscribe({
                logError("successfully updated user info")
                if (Flavor.isMainFlavours() && it.about == "SH") {
                    callValidate(it.appUserId, it.memberId)
                }
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
            }).addTo(disposable)
        }
    }

    /**
     * Saves the refreshed user and copies its check-in total and reward data into the app-wide
     * observed preferences.
     */
    private fun getUserInfoByAppUserId() {
        val appUserId = User.get(this)?.appUserId
        appUserId?.let { id ->
            appService.getUserInfoByAppUserId(id)
                .subscribe({
                    it.save(this)
                    val observedPreferences = (application as BaseApp).observedPreferences
                    observedPreferences.totalCheckIns = it.totalCheckIns
                    observedPreferences.ffcBucksData = FFCBucksData(it.rewardPoints, it.rewardExpirationDate)
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                }).addTo(disposable)
        }
    }

    /**
     * Sends the member id as the barcode, or "" when it is null. Success needs no handling here;
     * failures are recorded.
     */
    private fun callValidate(appUserId: Int, memberId: String?) {
        appService.appUserValidate(barcode = memberId ?: "", appUserId = appUserId).subscribe({
        }, {
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    /**
     * Stores the first response value as an Int. An empty list or a non-numeric value stores null.
     */
    private fun getCheckinCount(appUserId: Int, barcode: String) {
        appService.getCheckinCount(appUserId = appUserId, barcode = barcode).subscribe({
            val observedPreferences = (application as BaseApp).observedPreferences
            observedPreferences.checkInsCount = it.firstOrNull()?.value?.toIntOrNull()
        }, {
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    /**
     * Only cambridgegroup changes theme. Each of the three listed organization ids maps to a
     * style, and any other id returns without change. setTheme only affects views inflated
     * afterwards.
     */
    fun changeTheme(organization: Organization) {
        if (Flavor.flavor == Flavor.cambridgegroup) {
            val theme = when (organization.organizationID) {
                1161 -> R.style.AppTheme_Toronto
                1162 -> R.style.AppTheme
                1163 -> R.style.AppTheme_Adelaide
                else -> null
            } ?: return
            setTheme(theme)
        }
    }

    private fun resetStatusBarColor() {
        window.setStatusBar(this, null)
    }

    companion object {
        private const val SELECTED_TAB_ID = "SELECTED_TAB_ID"
    }

    //New navigation
    private fun setupNewNavigation(savedInstanceState: Bundle?) {
        homeFragment = HomeFragment()
        // The activity tab shows the stored user's timeline, or a web view with an empty link when
        // no user is stored.
        activityPage = WebViewFragment.getInstance(
            activityLink ?: User.get(this)?.let { Links.timeline(it.appUserId, it.favoriteOrganizationID) } ?: "", "My Activity"
        )
        notificationsPage = NotificationsFragment()
        accountFragment = AccountFragment()
        // Order matters here. The fragments must exist before setupBottomNav may place
        // homeFragment. The sheet behavior must exist before setupCheckinViewpager, because its
        // setupCheckinItems path can schedule onCheckinClicked, which uses bottomSheetBehavior.
        setupBottomNav(savedInstanceState)
        setupCheckInBottomSheet()
        setupCheckinViewpager()
    }

    fun showBottomNavigation(isVisible: Boolean) {
        // Uses GONE, so the bar frees its layout space while hidden.
        findViewById<View>(R.id.mainBottomNav)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Clears the guard so the next event on errorBus can show a new alert.
     */
    fun hideDialogDismissed() {
        alertBeingShown = false
    }
}
