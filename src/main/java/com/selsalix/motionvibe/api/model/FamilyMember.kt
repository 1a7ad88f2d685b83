/*
 * Parses one GetFamilyMembers row. Gson fills fields reflectively, so a string declared non-null
 * can still be null if the server omits it.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class FamilyMember(
    @SerializedName("AppUserID") val appUserId: Int,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("MemberID") val memberId: String,
    @SerializedName("AppUserType") val appUserType: String
)
