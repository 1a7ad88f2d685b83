/*
 * One carousel page for a club promotion: bind loads the image URL into the image view and sets
 * the title and description texts. Identity is the title; image, description and link count as
 * content, so editing any of them rebinds the same page.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.loadUrl

/**
 * One page of the club's promotions carousel. A tap calls [onClicked].
 */
class PromotionDisplayableItem(
    val promotionImage: String,
    val promotionTitle: String,
    val promotionAbout: String,
    val promotionLink: String,
    private val onClicked: () -> Unit
) : DiffUtilDisplayableItem {
    /**
     * Two promotions with the same title count as one item when the carousel is diffed.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean =
        other is PromotionDisplayableItem && other.promotionTitle == promotionTitle

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean =
        other is PromotionDisplayableItem && other.promotionTitle == promotionTitle &&
            other.promotionImage == promotionImage && other.promotionAbout == promotionAbout &&
            other.promotionLink == promotionLink

    override fun getViewType(): ViewType = ViewType.PROMOTION

    override fun bind(view: View) {
        // Runs on every bind, so a recycled page is pointed at this promotion's image.
        view.findViewById<ImageView>(R.id.promotionImage).loadUrl(promotionImage)
        view.findViewById<TextView>(R.id.promotionTitle).text = promotionTitle
        view.findViewById<TextView>(R.id.promotionAbout).text = promotionAbout
        view.setOnClickListener { onClicked() }
    }
}
