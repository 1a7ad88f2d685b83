/*
 * A home-list row with a button that shows the title and reports title and link on tap, plus an
 * optional label above it. Identity is the title alone; link and hideTitle are content, so
 * changing either rebinds the existing row.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A button to the member's other clubs, with [title] also shown above it unless [hideTitle].
 */
class FindMoreLocationsDisplayableItem(
    val title: String,
    val link: String,
    private val hideTitle: Boolean = true,
    private val onClicked: (String, String) -> Unit
) : DiffUtilDisplayableItem {
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is FindMoreLocationsDisplayableItem && other.title == title

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is FindMoreLocationsDisplayableItem && other.title == title && other.link == link &&
            other.hideTitle == hideTitle

    override fun getViewType(): ViewType = ViewType.FIND_MORE_LOCATIONS

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.findMoreLocationsTitle).apply {
            text = title
            // With the default hideTitle of true the label is hidden and the title appears only on
            // the button.
            isVisible = !hideTitle
        }
        view.findViewById<Button>(R.id.findMoreLocationsButton).apply {
            text = title
            setOnClickListener { onClicked(title, link) }
        }
    }
}
