/*
 * DelegateAdapter uses each entry's ordinal as the RecyclerView view type and turns it back into
 * an entry through values(), so both directions read the same order and every entry must name an
 * inflatable layout.
 */
package com.selsalix.motionvibe.ui.adapter

import androidx.annotation.LayoutRes
import com.selsalix.motionvibe.R

/** The kinds of list rows, each with the layout it is drawn in. */
enum class ViewType(@LayoutRes val layoutId: Int) {
    CHECKABLE_CLUB(R.layout.item_checkable_club),
    CLUB_HOURS(R.layout.item_club_hours),
    HEADER(R.layout.item_header),
    SUB_NAV_ITEM(R.layout.item_sub_nav),
    HOME_HEADER(R.layout.item_home_header),
    ACCOUNT_LINK(R.layout.item_account_link),
    FEATURED_LINK(R.layout.item_featured_link),
    FEATURED_LINK_IMAGE(R.layout.item_featured_link_image),
    FIND_MORE_LOCATIONS(R.layout.item_find_more_locations),
    FOOTER(R.layout.item_footer),
    HOME_CLUB(R.layout.item_home_club),
    PROMOTION(R.layout.item_promotion),
    APP_BANNER(R.layout.item_app_banner)
}
