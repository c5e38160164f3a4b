package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The vertical layout of the module lists.
 */
class NewsCustomLinearLayoutManager(context: Context) : LinearLayoutManager(context)
