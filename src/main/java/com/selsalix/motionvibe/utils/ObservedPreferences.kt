/*
 * Caches home-club, check-in, bucks and banner data as JSON strings in a private preferences file,
 * with each property going through read and write. A change listener on that file turns writes to
 * the home-club and bucks keys into events on a subject, which is exposed read-only as observable.
 * The listener is registered at construction, so events start with the first change after the
 * instance exists.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsalix.motionvibe.api.model.AppBanner
import com.selsalix.motionvibe.api.model.ClubHours
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.Organization
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Type

/**
 * Cached member and club data. [observable] tells when the home club or the club bucks change,
 * whichever instance wrote them, since all instances share one preferences file.
 */
class ObservedPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("observed_preferences", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val subject = PublishSubject.create<ObservedDataType>()

    // SharedPreferences keeps its listeners only weakly, so this field holds it.
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            // Only these two keys emit; changes to hours, counts or banners are silent.
            KEY_HOME_CLUB -> subject.onNext(ObservedDataType.HomeClub)
            KEY_FFC_BUCKS -> subject.onNext(ObservedDataType.FFCBucks)
        }
    }

    init {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * A PublishSubject replays nothing, so a new subscriber gets only later changes and should
     * read the property for the current value.
     */
    val observable: Observable<ObservedDataType> = subject.hide()

    var homeClub: Organization?
        get() = read(KEY_HOME_CLUB, Organization::class.java)
        set(value) = write(KEY_HOME_CLUB, value)

    /**
     * The TypeToken keeps the List element type, which a plain class literal would lose to
     * erasure, so Gson builds ClubHours items.
     */
    var homeClubHours: List<ClubHours>?
        get() = read(KEY_HOME_CLUB_HOURS, object : TypeToken<List<ClubHours>>() {}.type)
        set(value) = write(KEY_HOME_CLUB_HOURS, value)

    var ffcBucksData: FFCBucksData?
        get() = read(KEY_FFC_BUCKS, FFCBucksData::class.java)
        set(value) = write(KEY_FFC_BUCKS, value)

    /**
     * The boxed Integer type lets the read return null; a count of 5 is stored as the string "5".
     */
    var checkInsCount: Int?
        get() = read(KEY_CHECK_INS_COUNT, Int::class.javaObjectType)
        set(value) = write(KEY_CHECK_INS_COUNT, value)

    var totalCheckIns: Int?
        get() = read(KEY_TOTAL_CHECK_INS, Int::class.javaObjectType)
        set(value) = write(KEY_TOTAL_CHECK_INS, value)

    /**
     * Never null to callers: a missing key reads as an empty list, while assigning an empty list
     * stores "[]".
     */
    var appBanners: List<AppBanner>
        get() = read(KEY_APP_BANNERS, object : TypeToken<List<AppBanner>>() {}.type) ?: emptyList()
        set(value) = write(KEY_APP_BANNERS, value)

    private fun <T> read(key: String, type: Type): T? =
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    private fun write(key: String, value: Any?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, gson.toJson(value)).apply()
        }
    }

    sealed class ObservedDataType {
        object HomeClub : ObservedDataType()
        object FFCBucks : ObservedDataType()
    }

    companion object {
        private const val KEY_HOME_CLUB = "homeClub"
        private const val KEY_HOME_CLUB_HOURS = "homeClubHours"
        private const val KEY_FFC_BUCKS = "ffcBucksData"
        private const val KEY_CHECK_INS_COUNT = "checkInsCount"
        private const val KEY_TOTAL_CHECK_INS = "totalCheckIns"
        private const val KEY_APP_BANNERS = "appBanners"
    }
}
