/*
 * Expands the activity's map to near full screen. The container is set to screenHeight minus 120
 * and the map fragment's view to screenHeight, then the scroll view moves to its top with
 * scrolling turned off. MapFullScreenClickListener runs it on the UI thread as the expand step of
 * its toggle.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.melnorex.shehryarkhan.hwkommunallibrary.R

import com.google.android.gms.maps.SupportMapFragment

class MapLayoutRunnable(private val listener: MapFullScreenClickListener) : Runnable {

    override fun run() {
        listener.activity.mMap!!.setPadding(0,0,0, 200)
        listener.activity.mapMainRelativeLayout.layoutParams.height = listener.activity.helper.pixelsToDps(listener.activity, listener.activity.screenHeight - 120)

        listener.activity.mapMainRelativeLayout.layoutParams.height = listener.activity.screenHeight - 120
        listener.activity.mapMainRelativeLayout.requestLayout()

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listener.activity.screenHeight - 120)

        listener.activity.mapMainRelativeLayout.layoutParams = params
        listener.activity.mapMainRelativeLayout.requestLayout()


        // The fragment with id maengel_map must exist and have its view created, otherwise the !!
        // throws a NullPointerException.
        val mapFragment = listener.activity.supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment?

        var params1 = mapFragment?.view!!.layoutParams
        params1.height = listener.activity.screenHeight
        mapFragment.view!!.layoutParams = params1

        listener.activity.scrollView.fullScroll(ScrollView.FOCUS_UP)
        listener.activity.scrollView.smoothScrollTo(0, 0)
        listener.activity.scrollView.setScrollingEnabled(false)

    }

}
