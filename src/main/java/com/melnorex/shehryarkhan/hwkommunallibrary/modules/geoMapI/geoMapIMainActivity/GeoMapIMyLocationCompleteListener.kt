/*
 * Handles the result of a last-known-location request for GeoMapIMainActivity. When a location
 * arrives, the map camera moves there and the position is stored through locationSavedTrue.
 * Otherwise a dialog appears if config.canGetLocation reports no location access. If access is
 * available, live updates start using the activity's mLocationRequest and mLocationCallback and
 * stop after a fixed delay. mMap, mLocationRequest and mFusedLocationProviderClient must already
 * be set on the activity, since each is dereferenced with !!.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.location.Location
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class GeoMapIMyLocationCompleteListener (private val activity: GeoMapIMainActivity) : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        if (task.isSuccessful && task.result != null) {
            val mLastKnownLocation = task.result
            val lat = mLastKnownLocation.latitude
            val lng = mLastKnownLocation.longitude
            val defaultPosition = LatLng(lat, lng)
            // animateCamera eases the map to this point at zoom level 18 rather than jumping
            // there.
            val update1 = CameraUpdateFactory.newLatLngZoom(defaultPosition, 18f)
            activity.mMap!!.animateCamera(update1)
            // LatLng.toString gives text of the form "lat/lng: (lat,lng)", and that string is what
            // gets saved.
            val myCurrentLocation = defaultPosition.toString()

            activity.locationSavedTrue(myCurrentLocation)

        } else if (!activity.config.canGetLocation(activity)){
            activity.config.showCustomDialogForInnerLocation(activity)
            Log.e("eeee", "unable to get current location")
        } else {
            activity.mLocationRequest!!.priority = 100
            // Intervals are in milliseconds: updates come about every 8 s and never faster than
            // every 6 s.
            activity.mLocationRequest!!.interval = 8000
            activity.mLocationRequest!!.fastestInterval = 6000
            val builder1 = LocationSettingsRequest.Builder().addLocationRequest(activity.mLocationRequest!!)
            LocationServices.getSettingsClient(activity).checkLocationSettings(builder1.build())
            // Updates are delivered to the activity's mLocationCallback on the current thread's
            // looper.
            activity.mFusedLocationProviderClient!!.requestLocationUpdates(activity.mLocationRequest, activity.mLocationCallback, Looper.myLooper())
            Log.e("result()", " " + activity.mLocationPermissionsGranted)
            // Stop the location updates again after 10 seconds
            val handler = Handler()
            handler.postDelayed({ activity.stopLocationUpdates() }, 10000)

        }
    }
}
