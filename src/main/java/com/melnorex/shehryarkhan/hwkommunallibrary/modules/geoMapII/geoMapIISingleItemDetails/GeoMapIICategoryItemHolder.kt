/*
 * Binds one category name into a centred TextView and, when the row is laid out by a
 * FlexboxLayoutManager, lets it grow to share the spare space in its line.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class GeoMapIICategoryItemHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView)
{
    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)


    internal fun bindTo(drawableRes: String){
        textView.text = drawableRes
        textView.gravity = Gravity.CENTER

        val layoutParams = textView.layoutParams
        // Under any other layout manager the params are of another type, so the grow factor is
        // skipped and the text keeps its natural width.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f
        }
    }
}
