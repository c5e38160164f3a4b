/*
 * Supplies only the contents of a marker's info window: a vertical layout with a bold title and an
 * optional snippet. The map draws its own frame around it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Info window of a single map marker: its title over its snippet, each on as many lines as needed.
 */
class CustomMarkerInfoWindow(private val context: Context) : GoogleMap.InfoWindowAdapter {

    /**
     * Returning null keeps the map's default frame, and the map then calls getInfoContents.
     */
    override fun getInfoWindow(marker: Marker): View? = null

    override fun getInfoContents(marker: Marker): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val title = TextView(context)
        title.text = marker.title
        title.setTypeface(null, android.graphics.Typeface.BOLD)
        layout.addView(title)
        // The snippet view is added only when the snippet is non-empty, so a marker with only a
        // title shows one line.
        if (!marker.snippet.isNullOrEmpty()) {
            val snippet = TextView(context)
            snippet.text = marker.snippet
            layout.addView(snippet)
        }
        return layout
    }
}
