/*
 * Builds and updates the home screen's list of displayable items for the signed-in member,
 * choosing which headers, featured links and club items appear from the build's Flavor and the
 * stored User. setupItems puts together the first list from the User and cached
 * observedPreferences values and passes it to the adapter. After that, the other setup overrides
 * each find the header or club item already in the adapter, set one field on it and notify that
 * position. Because those lookups expect the items that setupItems creates, setupItems has to run
 * first; setupImages, setupTotalCheckIns and favoriteOrganizationChanged cast without a null check
 * and throw when no header item is present. When the favorite organization changes,
 * updateItemLinks rewrites the links that depend on it.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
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
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkImageDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FindMoreLocationsDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FooterDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderPayload
import com.selsalix.motionvibe.ui.adapter.PromotionDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import io.reactivex.rxkotlin.addTo

/**
 * Home screen that fills in the hooks of BaseHomeFragment; its list items are read and changed
 * through the inherited adapter, and cached values come from the inherited observedPreferences.
 */
class HomeFragment : BaseHomeFragment() {

    /**
     * Evaluated once, when the fragment instance is created. Only the villasport flavor gets its
     * own settings, with a divider colour and home resizing for auto-hide turned off; every other
     * flavor gets null.
     */
    override val navigationSettings: NavigationSettings? =
        if (Flavor.flavor == Flavor.villasport) {
            NavigationSettings(
                showBackButton = null,
                contentInsetStartWithBack = null,
                dividerBackground = R.color.colorDividers,
                disableHomeResizingForAutoHide = true
            )
        } else {
            null
        }

    /**
     * Runs after the base class has set up the view, so the two changes below override whatever
     * the layout or the base class set for these views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the fixed header view in the layout. Each safe call skips the step quietly if the
        // view or that id is missing.
        this.view?.findViewById<View>(R.id.home_fragment_item_home_header)?.visibility = View.GONE
        // Turns off system-window fitting on the root layout, so no window-inset padding is
        // applied to it.
        this.view?.findViewById<LinearLayout>(R.id.homeRootLayout)?.fitsSystemWindows = false
    }

    /**
     * Deliberately empty: this screen builds no schedule list, so schedule data is ignored.
     */
    override fun setupScheduleList(scheduleList: List<ScheduleItem>) {
        // no op
    }

    /**
     * Precondition: setupItems has already placed a HomeHeaderDisplayableItem in the adapter.
     * firstOrNull gives null when there is none, and the cast then throws.
     */
    override fun setupImages(images: List<DepartmentImage>) {
        // The header is found by type, not by position, so this keeps working whatever
        // flavor-specific items come before it.
        val headerItem = adapter.firstOrNull { it is HomeHeaderDisplayableItem } as HomeHeaderDisplayableItem
        headerItem.subNavItems = images
        adapter.notifyItemChanged(adapter.indexOf(headerItem))
    }

    /**
     * Each item is updated only if it exists. For example, villasport builds no
     * HomeClubDisplayableItem, so only the header gets the organization there.
     */
    override fun setupFavoriteOrganization(organization: Organization) {
        adapter.firstOrNull { it is HomeClubDisplayableItem }?.let { item ->
            (item as HomeClubDisplayableItem).homeClub = organization
            adapter.notifyItemChanged(adapter.indexOf(item))
        }
        adapter.firstOrNull { it is HomeHeaderDisplayableItem }?.let { item ->
            (item as HomeHeaderDisplayableItem).favoriteOrganization = organization
            adapter.notifyItemChanged(adapter.indexOf(item))
        }
    }

    /**
     * Same precondition as setupImages: the cast throws if no header item has been added yet. A
     * null count is stored as is.
     */
    override fun setupTotalCheckIns(totalCheckIns: Int?) {
        val headerItem = adapter.firstOrNull { it is HomeHeaderDisplayableItem } as HomeHeaderDisplayableItem
        headerItem.totalCheckinCount = totalCheckIns
        // Passes HomeHeaderPayload.TotalCheckins as the change payload, which RecyclerView hands
        // to the bind call with this position so the change can be told apart from a full rebind.
        adapter.notifyItemChanged(adapter.indexOf(headerItem), HomeHeaderPayload.TotalCheckins)
    }

