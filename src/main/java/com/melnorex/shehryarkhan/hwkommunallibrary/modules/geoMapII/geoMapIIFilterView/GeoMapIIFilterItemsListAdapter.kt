/*
 * Shows filter entries as checkable rows in a RecyclerView. Each bind sets the row's check mark
 * from the model's isSelected flag. It then installs a click handler that toggles the view and the
 * model together, keeps checkedItems in step and passes the item to the listener lambda. The
 * models are the caller's own objects, so toggles also change isSelected on the list that was
 * passed in.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

import kotlinx.android.synthetic.main.news_filter_item.view.*

class GeoMapIIFilterItemsListAdapter(private var activity: Activity, private val geoMapIIFilterObject: List<GeoMapIIFilterSelectedDataModel>, val listener: (GeoMapIIFilterSelectedDataModel) -> Unit):
    RecyclerView.Adapter<GeoMapIIFilterItemsListAdapter.CustomGeoMapIIFilterViewHolder>(){

    private lateinit var mItemClickListener: NewsFilterItemClickListener
    // Starts empty and only changes through row clicks, so models that arrive with isSelected
    // already true are missing from it until they are toggled off and on again.
    var checkedItems = ArrayList<GeoMapIIFilterSelectedDataModel>()

    inner class CustomGeoMapIIFilterViewHolder(val view: View): RecyclerView.ViewHolder(view), View.OnClickListener{
        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, layoutPosition)
        }
        private val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)

        init {
            itemTextView.setOnClickListener(this)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomGeoMapIIFilterViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve.
        val view = LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false)
        return CustomGeoMapIIFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return geoMapIIFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomGeoMapIIFilterViewHolder, position: Int) {
        // The click handler below captures this item. Rebinding a recycled holder installs a new
        // handler, so a click always acts on the item the row now shows.
        val geoMapIIInnerItem = geoMapIIFilterObject.get(position)
        holder.view.news_filter_item_textView.text = geoMapIIInnerItem.title.toString()
        holder.view.news_filter_item_textView.isChecked = geoMapIIInnerItem.isSelected
        if (geoMapIIInnerItem.isSelected) {
            holder.view.news_filter_item_textView.setCheckMarkDrawable(R.drawable.ic_check_mark)
            holder.view.news_filter_item_textView.isChecked = true

        }else{
            // A transparent color resource used as the check mark hides the tick without changing
            // the view type.
            holder.view.news_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent);
            holder.view.news_filter_item_textView.isChecked = false
        }
        holder.view.news_filter_item_textView.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                println("beforecheckedItems $checkedItems.size" + checkedItems.size)
                // The view's checked state decides which way to toggle; it matches isSelected
                // because binding set both.
                if (!holder.view.news_filter_item_textView.isChecked) {
                    holder.view.news_filter_item_textView.setCheckMarkDrawable(R.drawable.ic_check_mark)
                    holder.view.news_filter_item_textView.isChecked = true

                    geoMapIIInnerItem.isSelected = true
                    checkedItems.add(geoMapIIInnerItem)
                }else {
                    holder.view.news_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent);
                    holder.view.news_filter_item_textView.isChecked = false
                    geoMapIIInnerItem.isSelected = false
                    // Removal matches on title and id, since isSelected is outside data-class
                    // equality; it removes the first match and does nothing if there is none.
                    checkedItems.remove(geoMapIIInnerItem)
                }
                println("clikjkkik  onClick $position")
                println("aftercheckedItems $checkedItems.size" + checkedItems.size)

                // Runs after the model and checkedItems are updated, so the callback sees the new
                // isSelected value.
                listener(geoMapIIInnerItem)
            }


        })

    }

    fun setItemClickListener(ic: NewsFilterItemClickListener){
        this.mItemClickListener = ic
    }
}
