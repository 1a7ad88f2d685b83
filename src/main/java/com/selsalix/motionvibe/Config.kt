package com.selsalix.motionvibe

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority

/**
 * In the builder below, 1000L is the update interval in milliseconds.
 */
object Config {
    /** Location updates for the check-in: precise fixes, one a second. */
    val locationRequest: LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build()
}
