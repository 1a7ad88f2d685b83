/*
 * Parses one GetPromotions row: image, title, text and link, each possibly null.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class Promotion(
    @SerializedName("PromotionImage") val promotionImage: String?,
    @SerializedName("PromotionTitle") val promotionTitle: String?,
    @SerializedName("PromotionAbout") val promotionAbout: String?,
    @SerializedName("PromotionLink") val promotionLink: String?
)
