/*
 * Relays location updates from Google Play services to the map activity: each result's latest
 * location is logged at error level and then handed to GeoMapIIMainActivity.onLocationChanged,
 * which decides what to do with it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.util.Log

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class GeoMapIIMainActivityLocationCallback(private val activity: GeoMapIIMainActivity) :
    LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        Log.e("onLocationResult()", " ${locationResult.lastLocation}")
        locationResult.lastLocation
        val currentLocation = locationResult.lastLocation
        this.activity.onLocationChanged(currentLocation)
    }
}
