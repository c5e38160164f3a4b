package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A collection date row (abfall_item); the adapter looks its views up through view.
 */
class AbfallCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
