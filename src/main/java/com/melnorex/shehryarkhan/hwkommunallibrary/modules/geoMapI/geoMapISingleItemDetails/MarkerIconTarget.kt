/*
 * Receives a bitmap loaded by Glide, scales it and sets it as the icon of the map marker passed
 * in.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

class MarkerIconTarget(private val marker: Marker):CustomTarget<Bitmap>() {
    /**
     * Left empty, so clearing the request leaves the marker's current icon in place.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

        // Scales to a fixed 80 by 130 pixels whatever the source size, with filtering on for
        // smoother edges.
        var smallMarker = Bitmap.createScaledBitmap(resource, 80, 130, true)
        var smallMarkerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker)
        marker.setIcon(smallMarkerIcon)

    }

}
