/*
 * Forwards fused location updates to the activity. For each result, only the most recent fix is
 * logged and passed to onLocationChanged, and earlier fixes in the same batch are dropped.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.util.Log

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class MLocationCallback(private val activity: GeoMapIMainActivity) : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        Log.e("onLocationResult()", " " + locationResult.lastLocation)
        locationResult.lastLocation
        activity.onLocationChanged(locationResult.lastLocation)
    }

}
