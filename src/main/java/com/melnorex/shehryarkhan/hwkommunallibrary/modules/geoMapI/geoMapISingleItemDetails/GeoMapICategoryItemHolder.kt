/*
 * Holds one category row and shows a label in it, centred, and lets the row stretch when a
 * FlexboxLayoutManager places it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R

 class GeoMapICategoryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView

    init {
        // Looked up once per holder, so each later bind reuses the same view.
        textView = itemView.findViewById(R.id.news_category_item_textView)
    }

     internal fun bindTo(drawableRes: String) {
         textView!!.text = drawableRes
         textView!!.gravity = Gravity.CENTER

         val layoutParams = textView!!.layoutParams
         // Only flex layout params carry flexGrow, so under other layout managers the row keeps
         // its inflated size; a grow of 1 shares free line space equally among rows.
         if (layoutParams is FlexboxLayoutManager.LayoutParams) {
             layoutParams.flexGrow = 1.0f
         }

     }
}
