package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface

import android.view.View

/**
 * Click on a row of a filter list. Screens override the form they need.
 */
interface NewsFilterItemClickListener {
    /**
     * The view form forwards to the position form, so overriding either one is enough.
     */
    fun onItemClick(view: View, position: Int) {
        onItemClick(position)
    }

    fun onItemClick(position: Int) {}
}
