/*
 * A home-list row like the plain featured link, but inflated from the image-tile layout; bind sets
 * only the title text and the row's click listener, and diffing keys identity on the title and
 * content on title plus link.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A featured link drawn as a picture tile with its title over it.
 */
class FeaturedLinkImageDisplayableItem(
    val title: String,
    val link: String,
    private val onClicked: (String, String) -> Unit
) : DiffUtilDisplayableItem {
    /**
     * Two tiles with equal titles count as the same item when the list is diffed.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is FeaturedLinkImageDisplayableItem && other.title == title

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is FeaturedLinkImageDisplayableItem && other.title == title && other.link == link

    override fun getViewType(): ViewType = ViewType.FEATURED_LINK_IMAGE

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.featuredLinkImageTitle).text = title
        view.setOnClickListener { onClicked(title, link) }
    }
}
