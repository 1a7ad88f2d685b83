package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.RadioButton
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A club the member can pick as home club. Checking it reports the club; unchecking only updates
 * [isItemChecked].
 */
class CheckableClubDisplayableItem(
    val organization: Organization,
    var isItemChecked: Boolean = false,
    val clubCheckedChangeListener: (Organization) -> Unit
) : DiffUtilDisplayableItem {
    /**
     * Rows are matched by club id; the content check compares the whole Organization and the
     * checked flag.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is CheckableClubDisplayableItem && other.organization.organizationID == organization.organizationID

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is CheckableClubDisplayableItem && other.organization == organization && other.isItemChecked == isItemChecked

    override fun getViewType(): ViewType = ViewType.CHECKABLE_CLUB

    override fun bind(view: View) {
        with(view.findViewById<RadioButton>(R.id.checkableClubButton)) {
            text = organization.organizationName
            // Cleared first, so restoring a recycled row's state does not report the previous club.
            setOnCheckedChangeListener(null)
            isChecked = isItemChecked
            setOnCheckedChangeListener { _, isChecked ->
                isItemChecked = isChecked
                if (isChecked) {
                    clubCheckedChangeListener.invoke(organization)
                }
            }
        }
    }
}
