package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One restaurant on the map. The snippet carries the pop-up URL, which the renderer reads back
 * from the marker when it is tapped.
 */
class GastronomieClusterItem(private val title: String, private val position: LatLng, private val popUp: String) : ClusterItem {

    /**
     * All three values are fixed at construction. The clustering library reads them through these
     * getters.
     */
    override fun getPosition(): LatLng = position

    override fun getTitle(): String = title

    override fun getSnippet(): String = popUp
}
