/*
 * Fills the profile screen from the stored user and the cached home club, and titles the toolbar
 * with the profile string.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.utils.NavigationSettings

/**
 * The stored member's profile, opened from the home header.
 */
class ProfileFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_profile

    override val navigationSettings = NavigationSettings(null, R.drawable.ic_up_arrow, R.color.colorPrimary)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarTitle = getString(R.string.main_profile)
        // With no stored user, the name, username and email keep whatever the layout sets.
        User.get(requireContext())?.let { user ->
            view.findViewById<TextView>(R.id.profileName).text = "${user.firstName} ${user.lastName}"
            view.findViewById<TextView>(R.id.profileUsername).text = user.userName
            view.findViewById<TextView>(R.id.profileEmail).text = user.email
        }
        // Read from the cached preferences, independently of the user; with no home club the text
        // is set to null, which shows as empty.
        view.findViewById<TextView>(R.id.profileHomeClub).text = observedPreferences.homeClub?.organizationName
    }
}
