/*
 * Switches the gastronomie map to full screen. It disables swipe-to-refresh, removes the scroll
 * padding, pads the map controls 300 px from the bottom, and sizes the map container to
 * screenHeight − 120. It then sizes the map fragment to the full screenHeight and turns off
 * scrolling of the scroll view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class MapFullScreenRunnable(private val listener: MapFullScreenClickListener) : Runnable {
    override fun run() {
        val refresh = listener.activity.findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer)
        // Disabled so that a pull gesture on the full-screen map does not start a reload.
        refresh.isEnabled = false

        //Scroll Padding When Map Full View
        listener.activity.scrollView.setPadding(0,0,0,0)
        listener.activity.scrollView.requestLayout()

        //Map Controls Padding
        listener.activity.mMap!!.setPadding(0,0,0,300)

        //Map View Full Height
        listener.activity.mapMainRelativeLayout.layoutParams.height = listener.activity.helper.pixelsToDps(listener.activity, listener.activity.screenHeight-120)
        listener.activity.mapMainRelativeLayout.layoutParams.height = listener.activity.screenHeight-120
        listener.activity.mapMainRelativeLayout.requestLayout()

        // The new params carry no RelativeLayout rules from the old ones; a 2000 px screenHeight
        // gives a 1880 px tall, full-width container.
        val finalParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listener.activity.screenHeight-120 )
        listener.activity.mapMainRelativeLayout.layoutParams = finalParams
        listener.activity.mapMainRelativeLayout.requestLayout()

        val mapFragment = listener.activity.supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment?
        val layoutParams = mapFragment?.view!!.layoutParams
        // The fragment view gets the full screenHeight, 120 px more than its container; e.g. 2000
        // px against 1880 px.
        layoutParams.height = listener.activity.screenHeight
        mapFragment.view!!.layoutParams = layoutParams

        listener.activity.scrollView.setScrollingEnabled(false)
    }
}
