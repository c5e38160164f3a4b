/*
 * Once the camera animation that centers a cluster finishes, zooms the activity's map in by one
 * step; a cancelled animation leaves the zoom unchanged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

class ClusterCameraCallback(private val owner: ClusterClickListener<*>) :
    GoogleMap.CancelableCallback {
    override fun onFinish() {
        println("setClusterManagerClickListener finished")
        owner.activity.mMap!!.animateCamera(CameraUpdateFactory.zoomIn())
    }

    override fun onCancel() {

    }

}
