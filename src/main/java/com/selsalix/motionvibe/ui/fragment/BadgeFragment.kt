/*
 * A full-screen badge message whose subclasses supply title and message as string resource IDs; it
 * has no navigation settings and closes itself by popping the parent back stack.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

/**
 * A badge the member has earned: its title, a message and a close button.
 */
abstract class BadgeFragment(private val title: Int, private val message: Int) : BaseFragment() {

    override val layoutId = R.layout.fragment_badge

    override val navigationSettings: NavigationSettings? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setText with an Int treats it as a string resource ID, so subclasses must pass R.string
        // values.
        view.findViewById<TextView>(R.id.badgeTitle).setText(title)
        view.findViewById<TextView>(R.id.badgeMessage).setText(message)
        view.findViewById<Button>(R.id.badgeClose).setOnClickListener { parentFragmentManager.popBackStack() }
    }
}
