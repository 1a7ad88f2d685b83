/*
 * Loads the stored user's notifications into a list and shows a placeholder group when there are
 * none. The first load and each swipe-to-refresh both go through loadNotifications, which drives
 * the swipe spinner and hands results to showNotifications. On success, showNotifications stops
 * the spinner, swaps the adapter's list and toggles the empty state.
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
import com.selsalix.motionvibe.api.model.Notification
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.databinding.FragmentNotificationsBinding
import com.selsalix.motionvibe.utils.NavigationSettings
import io.reactivex.rxkotlin.addTo

/**
 * Notifications tab: the member's notifications, reloaded by a swipe.
 */
class NotificationsFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_notifications

    override val navigationSettings: NavigationSettings? = null

    private val adapter = NotificationsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentNotificationsBinding.bind(view)
        binding.notificationsFragmentRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.notificationsFragmentRecyclerView.adapter = adapter
        binding.refreshSwipe.setOnRefreshListener { loadNotifications(binding) }
        loadNotifications(binding)
    }

    /**
     * Without a stored user nothing is requested: an empty list is shown, which also makes the
     * no-notification group visible. Each call adds one subscription to the fragment's disposable.
     */
    private fun loadNotifications(binding: FragmentNotificationsBinding) {
        val user = User.get(requireContext())
        if (user == null) {
            showNotifications(binding, emptyList())
            return
        }
        binding.refreshSwipe.isRefreshing = true
        appService.getNotifications(user.appUserId).subscribe({
            showNotifications(binding, it)
        }, {
            binding.refreshSwipe.isRefreshing = false
            FirebaseCrashlytics.getInstance().recordException(it)
        }).addTo(disposable)
    }

    private fun showNotifications(binding: FragmentNotificationsBinding, notifications: List<Notification>) {
        binding.refreshSwipe.isRefreshing = false
        adapter.notifications = notifications
        adapter.notifyDataSetChanged()
        // Example: 0 notifications shows the group, while 3 notifications hide it and the list
        // shows the 3 items.
        binding.noNotificationGroup.visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Holds the list by reference, so callers must call notifyDataSetChanged after assigning it,
     * as showNotifications does.
     */
    private class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
        var notifications: List<Notification> = emptyList()

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

        override fun getItemCount(): Int = notifications.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val notification = notifications[position]
            with(holder.itemView) {
                findViewById<TextView>(R.id.notificationTitle).text = notification.title
                findViewById<TextView>(R.id.notificationMessage).text = notification.message
                findViewById<TextView>(R.id.notificationDate).text = notification.date
            }
        }
    }
}
