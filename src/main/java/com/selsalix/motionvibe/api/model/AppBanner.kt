/*
 * Parses one banner row from GetAppBanners; subject and text may be null.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class AppBanner(
    @SerializedName("BannerID") val bannerID: Int,
    @SerializedName("BannerSubject") val bannerSubject: String?,
    @SerializedName("BannerText") val bannerText: String?
)