    /**
     * Appends featured link items to the list it is given, in the order shown. It adds to the list
     * and never removes anything, so the caller decides where the links fall by when it calls
     * this. Links for the shared user group below come first, then the ones for the current
     * flavor.
     */
    private fun setupFeaturedLinks(items: MutableList<DiffUtilDisplayableItem>, user: User) {
        // This first group applies when the user's about field equals "SH" or the build's
        // NETWORK_ID is 89, whatever the flavor. Its links are added before, and as well as, the
        // flavor-specific links further down.
        if (user.about == "SH" || BuildConfig.NETWORK_ID == 89) {
            items.add(
                FeaturedLinkDisplayableItem(
                    getString(R.string.home_link_inviteFriend),
                    Links.inviteFriends(user.appUserId),
                    ::onLinkClickedBase
                )
            )
            // The five links in this block are added only for flavors outside the main set that
            // Flavor.isMainFlavours reports.
            if (!Flavor.isMainFlavours()) {
                items.add(
                    FeaturedLinkDisplayableItem(
                        getString(R.string.home_link_vibeWithPros_title),
                        Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        ::onLinkClickedBase
                    )
                )
                items.add(
                    FeaturedLinkDisplayableItem(
                        getString(R.string.home_link_whatsHot),
                        Links.whatsHot(),
                        ::onLinkClickedBase
                    )
                )
                items.add(
                    FeaturedLinkDisplayableItem(
                        getString(R.string.home_link_viewChangeReservations),
                        Links.account(user.appUserId, user.favoriteOrganizationID),
                        ::onLinkClickedBase
                    )
                )
                items.add(
                    FeaturedLinkDisplayableItem(
                        getString(R.string.home_link_purchaseTennisLessons),
                        Links.purchaseTennisLessons(),
                        ::onLinkClickedBase
                    )
                )
            }
            items.add(
                FeaturedLinkDisplayableItem(
                    title = getString(R.string.home_link_faq_title),
                    link = Links.faq(),
                    onClicked = ::onLinkClickedBase
                )
            )
            items.add(
                FeaturedLinkDisplayableItem(
                    title = getString(R.string.home_link_contactMemberService),
                    link = Links.contactMemberService(),
                    onClicked = ::onLinkClickedBase
                )
            )
            // Added only when the user has a session id, because the link is built from it.
            user.sessionId?.let { sessionID ->
                items.add(
                    FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_moreOptions),
                        link = Links.moreOptions(sessionID),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
        }

        // Exactly one branch runs for the current flavor. Flavors with no branch of their own fall
        // through to else.
        when (Flavor.flavor) {
            Flavor.nikegoogle -> {
                items.add(
                    FeaturedLinkDisplayableItem(
                        getString(R.string.home_link_whatsHot),
                        Links.whatsHotNike(),
                        ::onLinkClickedBase
                    )
                )
                items.add(
                    FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_missions_title),
                        link = Links.missions(),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_nikeSleepPrograms_title),
                        link = Links.nikeSleep(),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            // All three ontario links depend on a non-null sessionId. Without one, ontario gets no
            // flavor-specific links.
            Flavor.ontario -> {
                user.sessionId?.let {
                    items.add(
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_viewMyAccount_title),
                            link = "",
                            onClicked = ::onLinkClickedBase
                        )
                    )
                    items.add(
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_campRegistration_title),
                            link = Links.campRegistration(),
                            onClicked = ::onLinkClickedBase
                        )
                    )
                    items.add(
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_allCourtBookings_title),
                            link = Links.accountReservations(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        )
                    )
                }
            }
            Flavor.ymcaacrc -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_whatsHot),
                        link = Links.whatsHot(user.appUserId),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            Flavor.ymcaaustin -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            // The first mossa link uses FeaturedLinkImageDisplayableItem rather than
            // FeaturedLinkDisplayableItem, so it is a different item type from the plain text
            // links that follow.
            Flavor.mossa -> {
                items.add(
                    element = FeaturedLinkImageDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
                // The titles in this branch are literal strings, not string resources, so they
                // stay the same in every locale.
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Les Mills On-Demand Upgrade",
                        link = "https://www.lesmillsondemand.com/en_us/us_affiliate_offer/",
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Personal Training Interest Form",
                        link = "https://www.clubdelta.example/programs/personal-training",
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Refer A Friend",
                        link = "https://www.clubdelta.example/refer-a-friend",
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "YMCA Events",
                        link = "https://www.clubdelta.example/events",
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            Flavor.fitnessformula -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_whatsHot),
                        link = Links.whatsHot(user.appUserId),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_viewReservations),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_sendFeedback_title),
                        link = Links.sendFeedback(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            Flavor.americanfamilyfitness -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Contact Us",
                        link = "https://form.jotform.com/ClubEpsilon/contact-us",
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            // These flavors add no flavor-specific links; they get only the shared group above, if
            // it applies.
            Flavor.copperminefitness,
            Flavor.healthtrax,
            Flavor.crossroadfitness -> Unit
            // addAll keeps the order of this list, so the five merritgoogle links show up in
            // exactly this sequence.
            Flavor.merritgoogle -> {
                items.addAll(
                    listOf(
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_inviteFriend),
                            link = Links.inviteFriendsMerrit(user.favoriteOrganizationID, user.appUserId),
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_challenges_title),
                            link = Links.challenges(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_vibeWithPros_title),
                            link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_whatsHot),
                            link = Links.whatsHotMerrit(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_merrittRewards_title),
                            link = Links.viewMerrittRewards(user.appUserId),
                            onClicked = ::onLinkClickedBase
                        )
                    )
                )
            }
            Flavor.ymcamarshalltown -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_whatsHot),
                        link = Links.whatsHotMerrit(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            Flavor.tilton -> {
                items.addAll(
                    listOf(
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_inviteFriend),
                            link = "https://referrals.clubalpha.example/referral/",
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_vibeWithPros_title),
                            link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_tiltonRewards_title),
                            link = Links.viewTiltonRewards(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        ),
                        FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_appAudio_title),
                            link = "com.myeentertainment.appaudio",
                            onClicked = ::onLinkClickedBase
                        )
                    )
                )
            }
            Flavor.ymcainlandnw -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_registerForPrograms),
                        link = "https://clubgamma.example/programs",
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_visitYmcaInv),
                        link = "https://clubgamma.example/",
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            Flavor.townplacefitness -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_whatsHot),
                        link = Links.whatsHotTownPlace(),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_inviteFriend),
                        link = Links.inviteFriends(user.appUserId),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkImageDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            Flavor.ymcaoldcolony -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Healthy Living",
                        link = "https://www.clubbeta.example/health-wellness/disease-prevention",
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Work at the Y",
                        link = "https://recruiting.adp.com/srccar/public/RTI.home?c=CLIENT_ID&d=WorkatY",
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClickedBase
                    )
                )
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = "Be a mentor",
                        link = "https://www.clubbeta.example/mentoring",
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            // The title comes from the generic rewards string, not from a home_link string like
            // the others.
            Flavor.californiafamilyfitness -> {
                items.add(
                    element = FeaturedLinkDisplayableItem(
                        title = getString(R.string.rewards),
                        link = Links.viewCaliforniaFamilyFitnessRewards(user.appUserId),
                        onClicked = ::onLinkClickedBase
                    )
                )
            }
            else -> {
                // Fallback for flavors without their own branch. The vibe-with-pros link is added
                // unless the flavor is mayfair, one of the main flavors, or mossa.
                if (Flavor.flavor != Flavor.mayfair && !Flavor.isMainFlavours() && Flavor.flavor != Flavor.mossa) {
                    items.add(
                        element = FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_vibeWithPros_title),
                            link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClickedBase
                        )
                    )
                }
            }
        }
    }

    /**
     * The same hours are stored on both the home club item and the header; any item that is
     * missing is skipped.
     */
    override fun setupHomeClubHours(clubHours: List<ClubHours>) {
        adapter.firstOrNull { it is HomeClubDisplayableItem }?.let { item ->
            (item as HomeClubDisplayableItem).clubHours = clubHours
            adapter.notifyItemChanged(adapter.indexOf(item))
        }
        adapter.firstOrNull { it is HomeHeaderDisplayableItem }?.let { item ->
            (item as HomeHeaderDisplayableItem).clubHours = clubHours
            adapter.notifyItemChanged(adapter.indexOf(item))
        }
    }

    /**
     * Replaces the header's whole promotions list with new display items each time; it does
     * nothing when no header item exists.
     */
    override fun setupHomeClubPromotions(promotions: List<Promotion>) {
        adapter.firstOrNull { it is HomeHeaderDisplayableItem }?.let { item ->
            (item as HomeHeaderDisplayableItem).promotions = promotions.map { promotion ->
                PromotionDisplayableItem(
                    promotionImage = promotion.promotionImage ?: "",
                    promotionTitle = promotion.promotionTitle ?: "",
                    promotionAbout = promotion.promotionAbout ?: "",
                    promotionLink = promotion.promotionLink ?: "",
                    onClicked = {
                        onPromotionClicked(promotion)
                    }
                )
            }
            adapter.notifyItemChanged(adapter.indexOf(item))
        }
    }

    /**
     * Builds the whole list in a local list and hands it to the adapter in one updateItems call at
     * the end. A flavor with no special handling gets, in order: home header, featured header,
     * featured links, locations header, home club item, footer. Worked case: villasport skips
     * everything except the home header and footer, so its list is [HomeHeader, Footer].
     * cambridgegroup gets [HomeHeader, HomeClub] with no footer, and its more-locations items are
     * added later by the subscription.
     */
    override fun setupItems(user: User) {
        val items = mutableListOf<DiffUtilDisplayableItem>()

        // The header is always the first item, for every flavor; the later setup methods depend on
        // finding it.
        items.add(
            HomeHeaderDisplayableItem(
                user = user,
                favoriteOrganization = observedPreferences.homeClub,
                favoriteOrganizationID = user.favoriteOrganizationID,
                checkInCount = observedPreferences.checkInsCount,
                appUserId = user.appUserId,
                onProfileClicked = { showDialogFragment(ProfileFragment()) },
                onCheckInClicked = { (activity as MainActivity).showCheckInDialog(true) },
                onAppBannerClose = ::appBannerClose,
                onClubMoreInfoClicked = {
                    showDialogFragment(LocationInfoFragment.getInstance(observedPreferences.homeClub?.organizationID ?: user.favoriteOrganizationID))
                },
                onFindMoreLocationClicked = ::onMoreLocationsClicked,
                onLinkClicked = ::onLinkClickedBase,
                onAnimationFinished = PopupTypeDialogHandler(this),
                clubHours = observedPreferences.homeClubHours,
                totalCheckinCount = observedPreferences.totalCheckIns
            )
        )

        // These flavors show no "featured" section header; all others get one before the featured
        // links.
        when (Flavor.flavor) {
            Flavor.mayfair, Flavor.healthtrax, Flavor.villasport, Flavor.cambridgegroup, Flavor.copperminefitness, Flavor.ggorange, Flavor.crossroadfitness -> {
                // no op
            }
            else -> {
                items.add(
                    HeaderDisplayableItem(
                        title = getString(R.string.home_featured)
                    )
                )
            }
        }

        // ggorange still gets the "featured" header check above but no featured links; villasport
        // and cambridgegroup get neither.
        if (Flavor.flavor != Flavor.villasport && Flavor.flavor != Flavor.cambridgegroup && Flavor.flavor != Flavor.ggorange) {
            setupFeaturedLinks(items, user)
        }

        if (Flavor.flavor != Flavor.villasport && Flavor.flavor != Flavor.cambridgegroup) {
            items.add(
                HeaderDisplayableItem(
                    title = when (Flavor.flavor) {
                        // These flavors get the locations-info title; every other flavor that
                        // reaches here gets the plain locations title.
                        Flavor.onelifegoogle,
                        Flavor.shgoogle,
                        Flavor.merritgoogle,
                        Flavor.wac,
                        Flavor.johnreed -> getString(R.string.home_header_locations_info)
                        else -> getString(R.string.home_header_locations)
                    }
                )
            )
        }

        if (Flavor.flavor != Flavor.villasport) {
            items.add(
                HomeClubDisplayableItem(
                    showChangeFavoriteOrganization = Flavor.flavor != Flavor.cambridgegroup,
                    changeFavoriteOrganization = ::onChangeFavoriteOrganization
                )
            )
        }

        // Reads the stored User again and, through appService, loads that user's organizations as
        // clubs. The progress interface is attached while the load runs, and the subscription is
        // added to disposable. Load errors go only to Crashlytics, so the list simply stays
        // without the extra location items.
        if (Flavor.flavor != Flavor.mayfair && Flavor.flavor != Flavor.villasport) {
            User.get(requireContext())?.let { user ->
                user.getOrganizationsAsClubs(appService)
                    .attachProgressInterface(activity as ProgressInterface)
                    .subscribe({ clubs ->
                        if (clubs.size > 1) {
                            // Built lazily, so the account item is created only on the
                            // cambridgegroup path that uses it.
                            val accessYourAccountItem by lazy {
                                FindMoreLocationsDisplayableItem(
                                    title = getString(R.string.home_link_accessYourAccount_title),
                                    link = "",
                                    hideTitle = false,
                                    onClicked = { _, _ -> onViewMyAccountClicked() }
                                )
                            }

                            // The two variants differ in title and in hideTitle: cambridgegroup
                            // passes false explicitly, while the other variant keeps the default.
                            val moreLocationsItem = if (Flavor.flavor == Flavor.cambridgegroup) {
                                FindMoreLocationsDisplayableItem(
                                    title = getString(R.string.home_link_ourOtherClubs_title),
                                    link = Links.findMoreLocations(user.appUserId, user.favoriteOrganizationID),
                                    hideTitle = false,
                                    onClicked = { _, _ -> onMoreLocationsClicked() }
                                )
                            } else {
                                FindMoreLocationsDisplayableItem(
                                    title = getString(R.string.home_link_findMoreLocations_title),
                                    link = Links.findMoreLocations(user.appUserId, user.favoriteOrganizationID),
                                    onClicked = { _, _ -> onMoreLocationsClicked() }
                                )
                            }

                            // If the footer is already the last item, the new items go just before
                            // it so the footer stays last. Example: with 8 items and the footer at
                            // index 7, indexToAdd is 7, the locations item takes index 7 and the
                            // footer moves to 8.
                            if (items.last() is FooterDisplayableItem) {
                                val indexToAdd = items.size - 1
                                items.add(indexToAdd, moreLocationsItem)
                                adapter.notifyItemInserted(indexToAdd)

                                if (Flavor.flavor == Flavor.cambridgegroup) {
                                    // For cambridgegroup the account item goes right after the
                                    // locations item, at indexToAdd + 1, and is announced as a
                                    // separate insertion.
                                    items.add(indexToAdd + 1, accessYourAccountItem)
                                    adapter.notifyItemInserted(indexToAdd + 1)
                                }
                            } else {
                                // No footer at the end, which is always the case for
                                // cambridgegroup: the items are appended. For cambridgegroup,
                                // start is the old size and 2 items are announced as one inserted
                                // range.
                                val start = items.size
                                items.add(moreLocationsItem)
                                if (Flavor.flavor == Flavor.cambridgegroup) {
                                    items.add(accessYourAccountItem)
                                }
                                adapter.notifyItemRangeInserted(start, items.size - start)
                            }
                        }
                    }, { FirebaseCrashlytics.getInstance().recordException(it) })
                    .addTo(disposable)
            }
        }
        // Every flavor except cambridgegroup shows the footer as the last list item and hides the
        // separate homeFooter view. The `!!` calls throw if the view or either id is missing.
        if (Flavor.flavor != Flavor.cambridgegroup) {
            items.add(FooterDisplayableItem())
            view?.findViewById<RelativeLayout>(R.id.homeFooter)!!.visibility = View.GONE
            // Width MATCH_PARENT, height WRAP_CONTENT and weight 1 let the views share the
            // remaining height of the LinearLayout parent. The same params instance is assigned to
            // both views.
            val linearLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            )
            view?.findViewById<RecyclerView>(R.id.homeRecyclerView)!!.layoutParams = linearLayoutParams
            view?.findViewById<RelativeLayout>(R.id.homeFooter)!!.layoutParams = linearLayoutParams
        }
        // Hands over the finished list, including the footer when there is one. The subscription
        // above computes its insertion indices from this same local list.
        adapter.updateItems(items)
    }

    /**
     * When the member's home club first arrives and after each change, the club items, the
     * header's favorite id and the organization-dependent links are refreshed. It does nothing
     * beyond setupFavoriteOrganization when no stored User exists.
     */
    override fun favoriteOrganizationChanged(organization: Organization) {
        // Updates the home club and header items first, so the header already holds the new
        // organization before its id and badge flag are set below.
        setupFavoriteOrganization(organization)
        User.get(requireContext())?.let { user ->
            val headerItem = adapter.firstOrNull { it is HomeHeaderDisplayableItem } as HomeHeaderDisplayableItem
            // Lets the header show its badge for this club.
            headerItem.canShowBadge = true
            // The id comes from the stored User, not from the organization passed in.
            headerItem.favoriteOrganizationID = user.favoriteOrganizationID
            adapter.notifyItemChanged(adapter.indexOf(headerItem))

            updateItemLinks(user)
        }
    }

    /**
     * Marks a banner as closed by saving it in the stored list. A new list is built and assigned
     * back so the property setter receives it. Closing the same banner twice stores it twice.
     */
    fun appBannerClose(appBanner: AppBanner) {
        observedPreferences.appBanners = observedPreferences.appBanners.toMutableList().apply {
            add(appBanner)
        }
    }

    /**
     * Replaces the header's banner list as a whole; it does nothing when no header item exists.
     */
    override fun setupAppBanners(banners: List<AppBanner>) {
        adapter.firstOrNull { it is HomeHeaderDisplayableItem }?.let { item ->
            (item as HomeHeaderDisplayableItem).appBanners = banners
            adapter.notifyItemChanged(adapter.indexOf(item))
        }
    }

    /**
     * Finds featured links by their displayed title, not by a key, so only items whose title
     * exactly matches the current string resource are updated. Their links are rebuilt with the
     * user's current favoriteOrganizationID, and other titles are left alone.
     */
    private fun updateItemLinks(user: User) {
        adapter.filterIsInstance<FeaturedLinkDisplayableItem>()
            .filter { it.title == getString(R.string.home_link_vibeWithPros_title) }
            .forEach { item ->
                item.link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID)
            }
        adapter.filterIsInstance<FeaturedLinkDisplayableItem>()
            .filter { it.title == getString(R.string.home_link_viewChangeReservations) }
            .forEach { item ->
                item.link = Links.account(user.appUserId, user.favoriteOrganizationID)
            }
        // The titles matched above can sit anywhere in the list, so the whole data set is reported
        // as changed instead of single positions.
        adapter.notifyDataSetChanged()
    }
}
