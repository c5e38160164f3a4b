/*
 * Renders one image entity as a clickable HTML anchor whose target is the entity's url and whose
 * text is its bezeichnung.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIBilderEntity

class GeoMapIIDataItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView)
{
    private val textView: TextView = itemView.findViewById(R.id.data_recycler_item_textView)

    internal fun bindTo(geoMapDataItem: GeoMapIIBilderEntity){

        textView.isClickable = true
        // Example: url "a" and bezeichnung "b" give "<a href='a'> b </a>", so the displayed link
        // text comes from b and its target from a.
        val html = "<a href='"+geoMapDataItem.url+"'> " + geoMapDataItem.bezeichnung + " </a>"
        textView.text = Html.fromHtml(html)
    }

}
