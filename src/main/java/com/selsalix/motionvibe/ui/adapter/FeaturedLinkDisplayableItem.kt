/*
 * A home-list row whose bind fills one title view and puts a click listener on the whole row.
 * DelegateAdapter diffs it by title for identity and by title plus link for content, so a changed
 * link rebinds the same row rather than replacing it.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A featured link on the home screen. A tap reports the title and the current [link].
 */
class FeaturedLinkDisplayableItem(
    val title: String,
    var link: String,
    private val onClicked: (String, String) -> Unit
) : DiffUtilDisplayableItem {
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is FeaturedLinkDisplayableItem && other.title == title

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is FeaturedLinkDisplayableItem && other.title == title && other.link == link

    override fun getViewType(): ViewType = ViewType.FEATURED_LINK

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.featuredLinkTitle).text = title
        view.setOnClickListener { onClicked(title, link) }
    }
}
