package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One company on the map. The snippet carries the company's pop-up URL, which the renderer
 * requests when the marker is tapped.
 */
class FirmenClusterItem(val markerTitle: String, private val markerPosition: LatLng, private val urlPopUp: String) : ClusterItem {

    /**
     * The clustering library reads position, title and snippet through these getters. All three
     * are fixed at construction.
     */
    override fun getPosition(): LatLng {
        return markerPosition
    }

    override fun getTitle(): String {
        return markerTitle
    }

    override fun getSnippet(): String {
        return urlPopUp
    }
}
