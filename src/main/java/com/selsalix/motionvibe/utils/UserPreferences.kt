/*
 * Keeps the saved login credentials and the auto check-in display flag in a private preferences
 * file, with each property reading and writing its own key.
 */
package com.selsalix.motionvibe.utils

import android.content.Context

/**
 * The member's saved log-in and check-in choices.
 */
class UserPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

    /**
     * Assigning null removes the key, since putString treats null as remove; apply updates memory
     * at once and disk in the background.
     */
    var loginUsername: String?
        get() = prefs.getString(KEY_LOGIN_USERNAME, null)
        set(value) = prefs.edit().putString(KEY_LOGIN_USERNAME, value).apply()

    var loginPassword: String?
        get() = prefs.getString(KEY_LOGIN_PASSWORD, null)
        set(value) = prefs.edit().putString(KEY_LOGIN_PASSWORD, value).apply()

    /**
     * Reads false until first set.
     */
    var autoCheckinDisplay: Boolean
        get() = prefs.getBoolean(KEY_AUTO_CHECKIN_DISPLAY, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_CHECKIN_DISPLAY, value).apply()

    companion object {
        private const val KEY_LOGIN_USERNAME = "loginUsername"
        private const val KEY_LOGIN_PASSWORD = "loginPassword"
        private const val KEY_AUTO_CHECKIN_DISPLAY = "autoCheckinDisplay"
    }
}
