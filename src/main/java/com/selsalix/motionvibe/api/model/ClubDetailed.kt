/*
 * Parses a club row from GetOrganizationsAsClubs: the id plus a nullable name, address and phone,
 * with no coordinates, image or check-in count, unlike Organization.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class ClubDetailed(
    @SerializedName("OrganizationID") val organizationID: Int,
    @SerializedName("OrganizationName") val organizationName: String?,
    @SerializedName("Address1") val address1: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("State") val state: String?,
    @SerializedName("Zip") val zip: String?,
    @SerializedName("Phone") val phone: String?
)
