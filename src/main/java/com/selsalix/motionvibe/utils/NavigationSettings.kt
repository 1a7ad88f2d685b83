package com.selsalix.motionvibe.utils

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.selsalix.motionvibe.R

/**
 * How a fragment wants the toolbar and status bar drawn.
 * [dividerBackground] is the colour of the line under the toolbar, -1 for none.
 */
data class NavigationSettings(
    val showBackButton: Boolean? = null,
    @DrawableRes val toolbarBackImageResOverrideId: Int? = null,
    @ColorRes val toolbarColorRes: Int = R.color.colorPrimary,
    @ColorRes val statusBarColorRes: Int = R.color.colorPrimary,
    @ColorRes val dividerBackground: Int = -1,
    val contentInsetStartWithBack: Int? = null,
    val disableHomeResizingForAutoHide: Boolean = false
)
