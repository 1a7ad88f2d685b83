/*
 * Lists the clubs of the signed-in member's network and opens a club's details on tap. When the
 * view is created, the recycler gets a vertical list and the fragment's adapter. The user's
 * organizations are then fetched as clubs, with the host activity's progress indicator shown
 * during the fetch, and the result replaces the adapter's list in one go. A tapped club's
 * organizationID goes to LocationInfoFragment, which is shown over the activity's content.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import io.reactivex.rxkotlin.addTo

/**
 * The network's clubs; tapping one opens its club information.
 */
class MoreLocationsFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_more_locations

    override val navigationSettings: NavigationSettings? =
        NavigationSettings(null, R.drawable.ic_up_arrow, R.color.colorPrimary)

    /**
     * Created with the fragment, not the view, so a recreated view reuses the same adapter and its
     * last list.
     */
    private val adapter = ClubsAdapter { showDialogFragment(LocationInfoFragment.getInstance(it.organizationID)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.moreLocationsRecyclerView).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // With no stored user, the whole chain is skipped and the list stays empty. The host
        // activity must implement ProgressInterface or the cast throws. On error, the old list is
        // kept and the exception goes to Crashlytics.
        User.get(requireContext())?.getOrganizationsAsClubs(appService)
            ?.attachProgressInterface(activity as ProgressInterface)
            ?.subscribe({
                adapter.clubs = it
                adapter.notifyDataSetChanged()
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
            })?.addTo(disposable)
    }

    private class ClubsAdapter(private val onClicked: (ClubDetailed) -> Unit) : RecyclerView.Adapter<ClubsAdapter.ViewHolder>() {
        var clubs: List<ClubDetailed> = emptyList()

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun getItemCount(): Int = clubs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_more_location, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val club = clubs[position]
            with(holder.itemView) {
                findViewById<TextView>(R.id.moreLocationName).text = club.organizationName
                // Example: address1 "1 Main St", city "Springfield", state "IL" and zip null give
                // "1 Main St, Springfield, IL"; null or blank parts are dropped before joining.
                findViewById<TextView>(R.id.moreLocationAddress).text =
                    listOf(club.address1, club.city, listOfNotNull(club.state, club.zip).joinToString(" "))
                        .filterNot { it.isNullOrBlank() }
                        .joinToString(", ")
                setOnClickListener { onClicked(club) }
            }
        }
    }
}
