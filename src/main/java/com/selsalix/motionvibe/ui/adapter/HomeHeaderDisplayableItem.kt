/*
 * Binds the home screen's header row in a RecyclerView list. The row holds a greeting, profile and
 * check-in buttons, a two-tab sub navigation (a department grid or a web page), today's club
 * hours, dismissible app banners, an auto-scrolling promotions carousel and check-in challenge
 * badges. bind fills the whole view in a fixed order, while bindPartially redraws only the badge
 * when a TotalCheckins payload arrives. Almost every choice branches on the build's Flavor, which
 * picks layout managers, colors, link targets and which departments a member may see. State kept
 * on the item across binds includes the selected tab, the grid and banner adapters, the banner
 * display list, a popup-shown flag and a main-thread handler that drives the carousel.
 */
package com.selsalix.motionvibe.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.getCurrentDateTime
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setup
import com.selsalix.motionvibe.utils.setupMargin

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import me.relex.circleindicator.CircleIndicator2

/**
 * Mutable fields let the owner change data on the same instance and bind again: bindPartially with
 * a TotalCheckins payload reads only totalCheckinCount and canShowBadge, while a full bind rereads
 * everything. Clicks, link requests, banner dismissals and finished badge animations are reported
 * back through the function parameters rather than handled here.
 */
