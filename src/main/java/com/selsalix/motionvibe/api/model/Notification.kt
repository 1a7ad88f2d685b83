/*
 * Parses one GetNotifications row; the date stays the string sent.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class Notification(
    @SerializedName("NotificationID") val notificationID: Int,
    @SerializedName("Title") val title: String?,
    @SerializedName("Message") val message: String?,
    @SerializedName("Date") val date: String?
)
