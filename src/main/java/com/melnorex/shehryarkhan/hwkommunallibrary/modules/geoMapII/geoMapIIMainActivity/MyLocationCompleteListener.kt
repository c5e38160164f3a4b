/*
 * Handles the result of a last-known-location lookup for the map. When a location exists, it zooms
 * the camera to it and passes it to the activity as text. Otherwise it shows a dialog if location
 * can't be obtained, or starts high-accuracy location updates that are stopped again after ten
 * seconds.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class MyLocationCompleteListener(private val activity: GeoMapIIMainActivity) : OnCompleteListener<Location> {
    override fun onComplete(task: Task<Location>) {

        if (task.isSuccessful && task.result != null) {
            val mLastKnownLocation: Location = task.result!!

            val tempLat: Double = mLastKnownLocation.latitude
            val tempLog: Double = mLastKnownLocation.longitude
            val returnLatLng = LatLng(tempLat, tempLog)
            val nowZoom = CameraUpdateFactory.newLatLngZoom(returnLatLng, 18.0f)
            activity.mMap!!.animateCamera(nowZoom)
            // The location is passed as the LatLng's toString() text, not as separate numbers.
            activity.locationSavedTrue(returnLatLng.toString())

        } else {
            if (!activity.config.canGetLocation(activity)) {
                activity.config.showCustomDialogForInnerLocation(activity)
                Log.e("toast reform", "unable to get current location")

            } else {
                activity.mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // Intervals are in milliseconds: an update roughly every 8 s, never delivered
                // faster than every 6 s.
                activity.mLocationRequest!!.interval = 8000
                activity.mLocationRequest!!.fastestInterval = 6000
                val builder = LocationSettingsRequest.Builder()
                builder.addLocationRequest(activity.mLocationRequest!!)
                val locationSettingsRequest = builder.build()
                val settingsClient = LocationServices.getSettingsClient(activity)
                // The result of the settings check is not observed, and updates are requested
                // regardless.
                settingsClient.checkLocationSettings(locationSettingsRequest)

                // Updates go to the activity's location callback on the calling thread's looper.
                activity.mFusedLocationProviderClient!!.requestLocationUpdates(
                    activity.mLocationRequest,
                    activity.mLocationCallback,
                    Looper.myLooper()
                )

                Log.e("result()", " " + activity.mLocationPermissionsGranted)

                // After 10000 ms, stopLocationUpdates runs, which limits these updates to a
                // ten-second window.
                Handler().postDelayed({
                    activity.stopLocationUpdates()
                }, 10000)

            }
        }
    }
}