class HomeHeaderDisplayableItem(
    private val user: User,
    var scheduleList: List<ScheduleItem>? = null,
    var favoriteOrganization: Organization? = null,
    var favoriteOrganizationID: Int,
    var subNavItems: List<DepartmentImage>? = null,
    val checkInCount: Int?,
    private val appUserId: Int,
    private val onProfileClicked: () -> Unit,
    private val onCheckInClicked: () -> Unit,
    private var currentlyShownTab: SubNavTab = SubNavTab.CLUB_MENU,
    private val onLinkClicked: (String, String, Int?) -> Unit,
    val onClubMoreInfoClicked: () -> Unit,
    val onFindMoreLocationClicked: () -> Unit,
    var clubHours: List<ClubHours>? = null,
    private val onAnimationFinished: (HomeHeaderPopupType) -> Unit = { _ -> },
    var canShowBadge: Boolean = false,
    var totalCheckinCount: Int?,
    var promotions: List<PromotionDisplayableItem> = listOf(),
    var appBanners: List<AppBanner> = listOf(),
    var appBannersDispItems: MutableList<AppBannerDisplayableItem> = mutableListOf(),
    val onAppBannerClose: ((AppBanner) -> Unit)
) : DiffUtilDisplayableItem {


    // Makes sure the challenge popup callback fires at most once for this item, even when a rebind
    // replays the progress animation and it ends again.
    private var wasPopupShown = false
    // Held by the item and reused on every bind; showClubMenu pushes the filtered department items
    // into it after bindRecyclerView has attached it to the grid.
    private val adapter = DelegateAdapter()
    // Backs the banner carousel; its contents are appBannersDispItems, and the close handler calls
    // notifyItemRemoved on it directly instead of diffing.
    private val bannerAdapter = DelegateAdapter()

    // Any other header instance counts as the same row, so DiffUtil treats a fresh header as an
    // update of the old one, not as a removal plus an insertion.
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = other is HomeHeaderDisplayableItem

    // Content equality rests only on user; a new header that differs only in hours, banners,
    // promotions or counts is reported as unchanged.
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        (other as? HomeHeaderDisplayableItem)?.user == user

    override fun getViewType() = ViewType.HOME_HEADER

    // The base handling runs first. Then each payload entry is checked on its own, and only
    // TotalCheckins does anything here: it rebinds the badge without touching the rest of the
    // header.
    override fun bindPartially(view: View, payload: List<Any>) {
        super.bindPartially(view, payload)
        for (p in payload) {
            when (p) {

                HomeHeaderPayload.TotalCheckins -> bindTotalCheckinCount(view)

                else -> {}
            }
        }
    }

    // Steps run in order because later ones override earlier ones. The button row is forced
    // visible before setupClubInformationContainer may hide it again. The grid adapter is attached
    // before syncTab fills it. The hours label text set by bindCheckinButton can still be hidden
    // by setupClubHours at the end.
    override fun bind(view: View) {

        // Reset on every bind because a recycled view keeps whatever visibility a previous bind or
        // flavor branch left on it.
        view.findViewById<LinearLayout>(R.id.homeHeaderButtonLayout).isVisible = true
        view.findViewById<View>(R.id.subNavIndicator).isVisible = true

        bindVibeButton(view)

        // Stores the chosen tab on the item and lets syncTab slide the indicator under the button
        // and swap the grid back in.
        view.findViewById<Button>(R.id.subNavClubMenu).setOnClickListener { v ->
            currentlyShownTab = SubNavTab.CLUB_MENU
            view.syncTab()
        }

        bindCheckinButton(view)
        setupClubInformationContainer(view)


        // The check-in count line appears only outside the main flavours and only when user.about
        // equals "SH"; every other case hides it explicitly so a reused view does not keep it
        // showing.
        if (!Flavor.isMainFlavours() && user.about == "SH") {
            setCheckInText(view)
            view.findViewById<TextView>(R.id.homeHeaderBurn).isVisible = true
        } else {
            view.findViewById<TextView>(R.id.homeHeaderBurn).isVisible = false
        }


        view.findViewById<WebView>(R.id.subNavWebView).setup()
        bindRecyclerView(view)
        // Runs after bindRecyclerView so showClubMenu's updateItems lands in the adapter already
        // attached to the grid; the tab restored here is whatever was last stored in
        // currentlyShownTab.
        view.syncTab()

        view.findViewById<Button>(R.id.homeHeaderCheckIn).setOnClickListener {
            onCheckInClicked()
        }

        view.findViewById<Button>(R.id.homeHeaderCheckInNew).setOnClickListener {
            onCheckInClicked()
        }

        // Whatever styling bindCheckinButton applied, this bind always leaves homeHeaderCheckIn
        // showing and homeHeaderCheckInNew hidden, although both carry the same click handler.
        view.findViewById<Button>(R.id.homeHeaderCheckIn).isVisible = true
        view.findViewById<Button>(R.id.homeHeaderCheckInNew).isVisible = false

        view.findViewById<TextView>(R.id.homeHeaderUsername).text = user.firstName
        view.findViewById<ImageView>(R.id.homeHeaderProfile).isVisible = true
        view.findViewById<ImageView>(R.id.homeHeaderProfile).setOnClickListener {
            onProfileClicked()
        }

        // Main flavours hide the greeting. Two flavors show a fixed greeting string. Every other
        // flavor inserts a time-of-day word into home_profile_greeting_noName, for example
        // greeting_evening when getTimeOfDay returns Evening.
        if (!Flavor.isMainFlavours()) {
            if (Flavor.flavor == Flavor.ymcaaustin || Flavor.flavor == Flavor.ymcainlandnw) {
                view.findViewById<TextView>(R.id.homeHeaderGreeting).text =
                    view.context.getString(R.string.greeting_y)
                view.findViewById<TextView>(R.id.homeHeaderGreeting).isVisible = true
            } else {
                val timeGreeting = when (getTimeOfDay()) {
                    TimeOfDay.Morning -> view.context.getString(R.string.greeting_morning)
                    TimeOfDay.Afternoon -> view.context.getString(R.string.greeting_afternoon)
                    TimeOfDay.Evening -> view.context.getString(R.string.greeting_evening)
                }
                view.findViewById<TextView>(R.id.homeHeaderGreeting).text =
                    view.context.getString(R.string.home_profile_greeting_noName, timeGreeting)

                view.findViewById<TextView>(R.id.homeHeaderGreeting).isVisible = true
            }
        } else {
            view.findViewById<TextView>(R.id.homeHeaderGreeting).isVisible = false
        }

        if (Flavor.flavor == Flavor.jccweinstein) {
            view.findViewById<ImageView>(R.id.homeHeaderLogo).setImageDrawable(
                view.context.getDrawable(R.drawable.ic_logo_splash)
            )
        }

        // These four sections run last and each reads the item's current fields, so changing
        // clubHours, appBanners or promotions before a rebind changes what they draw.
        bindTotalCheckinCount(view)
        setupAppBanners(appBanners, view)
        setupClubHours(clubHours, view)
        setupPromotions(view)
    }

    // The layout manager is created only when the grid has none, so per-flavor span rules and the
    // one-time background crop run on the first bind of a view only. The adapter is reassigned on
    // every bind.
    private fun bindRecyclerView(itemView: View) {
        if (itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).layoutManager == null) {
            itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).layoutManager = when (Flavor.flavor) {
                Flavor.nasastarport -> {
                    // Positions 0 through 8 take one of two columns unless that department's id is
                    // 11, and from position 9 on every item takes the full width. Example:
                    // position 3 with department 5 gets span 1; position 3 with department 11 gets
                    // 2; position 9 always gets 2.
                    GridLayoutManager(itemView.context, 2, LinearLayoutManager.VERTICAL, false).also {
                        it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int =
                                when (position <= 8 && subNavItems?.get(position)?.departmentID != 11) {
                                    true -> 1
                                    else -> 2
                                }
                        }
                    }
                }
                Flavor.coloradoathleticclub -> {
                    // Only position 5 spans both columns; every other position is half width, so
                    // the sixth item sits alone on its row.
                    GridLayoutManager(itemView.context, 2, LinearLayoutManager.VERTICAL, false).also {
                        it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int =
                                when (position == 5) {
                                    true -> 2
                                    else -> 1
                                }
                        }
                    }
                }
                // These flavors show one department per row.
                Flavor.fitnessformula, Flavor.shgoogle, Flavor.johnreed -> GridLayoutManager(itemView.context, 1)
                Flavor.onelifegoogle -> {
                    // Besides the single-column grid, this flavor scales the header background to
                    // screen width and hides the logo; both happen only when the layout manager is
                    // first created.
                    val iv = itemView.findViewById<ImageView>(
                        R.id.homeHeaderImageBackground
                    )

                    cropTopBackgroundImage(iv, itemView.resources)
                    itemView.findViewById<ImageView>(R.id.homeHeaderLogo).isVisible = false

                    GridLayoutManager(itemView.context, 1)
                }
                Flavor.ymcaaustin, Flavor.cambridgegroup -> {
                    // The first department spans the full width and the rest pair up two per row.
                    GridLayoutManager(itemView.context, 2, LinearLayoutManager.VERTICAL, false)
                        .also {
                            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                                override fun getSpanSize(position: Int): Int =
                                    when (position == 0) {
                                        true -> 2
                                        else -> 1
                                    }
                            }
                        }
                }
                else -> GridLayoutManager(itemView.context, 2)
            }

        }

        // Rebinding assigns the same adapter instance each time, so the grid keeps items it
        // already received.
        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).adapter = adapter
    }

    // Styles the check-in buttons per flavor. Depending on the flavor this means a tint chosen by
    // organization id, a resized button, a color filter or a text color. For one flavor it also
    // sets the hours label and locks the department grid behind an overlay until a fixed date.
    // Flavors without a case fall into the last branch, which recolors homeHeaderCheckIn.
    private fun bindCheckinButton(itemView: View) {
        when (Flavor.flavor) {
            Flavor.cambridgegroup -> {
                // Only three organization ids map to a color; any other id yields null and the
                // buttons keep their default tint.
                val color: Int? = when (favoriteOrganizationID) {
                    1161 -> Color.parseColor("#8f3c1f")
                    1162 -> Color.parseColor("#001f5f")
                    1163 -> Color.parseColor("#a51e36")
                    else -> null
                }
                color?.let {
                    val colors = ColorStateList.valueOf(it)
                    itemView.findViewById<Button>(R.id.homeHeaderCheckIn).backgroundTintList = colors
                    itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).backgroundTintList = colors
                }

            }
            Flavor.ymcaaustin, Flavor.ymcainlandnw -> {
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).run {
                    // The cast requires homeHeaderCheckInNew to sit inside a LinearLayout; any
                    // other parent throws ClassCastException here. Height is set from 40.px and
                    // the bottom margin from 2.px.
                    layoutParams = (this.layoutParams as LinearLayout.LayoutParams).apply { height = 40.px.toInt() }
                    setupMargin(0, 0, 0, 2.px.toInt())
                    backgroundTintList = ColorStateList.valueOf(Color.parseColor("#5c2e91"))
                }
            }
            Flavor.onelifegoogle -> {
                val id = user.favoriteOrganizationID
                // For two organization ids, a fixed date string is parsed with the default-locale
                // pattern on every bind and compared with the current time. Before that date the
                // hours label shows an opening message, the grid is disabled and the overlay
                // covers it. After it, the label reads today's hours, the grid is enabled and the
                // overlay is hidden. Other ids change nothing.
                if (id == 2283) {
                    if (SimpleDateFormat("MM/dd/yyyy").parse("01/24/2022").after(getCurrentDateTime())) {
                        //show Opening HV Text
                        itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)
                            .text = itemView.context.getString(R.string.home_openingHV)
                        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled =
                            false
                        itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay)
                            .isVisible = true
                    } else {
                        //show Todays Hours
                        itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)
                            .text =
                            itemView.context.getString(R.string.home_redesign_todaysHours)
                        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled =
                            true
                        itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay)
                            .isVisible = false
                    }
                } else if (id == 2284) {
                    if (SimpleDateFormat("MM/dd/yyyy").parse("01/10/2022").after(getCurrentDateTime())) {
                        //show Opening FT Text
                        itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)
                            .text = itemView.context.getString(R.string.home_openingFT)
                        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled =
                            false
                        itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay)
                            .isVisible = true
                    } else {
                        //show Todays Hours
                        itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)
                            .text =
                            itemView.context.getString(R.string.home_redesign_todaysHours)
                        itemView.findViewById<RecyclerView>(R.id.subNavRecyclerView).isEnabled =
                            true
                        itemView.findViewById<ImageView>(R.id.subNavRecyclerViewOverlay)
                            .isVisible = false
                    }
                }
            }
            Flavor.fitnessformula -> {
                // The background is wrapped before tinting so DrawableCompat can apply setTint on
                // older API levels as well.
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.colorCheckinButtonFFC)
                )
            }
            // SRC_ATOP paints the color only over the drawable's opaque pixels, keeping the button
            // shape while replacing its color.
            Flavor.shgoogle -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckIn).background).colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(itemView.context, R.color.colorBrightRed),
                        BlendModeCompat.SRC_ATOP
                    )
            }
            Flavor.villasport -> {
                // Only makes the solid background visible; the check-in buttons keep their default
                // colors for this flavor.
                itemView.findViewById<ImageView>(R.id.homeHeaderSolidColorBackground)
                    .isVisible = true
            }
            Flavor.crossroadfitness -> {
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<Button>(R.id.homeHeaderCheckInNew).background),
                    ContextCompat.getColor(itemView.context, R.color.crossroadCheckInButtonColor)
                )
                itemView.findViewById<Button>(R.id.homeHeaderCheckInNew)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.crossroadCheckInButtonTextColor))
            }
            else -> {
                (itemView.findViewById<Button>(R.id.homeHeaderCheckIn).background).colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(itemView.context, R.color.colorCheckinButton),
                        BlendModeCompat.SRC_ATOP
                    )

                // The default branch recolors both the background and the label of
                // homeHeaderCheckIn, the button bind leaves visible.
                itemView.findViewById<Button>(R.id.homeHeaderCheckIn)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorCheckinButtonText))
            }
        }
    }

    // Chooses what the second tab button does. The long flavor list opens Links.vibeWithPros for
    // the user's app user id and favorite organization through onLinkClicked. Two flavors relabel
    // the button in upper case for the default locale and open their own link; one of them passes
    // the constructor's appUserId instead of user.appUserId. Any other flavor switches the header
    // to its in-place VIBE tab.
    private fun bindVibeButton(itemView: View) {
        when (Flavor.flavor) {
            Flavor.ymcaaustin, Flavor.ymcainlandnw, Flavor.onelifegoogle, Flavor.shgoogle,
            Flavor.fitnessformula, Flavor.johnreed, Flavor.coloradoathleticclub, Flavor.nasastarport,
            Flavor.merritgoogle, Flavor.healthtrax, Flavor.wac, Flavor.ymcahonolulu,
            Flavor.transformationsfitness, Flavor.ymcaoldcolony, Flavor.ymcafoothills, Flavor.ymcamarshall, Flavor.ymcakeenefamily, Flavor.fitnessedge, Flavor.focusonfitness,
            Flavor.newmilford, Flavor.jccweinstein, Flavor.kohlsfitness, Flavor.rockcreek, Flavor.ironboundgym, Flavor.jccns,
            Flavor.ymcakalamazoo, Flavor.ymcamontclair, Flavor.ymcaracinefamily, Flavor.ymcaacrc,
            Flavor.ymcamankatofamily, Flavor.ymcahopkinsville, Flavor.ymcanorthwestern, Flavor.ymcahampshire,
            Flavor.galterlifecenter, Flavor.ymcaglensfalls, Flavor.ymcariverbrook, Flavor.ymcametronorth,
            Flavor.goldsbangor, Flavor.ymcawestportweston, Flavor.xtremefitnesssolutions, Flavor.ymcagallatinvalley,
            Flavor.yvibe, Flavor.ymcabrbooking,
            Flavor.ymcamarshalltown, Flavor.ymcacapecod,
            Flavor.ymcablackhawk, Flavor.ymcalongbeach, Flavor.centeredfitness, Flavor.westlafayette, Flavor.justmoveathletic, Flavor.newtowncc,
            Flavor.ymcaboston, Flavor.headwaters, Flavor.copperminefitness, Flavor.ymcalosalamos -> {
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    val title = itemView.context.getString(R.string.home_subnav_vibe)
                    onLinkClicked(title, Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID), null)
                }
            }
            Flavor.cambridgegroup -> {
                itemView.findViewById<Button>(R.id.subNavVibe).text =
                    itemView.context.getString(R.string.home_link_whatsHot).toUpperCase(Locale.getDefault())

                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    val title = itemView.context.getString(R.string.home_link_whatsHot).toUpperCase(Locale.getDefault())
                    onLinkClicked(title, Links.whatsHot(appUserId), null)
                }
            }
            Flavor.mayfair -> {
                itemView.findViewById<Button>(R.id.subNavVibe).text =
                    "Club Rules".toUpperCase(Locale.getDefault())
                itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                    onLinkClicked("Club Rules", Links.bookingRulesMayfair(), null)
                }
            }
            else -> itemView.findViewById<Button>(R.id.subNavVibe).setOnClickListener {
                currentlyShownTab = SubNavTab.VIBE
                itemView.syncTab()
            }
        }

        // The web view is prepared here and again in bind, so it is set up before any showVibe
        // call can load a page.
        itemView.findViewById<WebView>(R.id.subNavWebView).setup()
    }

    // Both header cards start hidden on every bind, and the four more-info and find-location
    // buttons forward to the two constructor callbacks. The safe calls let layouts that lack these
    // views skip the step, because findViewById returns null for an absent id.
    private fun setupClubInformationContainer(itemView: View) {
        favoriteOrganization?.let {
            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle)?.text =
                it.organizationName
        }

        itemView.findViewById<RelativeLayout>(R.id.homeUpdatedHeaderCard)?.isVisible = false
        itemView.findViewById<LinearLayout>(R.id.homeUpdatedHeaderLocationCard)?.isVisible = false
        itemView.findViewById<Button>(R.id.clubInfoMore)?.setOnClickListener { onClubInfoMoreClick(itemView) }
        itemView.findViewById<Button>(R.id.clubInfoMoreAlt)?.setOnClickListener { onClubInfoMoreClickAlt(itemView) }
        itemView.findViewById<Button>(R.id.findLocation)?.setOnClickListener { onFindLocationClick(itemView) }
        itemView.findViewById<Button>(R.id.findLocationAlt)?.setOnClickListener { onFindLocationClickAlt(itemView) }

        when (Flavor.flavor) {
            Flavor.ggorange -> {
                // Adds 16.px of bottom padding and hides the tab button row, undoing the
                // visibility bind set at its start, so this flavor shows no sub-navigation tabs.
                itemView.findViewById<LinearLayout>(R.id.homeHeaderUsernameCheckinLayout)?.run {
                    val bottomPadding = 16.px.toInt()
                    this.setPaddingRelative(
                        this.paddingStart,
                        this.paddingTop,
                        this.paddingEnd,
                        bottomPadding
                    )
                }
                itemView.findViewById<LinearLayout>(R.id.homeHeaderButtonLayout)?.isVisible = false
            }
            Flavor.fitnessformula -> {
                // The label is visible only when the favorite organization reports a checkinCount;
                // the text is written either way, for example 42 gives "Current Capacity: 42%".
                itemView.findViewById<TextView>(R.id.currentCapacity)?.apply {
                    visibility = if (favoriteOrganization?.checkinCount != null)
                        View.VISIBLE
                    else
                        View.GONE
                    text = "Current Capacity: ${favoriteOrganization?.checkinCount}%"

                }

            }
            else -> {}
        }
    }

    // This handler and the three below ignore the view they receive; two of them call
    // onClubMoreInfoClicked and two call onFindMoreLocationClicked.
    private fun onClubInfoMoreClick(itemView: View) {
        onClubMoreInfoClicked.invoke()
    }

    private fun onClubInfoMoreClickAlt(itemView: View) {
        onClubMoreInfoClicked.invoke()
    }

    private fun onFindLocationClick(itemView: View) {
        onFindMoreLocationClicked.invoke()
    }

    private fun onFindLocationClickAlt(itemView: View) {
        onFindMoreLocationClicked.invoke()
    }

    // A null or empty list hides both the hours label and the list and returns, which can override
    // the label text bindCheckinButton set earlier. Otherwise a fresh adapter and vertical layout
    // manager are installed on every bind, and each ClubHours becomes one row. For three flavors
    // the rows use a blue text color and the list width wraps its content; the cast requires a
    // RelativeLayout parent.
    private fun setupClubHours(clubHours: List<ClubHours>?, itemView: View) {
        if (clubHours.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.isVisible = false
            itemView.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.isVisible = false

            return
        }
        val clubHoursAdapter = DelegateAdapter()
        itemView.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.run {
            this.adapter = clubHoursAdapter
            this.layoutManager = LinearLayoutManager(this.context)
            if (Flavor.flavor == Flavor.ymcaaustin || Flavor.flavor == Flavor.ymcafoothills || Flavor.flavor == Flavor.ymcaboston) {
                (this.layoutParams as RelativeLayout.LayoutParams).width = RecyclerView.LayoutParams.WRAP_CONTENT
            }
        }

        clubHoursAdapter.updateItems(
            clubHours.map {
                ClubHoursDisplayableItem(
                    hours = it,
                    textColor = if (Flavor.flavor == Flavor.ymcaaustin || Flavor.flavor == Flavor.ymcafoothills || Flavor.flavor == Flavor.ymcaboston) {
                        R.color.ymcaAustinBlue
                    } else {
                        R.color.white
                    }
                )
            }
        )
        // Shown only after the adapter has its rows, so an earlier empty bind that hid them is
        // reversed here.
        itemView.findViewById<TextView>(R.id.homeUpdatedHeaderTodaysHours)?.isVisible = true
        itemView.findViewById<RecyclerView>(R.id.homeHeaderClubHours)?.isVisible = true
    }

    // Centers the indicator under the selected tab with translationX = left + width / 2 −
    // margin_default; for left 200, width 120 and a margin of 16 it becomes 244. When the button
    // has not been laid out or awaits a new layout, its left and width are not yet valid, so the
    // move waits for doOnNextLayout. Each branch then shows that tab's content.
    private fun View.syncTab() {
        when (currentlyShownTab) {
            SubNavTab.CLUB_MENU -> {
                val subNavClubMenu = findViewById<Button>(R.id.subNavClubMenu)
                val isLaidOut = ViewCompat.isLaidOut(subNavClubMenu) && !subNavClubMenu.isLayoutRequested
                if (isLaidOut) {
                    findViewById<View>(R.id.subNavIndicator).translationX =
                        subNavClubMenu.left + subNavClubMenu.width.toFloat() / 2 - this.context.resources.getDimension(R.dimen.margin_default)
                } else {
                    subNavClubMenu.doOnNextLayout {
                        findViewById<View>(R.id.subNavIndicator).translationX =
                            subNavClubMenu.left + subNavClubMenu.width.toFloat() / 2 - this.context.resources.getDimension(R.dimen.margin_default)
                    }
                }
                showClubMenu()
            }
            SubNavTab.VIBE -> {
                val subNavVibe = findViewById<Button>(R.id.subNavVibe)
                val isLaidOut = ViewCompat.isLaidOut(subNavVibe) && !subNavVibe.isLayoutRequested
                if (isLaidOut) {
                    findViewById<View>(R.id.subNavIndicator).translationX =
                        subNavVibe.left + subNavVibe.width.toFloat() / 2 - this.context.resources.getDimension(R.dimen.margin_default)
                } else {
                    subNavVibe.doOnNextLayout {
                        findViewById<View>(R.id.subNavIndicator).translationX =
                            subNavVibe.left + subNavVibe.width.toFloat() / 2 - this.context.resources.getDimension(R.dimen.margin_default)
                    }
                }
                showVibe()
            }
        }
    }

    // Reloads Links.vibe() every time the tab is shown or restored, so returning to this tab
    // starts the page again.
    private fun View.showVibe() {
        this.findViewById<RecyclerView>(R.id.subNavRecyclerView).isVisible = false
        this.findViewById<WebView>(R.id.subNavWebView).isVisible = true
        this.findViewById<WebView>(R.id.subNavWebView).loadUrl(Links.vibe())
    }

    // Shows the grid and hides the web page before any filtering. When subNavItems is null it
    // returns early and leaves the adapter with whatever it held. Otherwise exactly one branch
    // applies: the first whose flavor and member type match. For example, a VirtualOnly member in
    // the first flavor group keeps only department 100, and no later branch is tried for that
    // member.
    private fun View.showClubMenu() {
        this.findViewById<RecyclerView>(R.id.subNavRecyclerView).isVisible = true
        this.findViewById<WebView>(R.id.subNavWebView).isVisible = false

        if (subNavItems == null) return
        var filtered = subNavItems
        if ((Flavor.flavor == Flavor.merritgoogle || Flavor.flavor == Flavor.mayfair || Flavor.flavor == Flavor.ymcamankatofamily || Flavor.flavor == Flavor.fitnessformula) && user.memberType == "VirtualOnly") {
            filtered = filtered?.filter {
                it.departmentID == 100
            }
        } else if (Flavor.flavor == Flavor.ymcaoldcolony && user.memberType == "VirtualOnly") {
            filtered = filtered?.filter {
                it.departmentID == 98 || it.departmentID == 100
            }
        } else if (Flavor.flavor == Flavor.mayfair && user.memberType == "SocialOnly") {
            filtered = filtered?.filter {
                it.departmentID == 6
            }
        } else if (Flavor.flavor == Flavor.ymcaacrc && user.memberType == "TeenCenter") {
            filtered = filtered?.filter {
                it.departmentID == 6
            }
        } else if (Flavor.flavor == Flavor.headwaters) {
            // This branch reads the stored User from the context rather than the item's user and
            // does nothing if that user or its memberType is null. The when tests substrings
            // without regard to case and stops at the first match, so "Basic Prospect" matches
            // "prospect" and keeps only department 1.
            val user = User.get(this.context)
            user?.memberType?.let { memberType ->
                filtered = when {
                    memberType.contains("ultimate", true) -> filtered
                    memberType.contains("prospect", true) -> filtered?.filter { it.departmentID == 1 }
                    memberType.contains("basic", true) -> filtered?.filter { it.departmentID == 6 || it.departmentID == 10 }
                    memberType.contains("fitness", true) -> filtered?.filter { it.departmentID == 1 || it.departmentID == 6 || it.departmentID == 10 }
                    // The racquet types that contain "racquet" come before it.
                    memberType.contains("RacquetNonPrime", true) -> filtered?.filter { it.departmentID == 3 || it.departmentID == 4 || it.departmentID == 5 || it.departmentID == 6 || it.departmentID == 10 }
                    memberType.contains("S\\u0026C\\u0026Racquets", true) -> filtered?.filter { it.departmentID != 7 }
                    memberType.contains("racquet", true) -> filtered?.filter { it.departmentID == 1 || it.departmentID == 3 || it.departmentID == 4 || it.departmentID == 5 || it.departmentID == 6 || it.departmentID == 10 }
                    memberType.contains("unlimiteds&c", true) -> filtered?.filter { it.departmentID == 1 || it.departmentID == 2 || it.departmentID == 6 || it.departmentID == 10 }
                    memberType.contains("S\\u0026C", true) -> filtered?.filter { it.departmentID == 2 || it.departmentID == 6 || it.departmentID == 10 }
                    memberType.contains("Youth", true) -> filtered?.filter { it.departmentID != 7 }
                    memberType.contains("Tennis", true) -> filtered?.filter { it.departmentID == 4 || it.departmentID == 6 || it.departmentID == 10 }
                    memberType.contains("unlimiteds&c", true) -> filtered?.filter { it.departmentID != 7 }
                    else -> filtered
                }
            }
        } else if (Flavor.flavor == Flavor.ymcaacrc && user.memberType == "Adult") {
            // Adult members of this flavor see every department except 6; a copy is made so
            // subNavItems itself is not changed.
            filtered = filtered?.toMutableList()?.apply {
                removeAll { it.departmentID == 6 }
            }?.toList()
        } else if (Flavor.flavor == Flavor.fitnessformula) {
            // NewJoin keeps everything, Spa keeps only 99, ServicesOnly keeps 99 and 1, and any
            // other type, null included, drops 97. This flavor's VirtualOnly members never reach
            // here because the first branch already matched them.
            filtered = when (user.memberType) {
                "NewJoin" -> filtered
                "Spa" -> filtered?.filter {
                    it.departmentID == 99
                }
                "ServicesOnly" -> filtered?.filter {
                    it.departmentID == 99 || it.departmentID == 1
                }
                else -> filtered?.filter { it.departmentID != 97 }
            }
        } else if (Flavor.flavor == Flavor.goldsmd && user.memberType?.contains("DoWork", true) == true) {
            // Case-insensitive substring test: any member type containing "DoWork" keeps only
            // department 2.
            filtered = filtered?.filter { it.departmentID == 2 }
        } else if (Flavor.flavor == Flavor.copperminefitness) {
            // This flavor filters by favorite organization rather than member type; organizations
            // not listed see every department.
            filtered = when (user.favoriteOrganizationID) {
                2272  -> filtered?.filter { it.departmentID != 11 }
                2273  -> filtered?.filter { it.departmentID != 2 && it.departmentID != 5 && it.departmentID != 11 }
                2404  -> filtered?.filter { it.departmentID == 1 || it.departmentID == 3 || it.departmentID == 11 }
                else -> filtered
            }
        }

        // Example for the rule in the comment below: with 5 items the size is odd and only index 4
        // is expanded; with 4 items none is, unless the flavor forces all or none.
        val items = filtered ?: listOf()
        val isEven = items.size % 2 == 0
        items.mapIndexed { index, item ->
            SubNavItemDisplayableItem(
                departmentImage = item,
                favoriteOrganizationID = favoriteOrganizationID,
                index = index,
                // some flavors always draw the dot, some never; otherwise only the last item of an odd-sized list
                expandItem = when (Flavor.flavor) {
                    Flavor.onelifegoogle, Flavor.shgoogle, Flavor.johnreed, Flavor.crossroadfitness -> true
                    Flavor.cambridgegroup, Flavor.nasastarport -> false
                    else -> !isEven && index == items.size - 1
                },
                appUserId = appUserId,
                onLinkClicked = onLinkClicked
            )
        }.let {
            // Replaces the grid contents; the items carry favoriteOrganizationID and appUserId so
            // their own clicks can build links through onLinkClicked.
            adapter.updateItems(it)
        }

    }

    // Scales the image uniformly so its width equals the screen width. MATRIX scaling anchors it
    // at the top-left, so any extra height runs off the bottom. Example: an image 1080 wide on a
    // 1440-pixel screen gets a ratio of about 1.333 on both axes. Needs a drawable with a positive
    // intrinsic width.
    private fun cropTopBackgroundImage(iv: ImageView, resources: Resources) {
        iv.scaleType = ImageView.ScaleType.MATRIX

        val matrix: Matrix = iv.imageMatrix
        val imageWidth: Float = iv.drawable.intrinsicWidth.toFloat()
        val screenWidth: Float = resources.displayMetrics.widthPixels.toFloat()
        val scaleRatio = screenWidth / imageWidth
        matrix.postScale(scaleRatio, scaleRatio)
        iv.imageMatrix = matrix
    }

    // Formats the check-in count into home_profile_checkInCount, treating null as 0, and bolds the
    // first place the count's digits appear plus one following character. Example: count 12 in
    // "You have 12 visits" bolds "12 ", from the index of "12" to that index plus 3. If the digits
    // are not found, the text is shown with no span.
    private fun setCheckInText(itemView: View) {


        val text = itemView.context.getString(
            R.string.home_profile_checkInCount,
            checkInCount ?: 0
        )


        val spannable = SpannableString(text)

        val start = text.indexOf((checkInCount ?: 0).toString())
        val ends = if (start == -1) {
            -1
        } else {
            start + (checkInCount ?: 0).toString().length + 1
        }

        if (start != -1) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, ends, 0)
        }

        itemView.findViewById<TextView>(R.id.homeHeaderBurn).text = spannable
    }

    // Only three flavors have a badge, each shown only when canShowBadge is true. One of them sets
    // its container's visibility both ways; the other two only ever switch their container on here
    // and never hide it. Called from bind and from bindPartially for a TotalCheckins payload.
    private fun bindTotalCheckinCount(itemView: View) {
        when (Flavor.flavor) {
            Flavor.ymcaoldcolony -> {
                if (canShowBadge) {
                    itemView.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer)
                        .isVisible = true
                    setupHomeHeader150Club(itemView.findViewById(R.id.homeHeader150ClubContainer))

                }
            }
            Flavor.ymcaaustin -> {
                itemView.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer)
                    .apply {
                        isVisible = canShowBadge
                    }
                if (canShowBadge) {
                    setup100ClubChallenge(itemView.findViewById(R.id.homeHeader100ClubContainer))
                }
            }
            Flavor.fitnessformula -> {
                if (canShowBadge) {
                    itemView.findViewById<ConstraintLayout>(R.id.holidayHustleContainer)
                        .isVisible = true
                    setupHolidayHustle(itemView.findViewById(R.id.holidayHustleContainer))
                }
            }
            else -> {}
        }
    }

    // Shows the completed count, with null treated as 0. Tapping the details icon opens the
    // challenge page through onLinkClicked with no third value.
    private fun setupHolidayHustle(itemView: View) {
        itemView.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).text =
            itemView.context.getString(R.string.home_holidayHustle_completed, totalCheckinCount ?: 0)

        itemView.findViewById<ImageView>(R.id.homeHeaderHolidayHustleTapForDetails).setOnClickListener {
            onLinkClicked("Holiday Hustle", "https://fitness-club.example/holiday-hustle", null)
        }
    }

    // The percentage uses integer division and is not capped: 75 check-ins give 50, 149 give 99
    // and 200 give 133. Because the bar is reset to 0 first, the animator always starts from 0 and
    // fills toward the percentage for 2 seconds after a 2-second delay. The title fills in the
    // count and the current year.
    private fun setupHomeHeader150Club(
        itemView: View
    ) {
        val checkinCount = totalCheckinCount ?: 0
        val percent = checkinCount * 100 / 150
        itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0
        // The start value is read after the reset above, so it is 0 whenever the bar exists; the
        // "progress" property is driven through ProgressBar.setProgress.
        val animation = ObjectAnimator.ofInt(itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb), "progress", itemView.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress ?: 0, percent)
        animation.apply {
            duration = 2000
            repeatCount = 0
            startDelay = 2000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }

                // Animator also calls onAnimationEnd after a cancel, so this check runs then too.
                // The popup fires only when the count is exactly 150 and no popup has been shown
                // by this item.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (totalCheckinCount == 150 && !wasPopupShown) {
                        wasPopupShown = true
                        onAnimationFinished.invoke(HomeHeaderPopupType.Club150)
                    }
                }
            })
            start()
        }
        itemView.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.text = itemView.context.getString(
            R.string.home_150club_title,
            totalCheckinCount.toString(),
            Calendar.getInstance()[Calendar.YEAR].toString()
        )
        itemView.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.text = itemView.context.getString(
            R.string.home_150club_description,
            percent.toString()
        )
    }

    // Same flow as the 150 version with a goal of 100, so the percentage equals the count: 37
    // check-ins give 37. The popup fires at exactly 100 check-ins, and the title reuses
    // home_150club_title with the count and the year.
    private fun setup100ClubChallenge(
        itemView: View
    ) {
        val checkinCount = totalCheckinCount ?: 0
        val percent = checkinCount * 100 / 100
        itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress = 0
        val animation = ObjectAnimator.ofInt(itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb), "progress", itemView.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress ?: 0, percent)
        animation.apply {
            duration = 2000
            repeatCount = 0
            startDelay = 2000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (totalCheckinCount == 100 && !wasPopupShown) {
                        wasPopupShown = true
                        onAnimationFinished.invoke(HomeHeaderPopupType.Club100)
                    }
                }
            })
            start()
        }
        itemView.findViewById<TextView>(R.id.homeHeader100ClubTitle)?.text = itemView.context.getString(
            R.string.home_150club_title,
            totalCheckinCount.toString(),
            Calendar.getInstance()[Calendar.YEAR].toString()
        )
        itemView.findViewById<TextView>(R.id.homeHeader100ClubDescription)?.text = itemView.context.getString(
            R.string.home_100club_description,
            percent.toString()
        )
    }

    // The empty check reads the appBanners field while the loop reads the banners parameter; bind
    // passes the same list to both. The snap helper is attached only when no fling listener
    // exists, because attaching a second SnapHelper throws IllegalStateException.
    private fun setupAppBanners(
        banners: List<AppBanner>,
        v: View
    ) {
        if (appBanners.isEmpty()) {
            return
        }
        val recycler = v.findViewById<RecyclerView>(R.id.appBannersRecycler).apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = bannerAdapter
            if (onFlingListener == null) {
                PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.appBannersRecycler))
            }
        }

        // The display list is cleared and rebuilt on every bind, and banners missing a subject or
        // text are skipped. The close lambdas share this same list, so removals made by one
        // banner's close are seen by the others.
        appBannersDispItems.clear()
        banners.forEach { banner ->
            if (banner.bannerSubject.isNullOrEmpty() || banner.bannerText.isNullOrEmpty()) {
                return@forEach
            }
            appBannersDispItems.add(
                AppBannerDisplayableItem(
                    title = banner.bannerSubject,
                    message = banner.bannerText,
                    onClose = {
                        if (appBannersDispItems.size == 1) {
                            // Closing the last remaining banner hides the carousel and its
                            // indicator but leaves that item in appBannersDispItems.
                            recycler.isVisible = false
                            v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).isVisible = false
                        } else {
                            // Items are matched by title, so when two banners share a subject,
                            // closing either removes the first of them.
                            val itemToRemove = appBannersDispItems.firstOrNull {
                                it.title == banner.bannerSubject
                            }
                            val removedIndex = appBannersDispItems.indexOf(itemToRemove)
                            itemToRemove?.let {
                                appBannersDispItems.remove(it)
                            }
                            // The index is taken before removal so the adapter is told which row
                            // disappeared; the indicator is then reattached to recount its pages.
                            bannerAdapter.notifyItemRemoved(removedIndex)

                            v.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
                                .apply {
                                    attachToRecyclerView(
                                        v.findViewById(R.id.appBannersRecycler),
                                        PagerSnapHelper()
                                    )
                                }
                        }
                        appBanners = appBanners - banner
                        onAppBannerClose.invoke(banner)
                        v.findViewById<CircleIndicator2>(R.id.appBannerIndicator).apply {
                            // Runs after every close: with three banners, closing one leaves two
                            // and the dots stay visible; closing another leaves one and they are
                            // hidden.
                            visibility = if (appBannersDispItems.size >= 2) View.VISIBLE else View.GONE
                        }
                    }
                )
            )
        }

        // The adapter receives the same mutable list object that the close handlers later shrink.
        bannerAdapter.updateItems(appBannersDispItems)

        v.findViewById<CircleIndicator2>(R.id.appBannerIndicator)
            .apply {
                attachToRecyclerView(
                    v.findViewById(R.id.appBannersRecycler),
                    PagerSnapHelper()
                )
                // Dots are shown only when at least two banners can be paged.
                visibility = if (appBannersDispItems.size >= 2) View.VISIBLE else View.GONE
            }
    }

    private fun setupPromotions(v: View) {
        // Clears callbacks still pending from an earlier bind first, so repeated binds do not
        // stack several auto-scroll loops on the shared handler.
        promotionsHandler.removeCallbacksAndMessages(null)
        val promotionsLayoutManager =
            v.findViewById<RecyclerView>(R.id.recyclerPromotions)?.layoutManager as? LinearLayoutManager
        // advances the promotions carousel by one page and reschedules itself
        val scrollingRunnable = object : Runnable {
            override fun run() {
                val layoutManager = promotionsLayoutManager ?: return
                if (promotions.isEmpty()) return
                // Wraps to the start. With 3 promotions and item 2 fully visible, the next
                // position is (2 + 1) % 3 = 0. When no item is fully visible, the layout manager
                // returns RecyclerView.NO_POSITION (−1), which makes the next position 0.
                val next = (layoutManager.findFirstCompletelyVisibleItemPosition() + 1) % promotions.size
                v.findViewById<RecyclerView>(R.id.recyclerPromotions)?.smoothScrollToPosition(next)
                // Each run schedules the next, so the carousel advances every 4 seconds until the
                // callbacks are removed.
                promotionsHandler.postDelayed(this, 4000L)
            }
        }
        v.findViewById<RecyclerView>(R.id.recyclerPromotions)?.apply {
            if (layoutManager == null) {
                layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            }
            // A new adapter is created on every bind and filled with the current promotions list.
            adapter = DelegateAdapter()
            (adapter as? DelegateAdapter)?.updateItems(promotions)

            if (onFlingListener == null) {
                PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerPromotions))
            }

            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // pause auto-scrolling while the user drags, resume once idle
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            // Dragging only cancels the pending advance; the SETTLING state leaves
                            // the schedule as it is, and reaching IDLE restarts the 4-second wait.
                            promotionsHandler.removeCallbacks(scrollingRunnable)
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            promotionsHandler.removeCallbacks(scrollingRunnable)
                            promotionsHandler.postDelayed(scrollingRunnable, 4000L)
                        }
                    }
                }
            )
        }

        // The first automatic advance comes 4 seconds after bind.
        promotionsHandler.postDelayed(
            scrollingRunnable,
            4000L
        )
        v.findViewById<CircleIndicator2>(R.id.recyclerPromotionsIndicator)
            .attachToRecyclerView(
                v.findViewById(R.id.recyclerPromotions),
                PagerSnapHelper()
            )
        // Indicator and carousel are made visible even when promotions is empty.
        v.findViewById<CircleIndicator2>(R.id.recyclerPromotionsIndicator)?.visibility = View.VISIBLE
        v.findViewById<RecyclerView>(R.id.recyclerPromotions)?.visibility = View.VISIBLE
    }

    // Initialized when the item is constructed, before any bind can use it, and tied to the main
    // looper, so the scroll runnable touches views on the UI thread.
    private val promotionsHandler = Handler(Looper.getMainLooper())
}
