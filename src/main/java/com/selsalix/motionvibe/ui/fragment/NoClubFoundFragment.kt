/*
 * Offers a way out when no club was found. The check-in button asks MainActivity to start check-in
 * and then pops the back stack, while close only pops it. The host must be MainActivity, or the
 * check-in click throws a ClassCastException.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

/**
 * Shown when no club is near: the member can still open the check-in card.
 */
class NoClubFoundFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_no_club_found

    override val navigationSettings: NavigationSettings? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.noClubFoundCheckIn).setOnClickListener {
            (requireActivity() as MainActivity).onCheckinClicked()
            parentFragmentManager.popBackStack()
        }
        view.findViewById<Button>(R.id.noClubFoundClose).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }
}
