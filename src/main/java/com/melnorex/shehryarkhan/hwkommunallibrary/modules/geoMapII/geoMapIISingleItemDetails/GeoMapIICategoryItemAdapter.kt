/*
 * Shows a list of category entities as text chips in a RecyclerView. RecyclerView calls
 * onCreateViewHolder to inflate a news_category_item row and wrap it in a
 * GeoMapIICategoryItemHolder. It then calls onBindViewHolder, which passes only the entity's
 * bezeichnung at that position to the holder. getItemCount sets the range of valid positions to
 * the list size.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIKategorienEntity

class GeoMapIICategoryItemAdapter(private val geoMapIICategoryItemObject: List<GeoMapIIKategorienEntity>)
    : RecyclerView.Adapter<GeoMapIICategoryItemHolder>()
{

    private var mainConfig = MainConfig()
    private val config = AppConfig()
    companion object{
        private val CAT_IMAGE_IDS = arrayOf("testq", "test3crrcecwsececcer4", "testsdwq", "tessstq", "t3rcecececcer4", "testqeefef", "tq", "test3crcecececcer4", "testgdfq", "tesssstq", "test3cececcer4", "testqfgsdvsd")
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoMapIICategoryItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false)
        return GeoMapIICategoryItemHolder(view)
    }
    /**
     * RecyclerView only passes positions below getItemCount, so the direct list index stays in
     * range as long as the list is not changed behind the adapter's back.
     */
    override fun onBindViewHolder(holder: GeoMapIICategoryItemHolder, position: Int) {
        holder.bindTo(geoMapIICategoryItemObject[position].bezeichnung)

    }

    override fun getItemCount(): Int {
        return  geoMapIICategoryItemObject.size
    }
}
