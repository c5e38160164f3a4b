/*
 * Feeds a list of GeoMapIBilderEntity items into a RecyclerView as rows inflated from
 * data_recycler_item. On bind, each row's GeoMapIDataItemHolder receives the whole entity and
 * decides which fields to show. The adapter itself only maps positions to list entries and reports
 * the list size.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIBilderEntity

 class GeoMapIDataItemAdapter(private val geoMapIDataItemObject: List<GeoMapIBilderEntity>) :
    RecyclerView.Adapter<GeoMapIDataItemHolder>() {


    companion object {

        private val CAT_IMAGE_IDS = arrayOf(
            "testq",
            "test3crrcecwsececcer4",
            "testsdwq",
            "tessstq",
            "t3rcecececcer4",
            "testqeefef",
            "tq",
            "test3crcecececcer4",
            "testgdfq",
            "tesssstq",
            "test3cececcer4",
            "testqfgsdvsd"
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoMapIDataItemHolder {
        // attachToRoot is false since RecyclerView attaches the row when it lays it out.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.data_recycler_item, parent, false)

        return GeoMapIDataItemHolder(view)

    }

    override fun onBindViewHolder(holder: GeoMapIDataItemHolder, position: Int) {

        // Passes the full entity rather than a string because the holder needs both the name and
        // the url.
        holder.bindTo(geoMapIDataItemObject[position])
    }

    override fun getItemCount(): Int {
        // Returns zero for an empty list, which leaves the view with no rows.
        return geoMapIDataItemObject.size
    }
}
