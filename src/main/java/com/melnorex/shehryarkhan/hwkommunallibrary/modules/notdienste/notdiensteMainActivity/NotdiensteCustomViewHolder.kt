package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one on-duty service row (notdienste_item); the adapter looks its views up through view.
 */
class NotdiensteCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
