package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One GeoMap II point on the map. The snippet packs the pop-up URL, the glyph's icon name and the
 * colour hex, joined by "ÄÜ", which the renderer splits again.
 */
class GeoMapIIClusterItem(private val markerTitle: String, private val markerPosition: LatLng, private val markerSnippet: String) : ClusterItem {

    override fun getPosition(): LatLng {
        return markerPosition
    }

    override fun getTitle(): String {
        return markerTitle
    }

    /**
     * Returned exactly as packed; because the reader splits on "ÄÜ", none of the three parts may
     * contain that pair.
     */
    override fun getSnippet(): String {
        return markerSnippet
    }
}
