package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one club row (vereins_item); the adapter looks its views up through view.
 */
class VereinsCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
