/*
 * Parses a club from the organization calls and measures how far it is from a device location. The
 * companion's two loaders just forward to AppService, one for the whole network and one for a
 * member's clubs.
 */
package com.selsalix.motionvibe.api.model

import android.location.Location
import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

data class Organization(
    @SerializedName("OrganizationID") val organizationID: Int,
    @SerializedName("OrganizationName") val organizationName: String?,
    @SerializedName("Address1") val address1: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("State") val state: String?,
    @SerializedName("Zip") val zip: String?,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double,
    @SerializedName("ImageURL") val imageURL: String?,
    @SerializedName("CheckinCount") val checkinCount: Int?
) {
    /** Distance in metres from this club to the given location. */
    fun distanceTo(location: Location): Float {
        // A one-element array asks distanceBetween for the distance only; a longer array would
        // also receive bearings.
        val results = FloatArray(1)
        Location.distanceBetween(latitude, longitude, location.latitude, location.longitude, results)
        return results[0]
    }

    companion object {
        /**
         * Relies on the default NetworkID of getOrganizations.
         */
        fun getAllByNetwork(appService: AppService): Observable<List<Organization>> =
            appService.getOrganizations()

        fun getAllByNetworkAndByMember(appService: AppService, appUserId: Int): Observable<List<Organization>> =
            appService.getOrganizationsByMember(appUserId = appUserId)
    }
}
