/*
 * Expands the activity's map to nearly fill the screen, run on the UI thread by the click
 * listener. It sizes the map container to screenHeight minus 120, then replaces its layout params
 * with full-width RelativeLayout params of that height. The map fragment's view is given the full
 * screenHeight, and the scroll view's scrolling is switched off.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails

import android.widget.RelativeLayout

import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/*Will run on Main thread*/

class FirmenSingleItemDetailsActivityMapRunnable(val listener: FirmenSingleItemDetailsActivityMapClickListener): Runnable {
    override fun run() {
        // The bottom padding is 200 in full screen, against 100 when the listener restores the
        // normal layout.
        listener.activity.mMap!!.setPadding(0,0,0, 200)
        listener.activity.mapMainRelativeLayout.layoutParams.height = listener.activity.helper.pixelsToDps(listener.activity, listener.activity.screenHeight-120)
        listener.activity.mapMainRelativeLayout.layoutParams.height = (listener.activity.screenHeight-120)
        listener.activity.mapMainRelativeLayout.requestLayout()
        val rel_btn1 = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                listener.activity.screenHeight-120)

        listener.activity.mapMainRelativeLayout.layoutParams = rel_btn1
        listener.activity.mapMainRelativeLayout.requestLayout()
        val mapFragment = listener.activity.supportFragmentManager
                .findFragmentById(R.id.firmen_details_map) as SupportMapFragment?
        val mapPrams = mapFragment?.view!!.layoutParams
        mapPrams.height = listener.activity.screenHeight
        mapFragment.view!!.layoutParams = mapPrams
        listener.activity.scrollView.setScrollingEnabled(false)
    }

}
