/*
 * Switches the details screen's map between its normal and full-screen layouts on each tap. The
 * activity's doubleTap flag holds which layout is currently shown.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails

import android.view.View

class FirmenSingleItemDetailsActivityMapClickListener(val activity: FirmenSingleItemDetailsActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        println("mapFullScreenIconImageView tapped")
        // If doubleTap is true, the map is full screen, so this branch restores the normal height.
        if (activity.doubleTap) {
            //normal
            activity.mapViewHeight()
            activity.doubleTap = false
            activity.mMap!!.setPadding(0,0,0, 100)
        }else{
            // fullscreen
            //Runnable To change the UI
            activity.runOnUiThread(FirmenSingleItemDetailsActivityMapRunnable(this))
            activity.doubleTap = true
        }
    }

}
