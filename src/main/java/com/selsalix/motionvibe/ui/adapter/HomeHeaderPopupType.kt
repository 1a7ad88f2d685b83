package com.selsalix.motionvibe.ui.adapter

/** The badges the home header can award once a check-in goal is reached. */
enum class HomeHeaderPopupType {
    /**
     * Club150 and Club100 have badge screens of the same names.
     */
    Club150,
    Club100,
    TourDeForce
}
