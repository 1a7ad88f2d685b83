/*
 * Pages of a check-in sheet, one per member schedule, each listing that member's classes with
 * check-in, unregister and promo actions plus a field to edit the member ID. Every action leaves
 * through a constructor callback; the adapter changes no data itself. The current member and
 * check-in card decide which row reads as checked in, and the two setters only store them, so
 * bound pages keep their old state until the caller notifies a change.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FamilyMember
import com.selsalix.motionvibe.api.model.MemberSchedule
import com.selsalix.motionvibe.api.model.ScheduleItem

/**
 * Pages of the check-in sheet, one per member. The list is the caller's own, which it changes and
 * then notifies.
 */
class CheckInMemberAdapter(
    private val membersSchedule: MutableList<MemberSchedule>,
    private var currentFamilyMember: FamilyMember?,
    private var currentCheckInCard: String?,
    private val onUnregister: (FamilyMember, ScheduleItem) -> Unit,
    private val onPromo: (url: String, title: String) -> Unit,
    private val onCheckIn: (FamilyMember, ScheduleItem) -> Unit,
    private val onUpdateMemberId: (FamilyMember, String) -> Unit
) : RecyclerView.Adapter<CheckInMemberAdapter.MemberViewHolder>() {

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setCurrentMember(member: FamilyMember?) {
        currentFamilyMember = member
    }

    fun setCurrentCheckInCard(checkInCard: String?) {
        currentCheckInCard = checkInCard
    }

    override fun getItemCount(): Int = membersSchedule.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder =
        MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_checkin_member, parent, false))

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val memberSchedule = membersSchedule[position]
        val member = memberSchedule.familyMember
        with(holder.itemView) {
            findViewById<TextView>(R.id.checkinMemberName).text = "${member.firstName} ${member.lastName}"
            val memberIdField = findViewById<EditText>(R.id.checkinMemberId)
            memberIdField.setText(member.memberId)
            // The field's text is read when Save is tapped, so it sends what the user typed, not
            // the bound member ID.
            findViewById<Button>(R.id.checkinMemberIdSave).setOnClickListener {
                onUpdateMemberId(member, memberIdField.text.toString())
            }
            findViewById<TextView>(R.id.checkinMemberNoItems).visibility =
                if (memberSchedule.scheduleItems.isEmpty()) View.VISIBLE else View.GONE
            val itemsLayout = findViewById<LinearLayout>(R.id.checkinMemberItems)
            // A recycled page still holds the rows of the member it showed before, so they are
            // cleared before this member's rows are added.
            itemsLayout.removeAllViews()
            memberSchedule.scheduleItems.forEach { item ->
                itemsLayout.addView(createItemRow(itemsLayout, member, item))
            }
        }
    }

    private fun createItemRow(parent: ViewGroup, member: FamilyMember, item: ScheduleItem): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_checkin_schedule, parent, false).apply {
            findViewById<TextView>(R.id.checkinItemClassName).text = item.className
            findViewById<TextView>(R.id.checkinItemTime).text = item.startTime
            // The card just checked in is the one of the member whose page was rebuilt last.
            val checkedIn = item.isCheckedIn || (item.scheduleID != null && item.scheduleID == currentCheckInCard &&
                    member.appUserId == currentFamilyMember?.appUserId)
            with(findViewById<Button>(R.id.checkinItemCheckIn)) {
                isEnabled = !checkedIn
                setText(if (checkedIn) R.string.checkin_checked_in else R.string.checkin_check_in)
                // The listener is set even when the button is disabled; a disabled button delivers
                // no clicks.
                setOnClickListener { onCheckIn(member, item) }
            }
            findViewById<Button>(R.id.checkinItemUnregister).setOnClickListener { onUnregister(member, item) }
            with(findViewById<TextView>(R.id.checkinItemPromo)) {
                val link = item.promoLink
                // A null or blank link hides the promo line, so its click only runs with a visible
                // link. The shown text falls back to the link; the callback's title falls back to
                // the class name, then to an empty string.
                visibility = if (link.isNullOrBlank()) View.GONE else View.VISIBLE
                text = item.promoTitle ?: link
                setOnClickListener { if (link != null) onPromo(link, item.promoTitle ?: item.className ?: "") }
            }
        }
}
