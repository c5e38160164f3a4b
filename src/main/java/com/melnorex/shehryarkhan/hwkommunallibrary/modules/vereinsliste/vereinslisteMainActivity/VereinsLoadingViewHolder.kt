package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holds the loading row shown at the end of the list while the next page is fetched.
 */
class VereinsLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The row layout must contain R.id.progressBar. Without it, findViewById gives null and this
     * non-null property fails when the holder is constructed.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
