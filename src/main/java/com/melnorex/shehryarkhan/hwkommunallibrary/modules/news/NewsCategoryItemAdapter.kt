/*
 * Shows a fixed list of NewsCategory objects in a RecyclerView. onCreateViewHolder inflates
 * R.layout.news_category_item into a NewsCategoryItemHolder, and onBindViewHolder passes that
 * holder the bezeichnung of the category at the bound position. The list is given once at
 * construction, so the item count and the positions always follow it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class NewsCategoryItemAdapter(private val newsCategoryItemObject: List<com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsCategory>) : RecyclerView.Adapter<NewsCategoryItemHolder>() {

    private var mainConfig: MainConfig = MainConfig()
    private val config = AppConfig()

    companion object {
        private val CAT_IMAGE_IDS = arrayOf(
            "testq",
            "test3crrcecwsececcer4",
            "testsdwq",
            "tessstq",
            "t3rcecececcer4",
            "testqeefef",
            "tq",
            "test3crcecececcer4",
            "testgdfq",
            "tesssstq",
            "test3cececcer4",
            "testqfgsdvsd"
        )
    }


    /**
     * RecyclerView calls this when it needs a new row; attachToRoot is false because RecyclerView
     * attaches the view to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsCategoryItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.news_category_item, parent, false)
        return NewsCategoryItemHolder(view);
    }

    override fun onBindViewHolder(holder: NewsCategoryItemHolder, position: Int) {
        // RecyclerView supplies a position from 0 until getItemCount(), so this index stays inside
        // the list.
        val newsObject = newsCategoryItemObject[position]
        holder.bindTo(newsObject.bezeichnung);
    }

    override fun getItemCount(): Int {
        return newsCategoryItemObject.size
    }


}
