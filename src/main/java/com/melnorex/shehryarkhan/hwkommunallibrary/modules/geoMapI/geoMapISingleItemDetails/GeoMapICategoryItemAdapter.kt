/*
 * Feeds a list of category entities into a RecyclerView with one row per entity, and each row
 * shows only that entity's bezeichnung text. RecyclerView first calls onCreateViewHolder to
 * inflate a news_category_item row and wrap it in a GeoMapICategoryItemHolder. It then calls
 * onBindViewHolder to hand the text at a position to that holder, while getItemCount sets the
 * range of valid positions.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIKategorienEntity

 class GeoMapICategoryItemAdapter(private val geoMapICategoryItemObject: List<GeoMapIKategorienEntity>) :
    RecyclerView.Adapter<GeoMapICategoryItemHolder>() {
    private var mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()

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


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoMapICategoryItemHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets layout params that suit it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.news_category_item, parent, false)

        return GeoMapICategoryItemHolder(view)

    }

    override fun onBindViewHolder(holder: GeoMapICategoryItemHolder, position: Int) {

        // Positions run from 0 to size minus 1, as set by getItemCount, so the lookup stays in
        // range; a recycled holder has its old text replaced here.
        holder.bindTo(geoMapICategoryItemObject[position].bezeichnung)
    }

    override fun getItemCount(): Int {
        // An empty list gives zero rows and no bind calls.
        return geoMapICategoryItemObject.size
    }
}
