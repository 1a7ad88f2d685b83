/*
 * Maps a header popup type to its badge or tour fragment and shows it as a dialog from the given
 * HomeFragment. Because the class is a function type, an instance can be passed directly wherever
 * a HomeHeaderPopupType callback is expected.
 */
package com.selsalix.motionvibe.ui.fragment

import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.ui.adapter.HomeHeaderPopupType
import com.selsalix.motionvibe.utils.showDialogFragment

internal class PopupTypeDialogHandler(private val homeFragment: HomeFragment) : (HomeHeaderPopupType) -> Unit {
    override fun invoke(popupType: HomeHeaderPopupType) {
        // The when has no else branch, so each new popup type needs its own case here.
        val fragment: BaseFragment = when (popupType) {
            HomeHeaderPopupType.Club150 -> {
                Club150BadgeFragment()
            }
            HomeHeaderPopupType.Club100 -> {
                Club100BadgeFragment()
            }
            HomeHeaderPopupType.TourDeForce -> {
                TourDeForceFragment()
            }
        }
        homeFragment.showDialogFragment(fragment)
    }
}
