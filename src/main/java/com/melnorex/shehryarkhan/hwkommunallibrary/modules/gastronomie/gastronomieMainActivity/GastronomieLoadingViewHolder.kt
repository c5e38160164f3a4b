package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/** Holder of the loading row shown at the end of the list while the next page loads. */
class GastronomieLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder. The layout must contain progressBar, since the property is
     * non-null.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
