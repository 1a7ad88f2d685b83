/*
 * The common reply of the write calls: an optional id and a value string.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class IdValueResponse(
    @SerializedName("ID") val id: Int?,
    @SerializedName("Value") val value: String
)
