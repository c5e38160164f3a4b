package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of one news card; the adapter looks up the card's views through view.
 */
class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
