/*
 * Parses a class from GetScheduleList with its registration and check-in state, and sends the
 * check-in or unregister request for it.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

data class ScheduleItem(
    @SerializedName("ScheduleID") val scheduleID: String?,
    @SerializedName("OrganizationID") val organizationID: Int,
    @SerializedName("ClassName") val className: String?,
    @SerializedName("StartTime") val startTime: String?,
    @SerializedName("IsRegistered") val isRegistered: Boolean,
    @SerializedName("IsCheckedIn") val isCheckedIn: Boolean,
    @SerializedName("PromoLink") val promoLink: String?,
    @SerializedName("PromoTitle") val promoTitle: String?
) {
    /**
     * A null scheduleID is sent as an empty string rather than left out, so the server still
     * receives a ScheduleID field.
     */
    fun checkIn(appUserId: Int, appService: AppService): Observable<List<IdValueResponse>> =
        appService.scheduleCheckIn(appUserId = appUserId, scheduleId = scheduleID ?: "")

    fun unregister(appUserId: Int, appService: AppService): Observable<List<IdValueResponse>> =
        appService.scheduleUnregister(appUserId = appUserId, scheduleId = scheduleID ?: "")
}
