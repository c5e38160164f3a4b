package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holder of the loading row shown while the next page of companies is fetched.
 */
class FirmenLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder. The layout must contain progressBar, since the property is
     * non-null.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
