package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One club marker for the cluster manager. The snippet carries the club's pop-up URL, which
 * VereinsClusterRenderer reads back from the marker when it is tapped.
 */
class VereinsClusterItem(
    private val mTitle: String,
    private val mPosition: LatLng,
    private val mSnippet: String
) : ClusterItem {

    /**
     * Position, title and snippet are fixed at construction and never change afterwards.
     */
    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return mTitle
    }

    override fun getSnippet(): String {
        return mSnippet
    }
}
