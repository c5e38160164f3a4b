package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of one company row; the adapter looks up the row's views through view.
 */
class FirmenCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
