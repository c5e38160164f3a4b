package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holds the loading row (loading_layout) that a null entry of the list stands for.
 */
class NotdiensteLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The loading_layout must contain a progressBar view; otherwise constructing this holder
     * fails.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
