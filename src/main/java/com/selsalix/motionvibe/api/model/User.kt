/*
 * Models the user as decoded from the server and holds the calls that load, update and cache it.
 * The companion's login, signup and getAppUserInfo wrap service Observables and turn a decoded
 * appUserId of 0 into an error. login and getAppUserInfo also store the user in default shared
 * preferences under "user" before emitting. get reads that entry and clear resets it. The instance
 * methods mostly forward to AppService, filling arguments from this user's fields.
 */
package com.selsalix.motionvibe.api.model

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.utils.GsonSharedPreference
import io.reactivex.Observable

class User(
    @SerializedName("SessionID") val sessionId: String?,
    @SerializedName("NetworkClubID") val networkClubID: Int,
    @SerializedName("AppUserID") val appUserId: Int,
    @SerializedName("NetworkUserName") val networkUserName: String?,
    @SerializedName("Password") val password: String?,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("ProfileFileNameMobile") val profileFileName: String?,
    @SerializedName("Email") val email: String,
    @SerializedName("ScreenName") val screenName: String?,
    @SerializedName("MemberID") val memberId: String?,
    @SerializedName("FullName") val fullName: String?,
    @SerializedName("FavoriteOrganizationID") val favoriteOrganizationID: Int,
    @SerializedName("DeviceToken") val deviceToken: String?,
    @SerializedName("PrimaryClubID") val primaryClubID: String?,
    @SerializedName("About") val about: String?,
    @SerializedName("wellbridgeNames") val names : List<WellbridgeName>? ,
    @SerializedName("TotalCheckIns") val totalCheckIns: Int?,
    @SerializedName("MemberType") val memberType: String?,
    @SerializedName("UserName") val userName: String,
    @SerializedName("TotalVibing") val totalFollowing: Int,
    @SerializedName("TotalFavorites") val totalFavorites: Int,
    @SerializedName("AppUserType") val appUserType: String,
    @SerializedName("Phone") val phone: String,
    @SerializedName("DOB") val dob: String,
    @SerializedName("NetworkMemberID") val networkMemberId: Int,
    @SerializedName("RewardPoints") val rewardPoints: Int,
    @SerializedName("RewardExpirationDate") val rewardExpirationDate: String
) {
    // The password is left out of what is stored.
    fun save(context: Context) {
        val shared = PreferenceManager.getDefaultSharedPreferences(context)
        // The key is removed from the Gson tree, so it must match the serialized name "Password",
        // not the Kotlin property name. apply() writes to disk asynchronously.
        shared.edit().putString("user", Gson().toJsonTree(this).asJsonObject.apply { remove("Password") }.toString()).apply()
    }

    fun getFavoriteOrganization(appService: AppService): Observable<Organization> =
        appService.getOrganization(organizationId = favoriteOrganizationID)

    fun getOrganizations(appService: AppService): Observable<List<Organization>> =
        appService.getOrganizations()

    fun getScheduleList(appService: AppService): Observable<List<ScheduleItem>> =
        appService.getScheduleList(appUserId = appUserId)

    // Every parameter defaults to the current field value, so callers pass only what changes. A
    // null user name or password is sent as an empty string, and the network ID always comes from
    // the build config.
    fun updateInfo(
        appService: AppService,
        newAppUserId: Int = appUserId,
        newFirstName: String = firstName,
        newLastName: String = lastName,
        newUserName: String? = networkUserName,
        newPassword: String? = password,
        newEmail: String = email,
        newHomeClubId: Int = favoriteOrganizationID
    ): Observable<List<IdValueResponse>> =
        appService.updateUser(
            newAppUserId,
            newFirstName,
            newLastName,
            newUserName ?: "",
            newPassword ?: "",
            newEmail,
            BuildConfig.NETWORK_ID,
            newHomeClubId
        )

    fun getOrganizationsAsClubs(appService: AppService): Observable<List<ClubDetailed>> =
        appService.getOrganizationsAsClubs()

    // Runs three steps strictly in order: the update request, then getAppUserInfo, which re-saves
    // the user, then the new club's fetch. ignoreElements drops the results of the first two
    // steps. take(1) is needed because getAppUserInfo emits once and never completes, so without
    // it andThen would never start the organization request. An error in any step ends the chain.
    fun updateFavoriteClub(appService: AppService, newHomeClubId: Int, context: Context, sessionId: String):
    Observable<Organization> =
        updateInfo(appService, newHomeClubId = newHomeClubId)
            .ignoreElements()
            .andThen(getAppUserInfo(appService, sessionId, context).take(1).ignoreElements())
            .andThen(appService.getOrganization(organizationId = newHomeClubId))
    fun updateMemberId(appService: AppService, appUserId: Int, memberId: String?, networkId: Int): Observable<List<IdValueResponse>> =
        appService.updateMemberId(appUserId, memberId, networkId)

    fun updateUserImage(appService: AppService, appUserId: Int, memberImage: String , fileName : String): Observable<List<IdValueResponse>> =
        appService.setUserImage(appUserId,memberImage , fileName)

    fun getOrganizationsByMember(appService: AppService, appUserId: Int): Observable<List<Organization>> =
        appService.getOrganizationsByMember(appUserId = appUserId)

    companion object {
        // Reads back the "user" entry that save writes and clear resets.
        fun get(context: Context): User? {
            val shared = PreferenceManager.getDefaultSharedPreferences(context)
            return GsonSharedPreference(shared, "user", User::class.java).getValue()
        }

        // A decoded user with appUserId 0 is treated as a failed login. On success the user is
        // saved before Unit is emitted. The Observable emits at most once and never completes, and
        // setDisposable ties the inner request to the outer subscription.
        fun login(loginService: LoginService, context: Context, username: String, password: String): Observable<Unit> =
            Observable.create<Unit> { emitter ->
                emitter.setDisposable(loginService.login(username = username, password = password).subscribe({
                    if (it.appUserId == 0) {
                        // tryOnError skips the global undeliverable-error handler when the
                        // subscriber has already disposed.
                        emitter.tryOnError(Exception("Wrong username or password"))
                    }else{
                        it.save(context)
                        emitter.onNext(Unit)
                    }
                }, {
                    emitter.tryOnError(it)
                }))
            }

        // Logs in by barcode and passes the user on without saving it, turning appUserId 0 into an
        // error. Like login, it never completes.
        fun signup(loginService: LoginService, number: String): Observable<User> =
            Observable.create { emitter ->
                emitter.setDisposable(loginService.loginBarcode(number).subscribe({
                    if (it.appUserId != 0) {
                        emitter.onNext(it)
                    }else{
                        emitter.tryOnError(Exception("Wrong last name"))
                    }
                }, {
                    emitter.tryOnError(it)
                }))
            }
        // Resets the cached entry through the same helper and key that get uses.
        fun clear(context: Context) {
            val shared = PreferenceManager.getDefaultSharedPreferences(context)
            GsonSharedPreference(shared, "user", User::class.java).setValue(null)
        }

        // Fetches the user by session ID. When appUserId is non-zero it saves the user, then emits
        // it once without completing.
        fun getAppUserInfo(appService: AppService, sessionId: String, context: Context): Observable<User> =
            Observable.create { emitter ->
                emitter.setDisposable(appService.getUserInfo(sessionId).subscribe({
                    if (it.appUserId == 0) emitter.tryOnError(Exception("Failed to update user info"))
                    else {
                        it.save(context)
                        emitter.onNext(it)
                    }
                }, { emitter.tryOnError(it) }))
            }
    }
}
