/*
 * Shows one GeoMapIBilderEntity as link text built from its url and bezeichnung, and the adapter
 * calls it once per bound row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIBilderEntity

 class GeoMapIDataItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView

    init {
        textView = itemView.findViewById(R.id.data_recycler_item_textView)
    }

     internal fun bindTo(geoMapDataItem: GeoMapIBilderEntity) {
         textView!!.isClickable = true

         // Render the entry's name as a link to its URL
         val htmlText = "<a href='" + geoMapDataItem.url + "'> " + geoMapDataItem.bezeichnung + " </a>"
         // fromHtml parses the anchor into a styled span, so the name appears as a link instead of
         // raw tags; for url x and name Park, the text built is <a href='x'> Park </a>, shown as
         // Park with a space on each side.
         textView.text = Html.fromHtml(htmlText)

     }
}
