/*
 * Classifies the current local hour and returns the current time.
 */
package com.selsalix.motionvibe.utils

import java.util.Calendar
import java.util.Date

enum class TimeOfDay {
    Morning,
    Afternoon,
    Evening
}

/** Morning until noon, afternoon until 5 pm, evening after that. */
fun getTimeOfDay(): TimeOfDay {
    // The hour runs 0 to 23 in the default zone: 11 is Morning, 12 is Afternoon and 17 is Evening.
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when {
        hour < 12 -> TimeOfDay.Morning
        hour < 17 -> TimeOfDay.Afternoon
        else -> TimeOfDay.Evening
    }
}

fun getCurrentDateTime(): Date = Calendar.getInstance().time
