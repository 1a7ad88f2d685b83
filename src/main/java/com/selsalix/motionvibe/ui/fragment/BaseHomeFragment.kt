/*
 * Base for home screens: it connects a DelegateAdapter to the home RecyclerView, lets the subclass
 * build rows for the stored user, then starts requests for the favorite club, club data, app
 * banners and schedule and hands each result to an abstract setup method. Request errors are only
 * recorded to Crashlytics. Every subscription goes into disposable, and later home-club changes
 * written to observedPreferences reload the club's data through the same path.
 */
package com.selsalix.motionvibe.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.Promotion
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

/**
 * The home list. Builds the items for the stored member, then loads the home club and its data
 * and hands each result to its setup method.
 */
abstract class BaseHomeFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_home

    val adapter = DelegateAdapter()

    // The club whose images, hours and promotions were last loaded.
    private var clubId: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.homeRecyclerView).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        // Without a stored user the list stays empty and no request starts.
        val user = User.get(requireContext()) ?: return
        // Called before anything else in this method, so setupItems precedes every other setup
        // call.
        setupItems(user)

        user.getFavoriteOrganization(appService).subscribe({
            observedPreferences.homeClub = it
            favoriteOrganizationChanged(it)
        }, ::report).addTo(disposable)
        // Starts from the stored favorite ID without waiting for the favorite-club request, and
        // records it in clubId.
        loadClub(user.favoriteOrganizationID)
        appService.getAppBanners(user.appUserId).subscribe({ banners ->
            val closed = observedPreferences.appBanners.map { it.bannerID }
            setupAppBanners(banners.filter { it.bannerID !in closed })
        }, ::report).addTo(disposable)
        user.getScheduleList(appService).subscribe(::setupScheduleList, ::report).addTo(disposable)
        // The count saved in preferences takes priority; the user's own value is the fallback and
        // may be null.
        setupTotalCheckIns(observedPreferences.totalCheckIns ?: user.totalCheckIns)

        observedPreferences.observable
            .filter { it is ObservedPreferences.ObservedDataType.HomeClub }
            .subscribe {
                // The guard compares with clubId, so a write of the club already loaded does not
                // load it again.
                observedPreferences.homeClub?.takeIf { it.organizationID != clubId }?.let {
                    favoriteOrganizationChanged(it)
                    loadClub(it.organizationID)
                }
            }.addTo(disposable)
    }

    /**
     * Sets clubId first so the observer's guard sees the new club, then starts three requests;
     * hours are also saved to observedPreferences.homeClubHours before setup.
     */
    private fun loadClub(organizationId: Int) {
        clubId = organizationId
        appService.getDepartmentImages(organizationId).subscribe(::setupImages, ::report).addTo(disposable)
        appService.getClubHours(organizationId).subscribe({
            observedPreferences.homeClubHours = it
            setupHomeClubHours(it)
        }, ::report).addTo(disposable)
        appService.getPromotions(organizationId).subscribe(::setupHomeClubPromotions, ::report).addTo(disposable)
    }

    /**
     * Errors are recorded and otherwise ignored: the affected part of the screen simply gets no
     * setup call.
     */
    private fun report(error: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    abstract fun setupItems(user: User)
    abstract fun setupFavoriteOrganization(organization: Organization)
    abstract fun setupImages(images: List<DepartmentImage>)
    abstract fun setupHomeClubHours(clubHours: List<ClubHours>)
    abstract fun setupHomeClubPromotions(promotions: List<Promotion>)
    abstract fun setupAppBanners(banners: List<AppBanner>)
    abstract fun setupScheduleList(scheduleList: List<ScheduleItem>)
    abstract fun setupTotalCheckIns(totalCheckIns: Int?)
    abstract fun favoriteOrganizationChanged(organization: Organization)

    fun onLinkClickedBase(title: String, link: String, departmentId: Int? = null) {
        (requireActivity() as MainActivity).navigateToWebView(title, link)
    }

    fun onPromotionClicked(promotion: Promotion) {
        onLinkClickedBase(promotion.promotionTitle ?: "", promotion.promotionLink ?: "")
    }

    fun onMoreLocationsClicked() {
        (requireActivity() as MainActivity).navigateToFindMoreLocations()
    }

    /**
     * Setting selectedItemId switches the bottom navigation to the account tab as a tap would.
     */
    fun onViewMyAccountClicked() {
        requireActivity().findViewById<BottomNavigationView>(R.id.mainBottomNav).selectedItemId = R.id.mainBottomNavAccount
    }

    fun onChangeFavoriteOrganization() {
        val user = User.get(requireContext()) ?: return
        // Dialog entries follow the response order, so which indexes the same organizations list;
        // a null name shows as an empty entry. The updated club is written to homeClub, which the
        // HomeClub observer in onViewCreated watches.
        user.getOrganizations(appService).subscribe({ organizations ->
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.main_chooseHomeClub)
                .setItems(organizations.map { it.organizationName ?: "" }.toTypedArray()) { _, which ->
                    user.updateFavoriteClub(appService, organizations[which].organizationID, requireContext(), user.sessionId ?: "")
                        .attachProgressInterface(requireActivity() as ProgressInterface)
                        .subscribe({ observedPreferences.homeClub = it }, ::report)
                        .addTo(disposable)
                }
                .show()
        }, ::report).addTo(disposable)
    }
}
