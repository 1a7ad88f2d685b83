/*
 * A static screen that sets the toolbar title and shows the build's version name through a
 * formatted string resource.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

/**
 * The app's name and version. Opened from the account menu, which hides the bottom navigation.
 */
class AboutUsFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_about_us

    override val navigationSettings = NavigationSettings(null, R.drawable.ic_up_arrow, R.color.colorPrimary)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarTitle = getString(R.string.main_about)
        view.findViewById<TextView>(R.id.aboutUsVersion).text = getString(R.string.main_version, BuildConfig.VERSION_NAME)
    }

    /**
     * Shows the bottom navigation again on leaving, since it stays hidden while this screen is
     * open; the host must be MainActivity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as MainActivity).showBottomNavigation(true)
    }
}
