package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** Holder of one restaurant row; the adapter looks its views up through view. */
class GastronomieCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
