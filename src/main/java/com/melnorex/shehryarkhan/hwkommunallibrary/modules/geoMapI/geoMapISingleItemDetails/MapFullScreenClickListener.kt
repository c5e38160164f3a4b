/*
 * Toggles the map section of the details activity between its normal height and near full screen
 * on each click, and the activity's doubleTap flag holds the current state. When the flag is true,
 * the activity restores the map height, the map's bottom padding drops to 100 and the flag clears.
 * Otherwise, on the UI thread, the map container is set to screenHeight minus 120, the map
 * fragment's view to screenHeight and the bottom padding to 200, scrolling is turned off and the
 * flag is set. mMap and the fragment's view must exist before any tap, or the !! calls throw.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.app.ActionBar
import android.view.View
import android.widget.RelativeLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R

import com.google.android.gms.maps.SupportMapFragment

 class MapFullScreenClickListener(private val activity:GeoMapISingleItemDetailsActivity): View.OnClickListener {
    override fun onClick(view: View?) {

            System.out.println("mapFullScreenIconImageView tapped")
              if(activity.doubleTap)
              {
                  activity.mapViewHeight()
                  activity.doubleTap = false
                  // This padding keeps the map's own controls off the bottom edge of the smaller
                  // view.
                  activity.mMap!!.setPadding(0,0,0,100)

              } else {

                  activity.runOnUiThread(object :Runnable{
                      override fun run() {
                          activity.mMap!!.setPadding(0,0,0,200)
                          activity.mapMainRelativeLayout.layoutParams.height = activity.helper.pixelsToDps(activity,activity.screenHeight-120)

                          activity.mapMainRelativeLayout.layoutParams.height = activity.screenHeight-120
                          activity.mapMainRelativeLayout.requestLayout()

                          // New RelativeLayout params replace the old ones, with width matching
                          // the parent and height screenHeight minus 120; a screenHeight of 1920
                          // gives 1800.
                          var params = RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, (activity.screenHeight-120))
                          activity.mapMainRelativeLayout.layoutParams = params

                          activity.mapMainRelativeLayout.requestLayout()

                          var fragment = activity.supportFragmentManager.findFragmentById(R.id.geo_map_i_details_map) as SupportMapFragment?
                          var mapParams = fragment!!.view!!.layoutParams

                          mapParams.height = activity.screenHeight// layout_height in pixels

                          fragment.view!!.layoutParams = mapParams

                          activity.scrollView.setScrollingEnabled(false)
                      }

                  })


                  // Set right after posting the runnable, so the next tap takes the restore
                  // branch.
                  activity.doubleTap = true
              }


    }
}
