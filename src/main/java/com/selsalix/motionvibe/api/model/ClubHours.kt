/*
 * Parses one GetClubHours row: a day, its hours name, and primary and secondary hours, all as
 * nullable strings.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class ClubHours(
    @SerializedName("Hours") val hours: String?,
    @SerializedName("HoursSecondary") val hoursSecondary: String?,
    @SerializedName("HoursName") val hoursName: String?,
    @SerializedName("Day") val day: String?
)
