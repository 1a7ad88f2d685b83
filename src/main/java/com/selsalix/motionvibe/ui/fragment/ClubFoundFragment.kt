/*
 * Names the club the member is at and offers to check in. The organization travels in the
 * arguments as JSON, is decoded once on first use and its name fills the title; check-in hands off
 * to MainActivity before the screen closes.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.utils.NavigationSettings

/**
 * Shown when the member is at a club: names the club and opens the check-in sheet.
 */
class ClubFoundFragment : BaseFragment() {

    companion object {
        private const val KEY_ORGANIZATION = "organization"

        fun getInstance(organization: Organization) = ClubFoundFragment().apply {
            arguments = Bundle().also {
                it.putString(KEY_ORGANIZATION, Gson().toJson(organization))
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_club_found

    override val navigationSettings: NavigationSettings? = null

    /**
     * Missing arguments give a null string, which Gson decodes to null, so the name then stays
     * empty.
     */
    private val organization: Organization? by lazy {
        Gson().fromJson(arguments?.getString(KEY_ORGANIZATION), Organization::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.clubFoundName).text = organization?.organizationName
        view.findViewById<Button>(R.id.clubFoundCheckIn).setOnClickListener {
            (requireActivity() as MainActivity).setupCheckinItems()
            (requireActivity() as MainActivity).onCheckinClicked()
            // Runs after both MainActivity calls, so the check-in sheet is requested before this
            // screen leaves the back stack.
            parentFragmentManager.popBackStack()
        }
        view.findViewById<Button>(R.id.clubFoundClose).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }
}
