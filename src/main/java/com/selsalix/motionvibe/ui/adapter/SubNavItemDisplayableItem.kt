/*
 * Binds one department tile in a sub-navigation list by adjusting the row view's layout per build
 * flavor, setting its title, loading its image and choosing a link that a click passes to
 * onLinkClicked. bind does all the work in a fixed order: flavor layout, optional width expansion,
 * title, image, then link. Later steps can overwrite earlier ones, such as the title text or the
 * image scale type. getDepartmentLink and loadImage are private helpers that only bind calls. Both
 * diff checks always report a difference, so no two items are ever matched as equal.
 */
package com.selsalix.motionvibe.ui.adapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.loadDrawable
import com.selsalix.motionvibe.utils.loadUrl
import com.selsalix.motionvibe.utils.loadUrlCrop
import com.selsalix.motionvibe.utils.setupMargin

/**
 * favoriteOrganizationID and appUserId are passed into every Links builder call made here, and
 * expandItem stretches the row to nearly the full display width.
 */
class SubNavItemDisplayableItem(
    private val departmentImage: DepartmentImage,
    private val favoriteOrganizationID: Int,
    private val index: Int,
    private val expandItem: Boolean,
    private val appUserId: Int,
    private val onLinkClicked: (title: String, url: String, departmentID: Int?) -> Unit,
) : DiffUtilDisplayableItem {

    override fun getViewType() = ViewType.SUB_NAV_ITEM

    override fun bind(view: View) {
        // First pass: flavor-specific visibility, scale type, margins, height and padding. For one
        // flavor, the second pass below replaces the scale type set here.
        when (Flavor.flavor) {
            Flavor.shgoogle, Flavor.johnreed -> {
                view.findViewById<TextView>(R.id.subNavItemTitle).visibility = View.GONE
                view.findViewById<TextView>(R.id.subNavItemTitleOneLife).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility = View.GONE
                // When departmentName is null, only the visibility changes above run, so the
                // alternate title keeps whatever text the view already held.
                if (departmentImage.departmentName != null) {
                    view.findViewById<TextView>(R.id.subNavItemTitleOneLife).text =
                        departmentImage.departmentName
                    // The subtitle, hidden above, shows only for a tile whose name has the
                    // matched text.
                    if (departmentImage.departmentName.contains(view.context.getString(R.string.subNavItem_title))) {
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).text =
                            view.context.getString(R.string.subNavItem_onDemandTile_subtitle)
                    }
                }
            }
            Flavor.onelifegoogle -> {
                view.findViewById<TextView>(R.id.subNavItemTitle).visibility = View.GONE
                view.findViewById<TextView>(R.id.subNavItemTitleOneLife).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility = View.GONE
                if (departmentImage.departmentName != null) {
                    view.findViewById<TextView>(R.id.subNavItemTitleOneLife).text =
                        departmentImage.departmentName
                    if (departmentImage.departmentName.contains(view.context.getString(R.string.subNavItem_title))) {
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).visibility =
                            View.VISIBLE
                        view.findViewById<TextView>(R.id.subNavItemSubtitle).text =
                            view.context.getString(R.string.subNavItem_onDemandTile_subtitle)
                    }
                }
                // Top and bottom margins of 1.px each and no side margins, paired with a fixed
                // 140.px height.
                view.setupMargin(
                    0,
                    1.px.toInt(),
                    0,
                    1.px.toInt()
                )
                // Assigning layoutParams back to the view, rather than only editing the object,
                // makes the view request a new layout with the changed height.
                view.layoutParams = view.layoutParams.also {
                    it.height = 140.px.toInt()
                }
            }
            Flavor.ymcaoldcolony, Flavor.dynamicdimensions -> {
                view.findViewById<ImageView>(R.id.subNavItemImage).scaleType =
                    ImageView.ScaleType.FIT_CENTER
            }
            Flavor.cambridgegroup -> {
                view.findViewById<View>(R.id.subNavItemOverlay).visibility =
                    View.GONE
            }
            // These flavors edit the height on the existing params object and move the main title
            // in with left and bottom padding.
            Flavor.ymcaaustin, Flavor.ymcafoothills, Flavor.ymcaboston -> {
                view.layoutParams.height = 120.px.toInt()
                view.setupMargin(
                    0,
                    1.px.toInt(),
                    0,
                    1.px.toInt()
                )
                view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(
                    16.px.toInt(),
                    0,
                    0,
                    16.px.toInt()
                )
            }
            else -> {}
        }
        // The cast to Activity requires the view's context to be an Activity, and the cast to
        // RecyclerView.LayoutParams requires the view to carry RecyclerView params; either cast
        // throws otherwise. Example: on a 1080-pixel-wide display where 2.px is 6 pixels, the row
        // becomes 1074 pixels wide.
        if (expandItem) {
            val displayMetrics = DisplayMetrics()
            (view.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            (view.layoutParams as RecyclerView.LayoutParams).width =
                displayMetrics.widthPixels - 2.px.toInt()
            // The width is changed in place on the params object, so a layout pass is requested
            // explicitly.
            view.requestLayout()
        }

        // The main title text is set here for every flavor, after the first pass, including
        // flavors that hid that view above.
        if (Flavor.flavor == Flavor.crossroadfitness) {
            view.setupMargin(
                0,
                1.px.toInt(),
                0,
                1.px.toInt()
            )
            view.layoutParams = view.layoutParams.also {
                it.height = 140.px.toInt()
            }
            // Only the first space becomes a line break, e.g. "Group Fitness Studio" shows "Group"
            // above "Fitness Studio". A null name sets the title to null.
            view.findViewById<TextView>(R.id.subNavItemTitle).text =
                departmentImage.departmentName?.replaceFirst(" ", "\n")
            view.findViewById<TextView>(R.id.subNavItemTitle).setPadding(
                16.px.toInt(),
                0,
                0,
                32.px.toInt()
            )
        } else {
            view.findViewById<TextView>(R.id.subNavItemTitle).text =
                departmentImage.departmentName
        }

        // Second pass chooses how the image is loaded. The CENTER_CROP set here replaces the
        // FIT_CENTER set for the same flavor in the first pass.
        when (Flavor.flavor) {
            Flavor.ymcaoldcolony -> {
                view.findViewById<ImageView>(R.id.subNavItemImage).scaleType =
                    ImageView.ScaleType.CENTER_CROP
                loadImage(view, departmentImage.imageURL)
            }
            Flavor.mayfair -> {
                // Department 100 shows a bundled drawable with the banner flag instead of its URL,
                // and every other department loads its URL with FIT_CENTER.
                if (departmentImage.departmentID == 100) {
                    view.findViewById<ImageView>(R.id.subNavItemImage).scaleType =
                        ImageView.ScaleType.CENTER_CROP
                    loadImage(view, drawable = R.drawable.mayfair_virtual, hasBanner = true)
                } else {
                    view.findViewById<ImageView>(R.id.subNavItemImage).scaleType =
                        ImageView.ScaleType.FIT_CENTER
                    loadImage(view, departmentImage.imageURL)
                }
            }
            Flavor.fitnessformula -> {
                // Tiles with a departmentID load through loadUrlCrop with 1f. Tiles without one go
                // through loadImage, which can fall back to the bundled drawable.
                if (departmentImage.departmentID != null) {
                    view.findViewById<ImageView>(R.id.subNavItemImage).loadUrlCrop(
                        departmentImage.imageURL,
                        1f
                    )
                } else {
                    loadImage(view, departmentImage.imageURL)
                }
            }
            else -> {
                loadImage(view, departmentImage.imageURL)
            }
        }

        // link is typed Any? because branches yield String?, an empty string or Unit. Only null
        // removes the click listener, so "" and Unit still make the tile clickable, with
        // link.toString() passed as the url.
        val link: Any? = when (BuildConfig.NETWORK_ID) {
            89 -> {
                // Names are matched exactly, including the embedded newline in two-line names. An
                // unmatched name yields "" rather than null, so the tile stays clickable.
                when (departmentImage.departmentName) {
                    "All Classes" -> {
                        Links.departmentOneLife(0, favoriteOrganizationID, appUserId)
                    }
                    "Group Studio" -> {
                        Links.departmentOneLife(1, favoriteOrganizationID, appUserId)
                    }
                    "Mind + Body" -> {
                        Links.departmentOneLife(2, favoriteOrganizationID, appUserId)
                    }
                    "Cycle" -> {
                        Links.departmentOneLife(3, favoriteOrganizationID, appUserId)
                    }
                    "Zone 4" -> {
                        Links.departmentOneLife(5, favoriteOrganizationID, appUserId)
                    }
                    "Onelife\nAnywhere" -> {
                        departmentImage.departmentLink
                    }
                    "Tennis &\nRacquet" -> {
                        Links.departmentOneLife(8, favoriteOrganizationID, appUserId)
                    }
                    "Personal\nTraining" -> {
                        Links.departmentOneLife(7, favoriteOrganizationID, appUserId)
                    }
                    "Aquatics" -> {
                        Links.departmentOneLife(6, favoriteOrganizationID, appUserId)
                    }
                    else -> {
                        ""
                    }
                }
            }
            // Two network ids share one name-to-index table. Any other name yields "".
            999, 2317 -> {
                when (departmentImage.departmentName) {
                    "Group Fitness" -> {
                        Links.departmentYMCAAustin(1, favoriteOrganizationID, appUserId)
                    }
                    "Gymnasium" -> {
                        Links.departmentYMCAAustin(2, favoriteOrganizationID, appUserId)
                    }
                    "Hot tub/Sauna" -> {
                        Links.departmentYMCAAustin(3, favoriteOrganizationID, appUserId)
                    }
                    "YMCA live" -> {
                        Links.departmentYMCAAustin(4, favoriteOrganizationID, appUserId)
                    }
                    "Recreational Swim" -> {
                        Links.departmentYMCAAustin(5, favoriteOrganizationID, appUserId)
                    }
                    else -> {
                        ""
                    }
                }
            }
            1160 -> {
                // The tile with this exact name gets a dedicated link. Every other tile resolves
                // an id in the same order getDepartmentLink uses.
                if (departmentImage.departmentName == "Our Fitness Pros") {
                    Links.vibeWithPros(appUserId, favoriteOrganizationID)
                } else {
                    // Falls back from departmentID to networkScheduleID to networkCategoryID. The
                    // result is null only when all three are null, which leaves the tile without a
                    // click listener.
                    val depId = departmentImage.departmentID
                        ?: departmentImage.networkScheduleID
                        ?: departmentImage.networkCategoryID
                    if (depId != null) {
                        Links.department(depId, favoriteOrganizationID, appUserId)
                    } else {
                        null
                    }
                }
            }
            1078 -> {
                Unit
            }
            // Same name table as network 89 plus a "Boxing" entry, with the entries listed in
            // index order.
            159 -> {
                when (departmentImage.departmentName) {
                    "All Classes" -> {
                        Links.departmentOneLife(0, favoriteOrganizationID, appUserId)
                    }
                    "Group Studio" -> {
                        Links.departmentOneLife(1, favoriteOrganizationID, appUserId)
                    }
                    "Mind + Body" -> {
                        Links.departmentOneLife(2, favoriteOrganizationID, appUserId)
                    }
                    "Cycle" -> {
                        Links.departmentOneLife(3, favoriteOrganizationID, appUserId)
                    }
                    "Boxing" -> {
                        Links.departmentOneLife(4, favoriteOrganizationID, appUserId)
                    }
                    "Zone 4" -> {
                        Links.departmentOneLife(5, favoriteOrganizationID, appUserId)
                    }
                    "Aquatics" -> {
                        Links.departmentOneLife(6, favoriteOrganizationID, appUserId)
                    }
                    "Personal\nTraining" -> {
                        Links.departmentOneLife(7, favoriteOrganizationID, appUserId)
                    }
                    "Tennis &\nRacquet" -> {
                        Links.departmentOneLife(8, favoriteOrganizationID, appUserId)
                    }
                    "Onelife\nAnywhere" -> {
                        departmentImage.departmentLink
                    }
                    else -> {
                        ""
                    }
                }
            }
            879 -> {
                val depId = departmentImage.departmentID
                // Department 99 gets the program link. Every other tile, including one with no
                // departmentID, goes through getDepartmentLink.
                if (depId != null && depId == 99) {
                    Links.programSsh(appUserId)
                } else {
                    getDepartmentLink()
                }
            }
            else -> {
                getDepartmentLink()
            }
        }

        // Clearing the listener matters because the same view may still carry a listener from an
        // earlier bind.
        if (link == null) {
            view.setOnClickListener(null)
        } else {
            view.setOnClickListener {
                // Newlines in the name become spaces, so "Personal\nTraining" reaches the callback
                // as "Personal Training". A null name becomes an empty string.
                onLinkClicked(
                    departmentImage.departmentName?.replace("\n", " ") ?: "",
                    link.toString(),
                    departmentImage.departmentID
                )
            }
        }
    }

    /**
     * Takes the first non-null of the three ids. The network-specific rules apply only when
     * departmentID itself is set, so a tile known only by schedule or category id always gets the
     * generic Links.department link. Example: on network 116 with departmentID 4, the tennis
     * variant is built. With departmentID null and networkScheduleID 4, dept is still 4, but
     * hasDepartmentId is false, so the generic case runs. Returns null when all three ids are
     * null.
     */
    private fun getDepartmentLink(): String? {
        val dept =
            departmentImage.departmentID
                ?: departmentImage.networkScheduleID
                ?: departmentImage.networkCategoryID

        val hasDepartmentId = departmentImage.departmentID != null

        // Branches are tried top to bottom, so the network rules must stay above the generic dept
        // != null case or it would shadow them.
        return when {
            BuildConfig.NETWORK_ID == 116 && dept == 4 && hasDepartmentId -> {
                Links.department(dept, favoriteOrganizationID, appUserId, "mobiletennis")
            }
            BuildConfig.NETWORK_ID == 116 && dept == 5 && hasDepartmentId -> {
                Links.department(dept, favoriteOrganizationID, appUserId, "MobileSquash")
            }
            // For this network, any tile with a departmentID uses the Ontario builder, whose
            // argument order differs from Links.department.
            BuildConfig.NETWORK_ID == 655 && dept != null && hasDepartmentId -> {
                Links.departmentOntario(dept, appUserId, favoriteOrganizationID)
            }
            BuildConfig.NETWORK_ID == 78 && dept == 23 && hasDepartmentId -> {
                Links.contactMemberService()
            }
            dept != null -> {
                Links.department(dept, favoriteOrganizationID, appUserId)
            }
            else -> {
                null
            }
        }
    }

    /**
     * An explicit drawable wins over everything else. With no drawable and no URL, the method
     * falls back to departmentImage.imageDrawable, and the !! throws if that is also null.
     */
    private fun loadImage(
        view: View,
        imageUrl: String? = null,
        drawable: Int? = null,
        hasBanner: Boolean = false
    ) {
        when {
            drawable != null -> {
                view.findViewById<ImageView>(R.id.subNavItemImage).loadDrawable(drawable, hasBanner)
            }
            imageUrl == null -> {
                view.findViewById<ImageView>(R.id.subNavItemImage).loadDrawable(
                    departmentImage.imageDrawable!!
                )
            }
            else -> {
                // An overlay is requested only for one flavor, and never for the tile named "Our
                // Fitness Pros".
                val hasOverlay = Flavor.flavor == Flavor.cambridgegroup && departmentImage.departmentName != "Our Fitness Pros"
                view.findViewById<ImageView>(R.id.subNavItemImage).loadUrl(
                    imageUrl,
                    hasOverlay = hasOverlay
                )
            }
        }
    }

    /**
     * Both checks always return false, so no two items are ever reported as the same item or the
     * same content.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

}
