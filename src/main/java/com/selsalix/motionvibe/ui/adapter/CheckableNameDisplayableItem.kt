/*
 * Shows one name as a radio button and keeps its checked state in the item itself, so a recycled
 * view can restore it when rebound. The callback fires only when the button becomes checked. Both
 * diff checks return false for any other item.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.RadioButton
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.WellbridgeName
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class CheckableNameDisplayableItem(
    val name: WellbridgeName,
    var isItemChecked: Boolean = false,
    val nameCheckedChangeListener: (WellbridgeName)-> Unit
) : DiffUtilDisplayableItem{
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun getViewType(): ViewType {
        return ViewType.CHECKABLE_CLUB
    }

    override fun bind(view: View) {
        with(view){
            findViewById<RadioButton>(R.id.checkableClubButton).text = name.name
            // Clearing the listener first stops the isChecked assignment below from firing a
            // listener left on a recycled view.
            findViewById<RadioButton>(R.id.checkableClubButton).setOnCheckedChangeListener(null)
            findViewById<RadioButton>(R.id.checkableClubButton).isChecked = isItemChecked
            findViewById<RadioButton>(R.id.checkableClubButton).setOnCheckedChangeListener { _, isChecked ->
                isItemChecked = isChecked
                // Unchecking only updates the flag; the callback is not told.
                if(isChecked){
                    nameCheckedChangeListener.invoke(name)
                }
            }
        }
    }
}
