/*
 * Rebuilds the map clusters and then moves the camera so every position in activity.markerList
 * fits the view with 200 px padding; it stops early when the map is not ready or there are no
 * markers.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class MarkerBoundsRunnable(private val activity: NotdiensteMainActivity) : Runnable {
    override fun run() {
        // Without a ready map, onMapReady sets up the clusters from these lists.
        if (activity.mMap == null) return
        activity.setUpClusterManager()

        // build() throws if nothing was included, so an empty list must return first.
        if (activity.markerList.isEmpty()) {
            return
        }

        val builder: LatLngBounds.Builder = LatLngBounds.builder()

        for (marker: MarkerOptions in activity.markerList){
            builder.include(marker.getPosition())
        }


        val bounds: LatLngBounds = builder.build()

        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200)
        activity.mMap!!.moveCamera(cu)
    }
}
