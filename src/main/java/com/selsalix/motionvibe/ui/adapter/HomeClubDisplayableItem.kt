/*
 * A single home-list row for the home club showing its name, a two-line address, today's hours and
 * an optional change button. The owner creates it with the button flag and callback, then assigns
 * homeClub and clubHours as they load; bind reads whatever is set at that moment. Every instance
 * counts as the same item, so a list holds one such row and new data only rebinds it.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.getCurrentDateTime
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The member's home club: name, address and today's hours, with a button to pick another club
 * when [showChangeFavoriteOrganization].
 */
class HomeClubDisplayableItem(
    private val showChangeFavoriteOrganization: Boolean,
    private val changeFavoriteOrganization: () -> Unit
) : DiffUtilDisplayableItem {
    var homeClub: Organization? = null
    var clubHours: List<ClubHours>? = null

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = other is HomeClubDisplayableItem

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is HomeClubDisplayableItem && other.homeClub == homeClub && other.clubHours == clubHours &&
            other.showChangeFavoriteOrganization == showChangeFavoriteOrganization

    override fun getViewType(): ViewType = ViewType.HOME_CLUB

    override fun bind(view: View) {
        val club = homeClub
        view.findViewById<TextView>(R.id.homeClubName).text = club?.organizationName
        view.findViewById<TextView>(R.id.homeClubAddress).text = club?.let {
            // Builds the second address line: city C, state S and zip Z give "C, S Z"; with state
            // and zip both null the blank middle part is dropped, leaving "C".
            val cityLine = listOfNotNull(it.city, listOfNotNull(it.state, it.zip).joinToString(" ").ifBlank { null })
                .joinToString(", ")
            listOfNotNull(it.address1, cityLine.ifBlank { null }).joinToString("\n")
        }

        // ClubHours.day holds the weekday's English name, e.g. "Monday".
        val today = SimpleDateFormat("EEEE", Locale.US).format(getCurrentDateTime())
        // No entry for today, or no hours list at all, leaves hours null and hides the label
        // below.
        val hours = clubHours?.firstOrNull { it.day.equals(today, ignoreCase = true) }?.hours
        view.findViewById<TextView>(R.id.homeClubTodaysHours).apply {
            isVisible = hours != null
            // Hours starting with ":00" mean the club is closed, as in ClubHoursDisplayableItem.
            text = context.getString(R.string.homeClub_todaysHours, if (hours?.startsWith(":00") == true) "Closed" else hours)
        }

        view.findViewById<Button>(R.id.homeClubChangeButton).apply {
            isVisible = showChangeFavoriteOrganization
            setOnClickListener { changeFavoriteOrganization() }
        }
    }
}
