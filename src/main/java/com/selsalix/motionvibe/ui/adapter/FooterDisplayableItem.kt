package com.selsalix.motionvibe.ui.adapter

import android.view.View
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * The closing row of the home list; its text comes from the layout.
 */
class FooterDisplayableItem : DiffUtilDisplayableItem {
    /**
     * Any two footers match, so a list holding several would treat them as one row.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = other is FooterDisplayableItem

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = other is FooterDisplayableItem

    override fun getViewType(): ViewType = ViewType.FOOTER

    override fun bind(view: View) {}
}
