package com.patloew.rxlocation

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable

/** Test position source (Play services don't run under Robolectric): location updates emit one fix. */
class FixedRxLocation(context: Context, lat: Double, lon: Double) : RxLocation(context) {
    /**
     * Emits one fixed Location per subscription and then completes. The request's interval and
     * priority are ignored.
     */
    private val fused = object : FusedLocation(this) {
        override fun updates(locationRequest: LocationRequest): Observable<Location> =
            Observable.just(Location("test").also { it.latitude = lat; it.longitude = lon })
    }

    /**
     * Every location call on this RxLocation goes to the fixed source.
     */
    override fun location(): FusedLocation = fused
}
