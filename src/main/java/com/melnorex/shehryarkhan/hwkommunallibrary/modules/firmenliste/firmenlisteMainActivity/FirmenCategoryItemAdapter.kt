/*
 * Fills a RecyclerView with one text cell per company category. Each cell inflates
 * news_category_item and shows that entity's bezeichnung through FirmenCategoryItemHolder.bindTo.
 * The item count and positions come straight from the list passed in, so an empty list shows no
 * cells.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class FirmenCategoryItemAdapter(private val firmenCategoryItemObject:List<FirmenKategorienEntity>)
    : RecyclerView.Adapter<FirmenCategoryItemHolder>() {

    private var mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    companion object{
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
     * The inflate call uses attachToRoot false because RecyclerView attaches the view itself;
     * parent still supplies the matching layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirmenCategoryItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false)
        return FirmenCategoryItemHolder(view)
    }

    override fun onBindViewHolder(holder: FirmenCategoryItemHolder, position: Int) {
        // RecyclerView passes a position in 0 until getItemCount(), so the cells follow the list
        // order directly.
        holder.bindTo(firmenCategoryItemObject[position].bezeichnung)
    }

    override fun getItemCount(): Int {
        return firmenCategoryItemObject.size
    }
}
