/*
 * Final sign-up step. It loads the user's organizations and, when there are several, lists them as
 * checkable clubs, and checking one enables the sign-up button. The update then sends the new
 * username, password and chosen club id. On a reply containing "Success" it saves the user and
 * opens MainActivity; otherwise it shows the last reply as a toast. With one or no organization
 * the update runs at once with no club, and all Rx subscriptions are added to the base fragment's
 * disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.CheckableClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.logError
import io.reactivex.rxkotlin.addTo

class SignUp3Fragment : BaseFragment() {

    override val navigationSettings = null

    override val layoutId = R.layout.fragment_sign_up_3

    private val adapter = DelegateAdapter()

    private lateinit var user: User
    private lateinit var newUsername: String
    private lateinit var newPassword: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All three arguments are required, and the !! calls fail if the fragment was not made
        // through getInstance.
        user = Gson().fromJson(arguments!!.getString(KEY_USER), User::class.java)
        newUsername = arguments!!.getString(KEY_USERNAME)!!
        newPassword = arguments!!.getString(KEY_PASSWORD)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button stays disabled until onOrganizationChecked enables it, so no update can be
        // sent with several clubs before one is picked.
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.signUpRecycler).layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<RecyclerView>(R.id.signUpRecycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so coming back to the fragment fetches the organizations
        // again. With one or no organization, that also sends the update again.
        user.getOrganizations(appService)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({ organizations ->
                // A choice of club is only offered when there is more than one
                if (organizations.size > 1) {
                    logError("add items")
                    // For example, three organizations give three items, and each one reports its
                    // selection to onOrganizationChecked.
                    adapter.updateItems(organizations.map {
                        CheckableClubDisplayableItem(
                            organization = it,
                            clubCheckedChangeListener = this::onOrganizationChecked
                        )
                    })
                } else {
                    logError("update user")
                    updateUser(null)
                }
            }, {FirebaseCrashlytics.getInstance().recordException(it)}).addTo(disposable)
    }

    /**
     * Each call replaces the button's click listener, so a tap always sends the most recently
     * checked club.
     */
    private fun onOrganizationChecked(organization: Organization) {
        requireView().findViewById<Button>(R.id.signUpButton).isEnabled = true
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            updateUser(organization)
        }
        // Uncheck every other club so only one stays selected
        adapter.map { it as CheckableClubDisplayableItem }.forEachIndexed { index, displayableItem ->
            if (displayableItem.organization != organization) {
                // Only rows that were checked are redrawn, so rows that were already unchecked
                // cause no rebind.
                val isChecked = displayableItem.isItemChecked
                displayableItem.isItemChecked = false
                if (isChecked) {
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * A null organization means no club was chosen, and it is sent as home club id 0.
     */
    private fun updateUser(organization: Organization?) {
        logError("user.updateInfo")
        // The catch only covers exceptions thrown while building the request. Errors emitted by
        // the request go to the error callback, which records them in Crashlytics.
        try {
            user.updateInfo(
                appService,
                newUserName = newUsername,
                newPassword = newPassword,
                newHomeClubId = organization?.organizationID ?: 0
                )
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    logError("response")
                    logError(it)
                    // Any entry whose value contains "Success" counts as success. The user is
                    // saved before MainActivity starts, and then the current activity is finished.
                    if (it.any{id -> id.value.contains("Success")}) {
                        user.save(requireContext())
                        startActivity(Intent(context, MainActivity::class.java))
                        requireActivity().finish()
                    } else {
                        // Without a success entry, the value of the last entry in the reply is
                        // shown as a short toast.
                        showMessage(it.last())
                    }

                }, {
                    it.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    private fun showMessage(it: IdValueResponse) {
        Toast.makeText(context, it.value, Toast.LENGTH_SHORT).show()
    }

    companion object {

        val KEY_USER = "user"
        val KEY_USERNAME = "username"
        val KEY_PASSWORD = "password"

        /**
         * Stores the user as Gson JSON, plus the plain username and password strings, under the
         * three keys that onCreate reads.
         */
        fun getInstance(user: User, newUsername: String, newPassword: String): SignUp3Fragment {
            return SignUp3Fragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_USER, Gson().toJson(user))
                    putString(KEY_USERNAME, newUsername)
                    putString(KEY_PASSWORD, newPassword)

                }
            }
        }

    }

}
