/*
 * Fills a club-hours row from one ClubHours value: the main hours text, an optional secondary line
 * and a flavor-dependent label. Every text is tinted with the one colour resource. Any two hours
 * items count as the same item, and their content matches when their hours are equal.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class ClubHoursDisplayableItem(
    val hours: ClubHours,
    @ColorRes
    val textColor : Int = android.R.color.black
) : DiffUtilDisplayableItem {
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = other is ClubHoursDisplayableItem

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = other is ClubHoursDisplayableItem && other.hours == hours

    override fun getViewType(): ViewType = ViewType.CLUB_HOURS

    override fun bind(view: View) {
        fullBindView(view)
    }

    private fun fullBindView(view: View) {
        // Hours starting with ":00", such as ":00 - :00", show "Closed"; null hours leave the text
        // null.
        view.findViewById<TextView>(R.id.homeClubHours).text = if (hours.hours?.startsWith(":00") == true) "Closed" else hours.hours
        // A null, empty or whitespace-only secondary line hides the view.
        view.findViewById<TextView>(R.id.homeClubHoursSecondary).visibility = if (hours.hoursSecondary.isNullOrBlank()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.homeClubHoursSecondary).text = hours.hoursSecondary
        // For these four flavors the label is hidden; any other flavor shows hoursName.
        when(Flavor.flavor){
            Flavor.onelifegoogle, Flavor.crossroadfitness, Flavor.ymcaoldcolony, Flavor.ymcaaustin -> view.findViewById<TextView>(R.id.homeClubHoursLabel).visibility = View.GONE
            else -> view.findViewById<TextView>(R.id.homeClubHoursLabel).text = hours.hoursName
        }
        // textColor is a resource id, resolved against the view's context; it defaults to black.
        val color = ContextCompat.getColor(view.context,textColor)
        with(view) {
            findViewById<TextView>(R.id.homeClubHours).setTextColor(color)
            findViewById<TextView>(R.id.homeClubHoursSecondary).setTextColor(color)
            findViewById<TextView>(R.id.homeClubHoursLabel).setTextColor(color)
        }
    }
}
