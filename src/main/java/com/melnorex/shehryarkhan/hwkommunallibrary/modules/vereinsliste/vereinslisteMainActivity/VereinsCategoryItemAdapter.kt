package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

/**
 * Shows one text tile per category, taking each entry's bezeichnung as its label; the list is
 * fixed at construction, so replacing categories means a new adapter.
 */
class VereinsCategoryItemAdapter(
    // in the constructor we have all the titles that we're gonna display
    private val vereinsCategoryItemObject : List<VereinsKategorienEntity>

    ) : RecyclerView.Adapter<VereinsCategoryItemHolder>()
{
    private var mainConfig = MainConfig()
    private val config = AppConfig()

    /**
     * The image ids are not read anywhere in this adapter; labels come from the entities, not from
     * this array.
     */
    companion object {
        private val CAT_IMAGE_IDS = arrayOf("testq",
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
            "testqfgsdvsd")
    }



    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VereinsCategoryItemHolder {

        // first we inflate the View in which we're gonna be displaying the title
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.news_category_item,
            parent,
            false
        )

        //here we return a RecyclerView.ViewHolder with that inflated View
        return VereinsCategoryItemHolder(view)

    }


    override fun getItemCount(): Int {
        // An empty list gives zero tiles and onBindViewHolder is never called.
        return vereinsCategoryItemObject.size
    }

    override fun onBindViewHolder(
        holder: VereinsCategoryItemHolder,
        position: Int
    ) {
        // Position comes from RecyclerView and stays below getItemCount, so the index stays within
        // the list.
        holder.bindTo(vereinsCategoryItemObject[position].bezeichnung)
    }
}
