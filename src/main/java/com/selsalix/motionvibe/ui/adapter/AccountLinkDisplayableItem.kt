package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A row of the account menu. A tap reports the title, the link and whether the app shows the page
 * itself ([isNative]) instead of the web page.
 */
class AccountLinkDisplayableItem(
    val title: String,
    val link: String,
    val isNative: Boolean,
    private val onClicked: (String, String, Boolean) -> Unit
) : DiffUtilDisplayableItem {
    /**
     * Rows are matched by title alone, so two links with the same title count as one item to the
     * diff.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is AccountLinkDisplayableItem && other.title == title

    /**
     * The click callback is not compared, so a new callback alone does not rebind the row.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is AccountLinkDisplayableItem && other.title == title && other.link == link && other.isNative == isNative

    override fun getViewType(): ViewType = ViewType.ACCOUNT_LINK

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.accountLinkTitle).text = title
        view.setOnClickListener { onClicked(title, link, isNative) }
    }
}
