/*
 * Toggles the details screen's map between its normal height and a near-full-screen height on each
 * tap, using the activity's doubleTap flag as shared state. Expanding sets a larger bottom map
 * padding, sizes the map container to screenHeight minus 120, sizes the map fragment's view to the
 * full screenHeight and disables scrolling of the enclosing scroll view. Collapsing calls the
 * activity's mapViewHeight and clears the flag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

internal class MapFullScreenClickListener(private val activity: CalendarSingleItemDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        println("mapFullScreenIconImageView tapped")
        // A true doubleTap means the map is currently expanded, so this tap collapses it and uses
        // the smaller padding of 100 instead of 200.
        if(activity.doubleTap){
            activity.mapViewHeight()
            activity.doubleTap = false
            activity.mMap!!.setPadding(0, 0, 0, 100)
        } else{
            // Expand the map to full screen
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    activity.mMap!!.setPadding(0, 0, 0, 200)
                    activity.mapMainRelativeLayout.layoutParams.height = activity.helper.pixelsToDps(activity, activity.screenHeight - 120)
                    activity.mapMainRelativeLayout.layoutParams.height = activity.screenHeight - 120
                    activity.mapMainRelativeLayout.requestLayout()

                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight - 120)
                    // A new params object sets the width to MATCH_PARENT as well as the height;
                    // for example, a screenHeight of 1920 gives a container 1800 tall.
                    activity.mapMainRelativeLayout.layoutParams = params
                    activity.mapMainRelativeLayout.requestLayout()
                    // The fragment view gets the full screenHeight, which is 120 more than its
                    // container.
                    val fragment = activity.supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
                    val layoutParams = fragment?.view!!.layoutParams
                    layoutParams.height = activity.screenHeight
                    fragment.view!!.layoutParams = layoutParams
                    activity.scrollView.setScrollingEnabled(false)
                }
            })
            activity.doubleTap = true
        }
    }

}
