/*
 * Declares the Retrofit form-encoded POST endpoints for credential login, barcode login and member
 * registration. Each one decodes the reply as a User and delivers it through an RxJava Observable.
 * The build's network ID is sent unless the caller passes another.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {
    @FormUrlEncoded
    @POST("AppUserLogin")
    fun login(
        @Field("UserAgent") userAgent : String = "android",
        @Field("login") username: String,
        @Field("password") password: String,
        @Field("NetworkID") networkId : Int = BuildConfig.NETWORK_ID
    ): Observable<User>

    @FormUrlEncoded
    @POST("AppUserLoginBarcode")
    fun loginBarcode(
        @Field("Barcode") barcode: String,
        @Field("NetworkID") networkId : Int = BuildConfig.NETWORK_ID
    ): Observable<User>

    @FormUrlEncoded
    @POST("InsertWellbridgeMemberNew")
    fun insertWellbridgeMember(
        @Field("FullName") fullName: String,
        @Field("MemberCode") memberCode: String,
        @Field("NetworkClubID") networkClubID: Int,
        @Field("Barcode") barcode: String,
        @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID
    ): Observable<User>
}
