package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holder of the loading row shown while the next page of news is fetched.
 */
class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The row layout must contain a progressBar view; otherwise this non-null property fails at
     * construction.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
