/*
 * Toggles the detail map between normal size and an enlarged view when the full-screen icon is
 * tapped. The activity's doubleTap flag holds the mode: a tap while it is false enlarges the map
 * and sets the flag, and a tap while it is true calls mapViewHeight and clears it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/*
class to handle
full screen icon click
*/
internal class MapFullScreenClickListener(private val activity: GastronomieSingleItemDetailsActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {

        println("mapFullScreenIconImageView tapped")
        // True means the map is currently enlarged, so this branch shrinks it and sets the smaller
        // bottom padding.
        if (activity.doubleTap) {
            activity.mapViewHeight()
            activity.doubleTap = false
            activity.mMap!!.setPadding(0, 0, 0, 100)
        } else {

            // Stuff that updates the UI
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    activity.mMap!!.setPadding(0, 0, 0, 200)
                    activity.mapMainRelativeLayout.layoutParams.height =
                        activity.helper.pixelsToDps(
                            activity,
                            activity.screenHeight - 120
                        )
                    activity.mapMainRelativeLayout.layoutParams.height =
                        activity.screenHeight - 120
                    activity.mapMainRelativeLayout.requestLayout()

                    // Example: with screenHeight 1920, the container becomes 1800 pixels tall at
                    // full width, while the map view below gets the full 1920.
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        activity.screenHeight - 120
                    )
                    activity.mapMainRelativeLayout.layoutParams =
                        params
                    activity.mapMainRelativeLayout.requestLayout()
                    // The map fragment must be present, or the !! throws.
                    val mapFragment =
                        activity.supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
                    val mapView = mapFragment!!.view!!
                    val mapViewParams = mapView.layoutParams
                    mapViewParams.height = activity.screenHeight
                    mapFragment.view!!.layoutParams = mapViewParams
                    // Scrolling of the surrounding scroll view stays off while the map is
                    // enlarged.
                    activity.scrollView.setScrollingEnabled(false)
                }
            })


            // onClick runs on the UI thread, so the block above has already run when the flag
            // flips.
            activity.doubleTap = true
        }
    }

}
