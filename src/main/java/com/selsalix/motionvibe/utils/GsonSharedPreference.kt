/*
 * Reads and writes one value as JSON under a single preferences key, creating a new Gson for each
 * call; a missing key reads as null.
 */
package com.selsalix.motionvibe.utils

import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * One object kept as JSON under [key]; null removes it.
 */
class GsonSharedPreference<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val clazz: Class<T>
) {
    fun getValue(): T? = prefs.getString(key, null)?.let { Gson().fromJson(it, clazz) }

    fun setValue(value: T?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, Gson().toJson(value)).apply()
        }
    }
}
