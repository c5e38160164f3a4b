package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * The loading row (loading_layout) shown while the next page is fetched.
 */
class AbfallLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * loading_layout must hold a view with id progressBar; a missing one fails when the holder is
     * built.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
