package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Rebuilds the clusters and moves the camera so every marker is visible.
 */
class MarkerItemsResponseRunnable(private val callback: MarkerItemsCallback): Runnable {
    override fun run() {
        // Markers that arrive before the map is ready are set up by onMapReady instead.
        if (callback.activity.mMap == null) return
        callback.activity.setUpClusterManager()
        // LatLngBounds.build() throws on an empty builder, so the camera is only moved when there
        // are markers.
        if (callback.activity.markerList.isNotEmpty()) {
            val builder = LatLngBounds.builder()
            for (m in callback.activity.markerList) {
                builder.include(m.position)
            }
            val bounds = builder.build()
            // 200 pixels are kept clear at each edge, so markers near the bounds are not cut off.
            val padding = 200 // offset from edges of the map in pixels
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
            callback.activity.mMap!!.moveCamera(cu)
        }
    }
}
