/*
 * Binds a banner row for a DiffUtil-driven list. Rows are matched by title alone and redrawn when
 * the title or message changes.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A message from the club shown on the home header, with a button that closes it.
 */
class AppBannerDisplayableItem(
    val title: String,
    val message: String,
    private val onClose: () -> Unit
) : DiffUtilDisplayableItem {
    /**
     * Identity is the title alone, so a new message under the same title shows as a content change
     * of that row.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is AppBannerDisplayableItem && other.title == title

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is AppBannerDisplayableItem && other.title == title && other.message == message

    override fun getViewType(): ViewType = ViewType.APP_BANNER

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.appBannerTitle).text = title
        view.findViewById<TextView>(R.id.appBannerMessage).text = message
        // The listener is set on every bind, which replaces the one left by any earlier item that
        // used this view.
        view.findViewById<Button>(R.id.appBannerClose).setOnClickListener { onClose() }
    }
}
