package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * One on-duty service marker for the cluster manager. The snippet carries the service's pop-up URL,
 * which NotdiensteClusterRenderer reads back from the marker when it is tapped.
 */
class NotdiensteClusterItem(
    private val mTitle: String,
    private val mPosition: LatLng,
    private val mSnippet: String
) : ClusterItem {

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String {
        return mTitle
    }

    /**
     * Must stay the bare pop-up URL: the renderer reads it back from the marker, so any added text
     * breaks the request.
     */
    override fun getSnippet(): String {
        return mSnippet
    }
}
