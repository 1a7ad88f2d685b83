package com.selsalix.motionvibe.ui.adapter

/** The two tabs of the home header: the club's departments and the Vibe page. */
enum class SubNavTab {
    CLUB_MENU,
    VIBE
}
