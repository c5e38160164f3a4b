/*
 * Runs on the UI thread after a tap on the map's full-screen icon, resizing the map container and
 * the map fragment's view from the activity's screenHeight.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.widget.RelativeLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

// Expands the map to almost full screen height and locks the surrounding scroll view.
internal class VereinsSingleItemDetailsActivityInitView5Runnable(val outerClass: VereinsSingleItemDetailsActivityInitView5) :Runnable {
    override fun run() {
        // Bottom padding of 200 here, against 100 when the map collapses.
        outerClass.activity.mMap!!.setPadding(0, 0, 0, 200)
        outerClass.activity. mapMainRelativeLayout.layoutParams.height =
            outerClass.activity.helper.pixelsToDps(outerClass.activity,outerClass.activity. screenHeight - 120)
        outerClass.activity. mapMainRelativeLayout.layoutParams.height = outerClass.activity.screenHeight - 120
        outerClass.activity. mapMainRelativeLayout.requestLayout()
        // New params replace the old ones outright, dropping any rules or margins they carried;
        // with screenHeight 2000 the container becomes 1880 tall.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            outerClass.activity.screenHeight - 120
        )
        outerClass.activity. mapMainRelativeLayout.layoutParams = params
        outerClass.activity. mapMainRelativeLayout.requestLayout()
        val mapFragment = outerClass.activity.supportFragmentManager
            .findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
        val mView = mapFragment?.view!!
        val layoutParams = mView.layoutParams
        // The fragment view gets the full screenHeight, 120 more than its container.
        layoutParams.height = outerClass.activity.screenHeight
        mapFragment.view!!.layoutParams = layoutParams
        outerClass.activity.scrollView.setScrollingEnabled(false)

    }


}
