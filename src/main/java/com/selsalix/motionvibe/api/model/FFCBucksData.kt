/*
 * Holds a bucks balance and its expiry date, with the date kept as the string sent.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class FFCBucksData(
    @SerializedName("FFCBucks") val ffcBucks: Int,
    @SerializedName("FFCBucksExpireDate") val ffcBucksExpireDate: String
)
