/*
 * Feeds a RecyclerView with one row per category, and each row shows only that category's
 * bezeichnung text. The list is fixed when the adapter is built, so the row count and contents
 * follow it directly.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

/** Adapter to show list of categories */
internal class GastronomieCategoryItemAdapter(private val gastronomieCategoryItemObject:
                                        List<GastronomieKategorienEntity>
) : RecyclerView.Adapter<GastronomieCategoryItemHolder>() {
    private var mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()

    /**
     * RecyclerView calls this when it needs a fresh row. attachToRoot is false because
     * RecyclerView adds the view to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GastronomieCategoryItemHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.news_category_item, parent, false)
        return GastronomieCategoryItemHolder(listItem)
    }

    companion object {
        private val CAT_IMAGE_IDS = arrayOf("testq",
            "test3crrcecwsececcer4", "testsdwq", "tessstq", "t3rcecececcer4",
            "testqeefef", "tq", "test3crcecececcer4", "testgdfq",
            "tesssstq", "test3cececcer4", "testqfgsdvsd")
    }

    /**
     * RecyclerView reuses a holder for the item at position, which lies in 0 until getItemCount().
     * For example, position 2 shows the third category's name.
     */
    override fun onBindViewHolder(holder: GastronomieCategoryItemHolder, position: Int) {
        val res = gastronomieCategoryItemObject[position].bezeichnung
        holder.bindTo(res)
    }

    override fun getItemCount(): Int = gastronomieCategoryItemObject.size
}
