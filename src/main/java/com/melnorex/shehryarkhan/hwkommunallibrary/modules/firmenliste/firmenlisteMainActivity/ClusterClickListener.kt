/*
 * Handles taps on map clusters of FirmenClusterItem by panning the activity's map to the cluster's
 * position. ClusterCameraCallback then zooms in once that pan finishes, so a single tap both
 * centers and enlarges the cluster.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel.FirmenClusterItem

class ClusterClickListener<T : ClusterItem>(val activity: FirmenlisteMainActivity) :
    ClusterManager.OnClusterClickListener<FirmenClusterItem> {
    override fun onClusterClick(cluster: Cluster<FirmenClusterItem>): Boolean {
        println("setClusterManagerClickListener")
        val locations = ArrayList<Any?>()
        for (item in cluster.items) {
            locations.add(item.markerTitle)
        }

        // Passing the callback chains the zoom after the pan instead of starting both animations
        // at once.
        activity.mMap!!.animateCamera(
            CameraUpdateFactory.newLatLng(cluster.position), ClusterCameraCallback(this)
        )
        // Returning true marks the click as handled, so the cluster manager's default behavior is
        // skipped.
        return true
    }

}
