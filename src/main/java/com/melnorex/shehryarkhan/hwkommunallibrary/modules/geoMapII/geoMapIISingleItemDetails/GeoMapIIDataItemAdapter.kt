/*
 * Feeds a list of image entities to a RecyclerView, one data_recycler_item row per entity. Each
 * inflated row gets a GeoMapIIDataItemHolder. At each position the whole entity, not just a
 * string, is handed to the holder, because the holder needs both url and bezeichnung to build its
 * link. The row count is the list size.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIBilderEntity

class GeoMapIIDataItemAdapter(private val geoMapIIDataItemObject: List<GeoMapIIBilderEntity>)
    : RecyclerView.Adapter<GeoMapIIDataItemHolder>()
{
    companion object{
        private val CAT_IMAGE_IDS = arrayOf("testq", "test3crrcecwsececcer4", "testsdwq", "tessstq", "t3rcecececcer4", "testqeefef", "tq", "test3crcecececcer4", "testgdfq", "tesssstq", "test3cececcer4", "testqfgsdvsd")
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoMapIIDataItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.data_recycler_item, parent, false)
        return GeoMapIIDataItemHolder(view)
    }
    override fun onBindViewHolder(holder: GeoMapIIDataItemHolder, position: Int) {
        holder.bindTo(geoMapIIDataItemObject[position])
    }

    override fun getItemCount(): Int {
        return  geoMapIIDataItemObject.size
    }
}
