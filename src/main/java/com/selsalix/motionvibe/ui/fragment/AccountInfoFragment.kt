/*
 * Fills the account screen from the user stored on the device and from the home club held in
 * observedPreferences, and opens the delete-account dialog from its button.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.showDialogFragment

/**
 * Shows the stored member's account details and leads to deleting the account.
 */
class AccountInfoFragment : BaseFragment() {

    companion object {
        /**
         * A getter, so each read builds a new fragment rather than returning a shared one.
         */
        val instance: AccountInfoFragment
            get() = AccountInfoFragment()
    }

    override val layoutId = R.layout.fragment_account_info

    override val navigationSettings: NavigationSettings =
        NavigationSettings(null, R.drawable.ic_up_arrow, R.color.black, R.color.black)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a stored user the personal fields keep their layout text, while the home club
        // line below is still set.
        User.get(requireContext())?.let { user ->
            requireView().findViewById<TextView>(R.id.accountInfoName).text = user.fullName
            requireView().findViewById<TextView>(R.id.accountInfoUsername).text = user.userName
            requireView().findViewById<TextView>(R.id.accountInfoEmail).text = user.email
            requireView().findViewById<TextView>(R.id.accountInfoPhone).text = user.phone
            requireView().findViewById<TextView>(R.id.accountInfoMemberId).text = user.memberId
        }
        // A null home club leaves this line empty.
        requireView().findViewById<TextView>(R.id.accountInfoHomeClub).text =
            observedPreferences.homeClub?.organizationName
        requireView().findViewById<Button>(R.id.accountInfoDelete).setOnClickListener {
            showDialogFragment(DeleteAccountFragment.getInstance())
        }
    }
}
