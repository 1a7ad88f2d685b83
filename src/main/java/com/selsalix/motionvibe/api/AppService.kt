/*
 * Declares the API calls as form-encoded POSTs relative to API_BASE_URL. Each returns an
 * Observable from the factory's adapter, so results arrive on the main thread and failures also
 * reach the error bus. Most write calls answer with a list of IdValueResponse rather than a typed
 * result.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.FamilyMember
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Notification
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.Promotion
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppService {
    @FormUrlEncoded
    @POST("GetOrganization")
    fun getOrganization(
        @Field("OrganizationID") organizationId: Int
    ): Observable<Organization>

    /**
     * NetworkID defaults to BuildConfig.NETWORK_ID, so a call with no argument asks for this
     * build's network.
     */
    @FormUrlEncoded
    @POST("GetOrganizations")
    fun getOrganizations(
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<List<Organization>>

    @FormUrlEncoded
    @POST("GetScheduleList")
    fun getScheduleList(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<ScheduleItem>>

    /**
     * All eight fields are non-null and always sent, and NetworkID has no default here, unlike in
     * the list calls.
     */
    @FormUrlEncoded
    @POST("UpdateUser")
    fun updateUser(
        @Field("AppUserID") appUserId: Int,
        @Field("FirstName") firstName: String,
        @Field("LastName") lastName: String,
        @Field("UserName") userName: String,
        @Field("Password") password: String,
        @Field("Email") email: String,
        @Field("NetworkID") networkId: Int,
        @Field("HomeClubID") homeClubId: Int
    ): Observable<List<IdValueResponse>>

    /**
     * Uses the same network default as getOrganizations, but the rows parse as ClubDetailed, which
     * has no coordinates.
     */
    @FormUrlEncoded
    @POST("GetOrganizationsAsClubs")
    fun getOrganizationsAsClubs(
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<List<ClubDetailed>>

    @FormUrlEncoded
    @POST("UpdateMemberID")
    fun updateMemberId(
        @Field("AppUserID") appUserId: Int,
        @Field("MemberID") memberId: String?,
        @Field("NetworkID") networkId: Int
    ): Observable<List<IdValueResponse>>

    /**
     * The image travels as a string inside the form body, next to its file name.
     */
    @FormUrlEncoded
    @POST("SetUserImage")
    fun setUserImage(
        @Field("AppUserID") appUserId: Int,
        @Field("MemberImage") memberImage: String,
        @Field("FileName") fileName: String
    ): Observable<List<IdValueResponse>>

    /**
     * Organization.getAllByNetworkAndByMember wraps this call.
     */
    @FormUrlEncoded
    @POST("GetOrganizationsByMember")
    fun getOrganizationsByMember(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<Organization>>

    /**
     * Returns a single User, unlike most calls here; getUserInfoByAppUserId does the same lookup
     * by id.
     */
    @FormUrlEncoded
    @POST("GetUserInfo")
    fun getUserInfo(
        @Field("SessionID") sessionId: String
    ): Observable<User>

    @FormUrlEncoded
    @POST("GetUserInfoByAppUserID")
    fun getUserInfoByAppUserId(
        @Field("AppUserID") appUserId: Int
    ): Observable<User>

    @FormUrlEncoded
    @POST("DeleteAppUser")
    fun deleteAppUser(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("ClubCheckIn")
    fun clubCheckIn(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("GetFamilyMembers")
    fun getFamilyMembers(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<FamilyMember>>

    /**
     * The parameter is spelled appUserID, unlike in the other methods, but it sends the same
     * AppUserID field.
     */
    @FormUrlEncoded
    @POST("UpdateDeviceToken")
    fun updateDeviceToken(
        @Field("AppUserID") appUserID: Int,
        @Field("DeviceToken") deviceToken: String
    ): Observable<List<IdValueResponse>>

    /**
     * Sends a barcode with the user id; getCheckinCount lists them in the other order, which does
     * not matter because form fields are sent by name.
     */
    @FormUrlEncoded
    @POST("AppUserValidate")
    fun appUserValidate(
        @Field("Barcode") barcode: String,
        @Field("AppUserID") appUserId: Int
    ): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("GetCheckinCount")
    fun getCheckinCount(
        @Field("AppUserID") appUserId: Int,
        @Field("Barcode") barcode: String
    ): Observable<List<IdValueResponse>>

    /**
     * User.logOut wraps this call and clears the stored user on both success and error.
     */
    @FormUrlEncoded
    @POST("Logout")
    fun logout(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<IdValueResponse>>

    /**
     * ScheduleID is a String here, matching ScheduleItem.scheduleID.
     */
    @FormUrlEncoded
    @POST("ScheduleCheckIn")
    fun scheduleCheckIn(
        @Field("AppUserID") appUserId: Int,
        @Field("ScheduleID") scheduleId: String
    ): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("ScheduleUnregister")
    fun scheduleUnregister(
        @Field("AppUserID") appUserId: Int,
        @Field("ScheduleID") scheduleId: String
    ): Observable<List<IdValueResponse>>

    /**
     * Per-club lists like this one and the next two are keyed by OrganizationID.
     */
    @FormUrlEncoded
    @POST("GetDepartmentImages")
    fun getDepartmentImages(
        @Field("OrganizationID") organizationId: Int
    ): Observable<List<DepartmentImage>>

    @FormUrlEncoded
    @POST("GetClubHours")
    fun getClubHours(
        @Field("OrganizationID") organizationId: Int
    ): Observable<List<ClubHours>>

    @FormUrlEncoded
    @POST("GetPromotions")
    fun getPromotions(
        @Field("OrganizationID") organizationId: Int
    ): Observable<List<Promotion>>

    /**
     * Per-user lists are keyed by AppUserID.
     */
    @FormUrlEncoded
    @POST("GetAppBanners")
    fun getAppBanners(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<AppBanner>>

    @FormUrlEncoded
    @POST("GetNotifications")
    fun getNotifications(
        @Field("AppUserID") appUserId: Int
    ): Observable<List<Notification>>
}
