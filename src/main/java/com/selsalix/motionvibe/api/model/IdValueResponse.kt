package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class IdValueResponse(
    @SerializedName("ID") val id: Int?,
    @SerializedName("Value") @JvmField val Value: String
) {
    val value: String get() = Value
}
