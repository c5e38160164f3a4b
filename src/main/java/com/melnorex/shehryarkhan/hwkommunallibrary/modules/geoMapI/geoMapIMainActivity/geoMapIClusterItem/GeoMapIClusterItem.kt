package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One GeoMap I point on the map. The snippet packs the pop-up URL and the category icon URL,
 * joined by "ÄÜ", which the renderer splits again.
 */
class GeoMapIClusterItem(private val markerTitle: String, private val markerPosition: LatLng, private val markerSnippet: String) : ClusterItem {

    override fun getPosition(): LatLng {
        return markerPosition
    }

    override fun getTitle(): String {
        return markerTitle
    }

    /**
     * The snippet is returned unchanged, so the "ÄÜ" join reaches the renderer's split. Neither
     * URL may contain "ÄÜ".
     */
    override fun getSnippet(): String {
        return markerSnippet
    }
}
