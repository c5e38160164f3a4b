/*
 * Shows a list of filter entries as checkable text rows and tracks which ones the user toggles.
 * Each bind draws a row's check mark from the item's isSelected flag and attaches a click handler.
 * That handler flips the flag, the mark and the item's membership in checkedItems, then reports
 * the item through the constructor's listener. The flag lives on the model objects passed in, so
 * toggled state survives view recycling and is visible to the caller holding the same list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

class GeoMapIFilterItemsListAdapter(
    private var activity: Activity,
    private val geoMapIFilterObject: List<GeoMapIFilterSelectedDataModel>,
    val listener: (GeoMapIFilterSelectedDataModel ) -> Unit
) : RecyclerView.Adapter<GeoMapIFilterItemsListAdapter.CustomGeoMapIFilterViewHolder>() {

    /**
     * Must be set through setItemClickListener before the holder's onClick runs, because reading
     * an unset lateinit property throws.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener
    /**
     * Items switched on through this adapter, in click order. Items that arrive already selected
     * are only added after they are clicked. remove matches by data-class equality on title and
     * id, since isSelected is declared outside the constructor.
     */
    var checkedItems = ArrayList<GeoMapIFilterSelectedDataModel>()

    inner class CustomGeoMapIFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val itemTextView: CheckedTextView =
            view.findViewById(R.id.news_filter_item_textView)

        init {
            itemTextView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, layoutPosition)
        }
    }

    fun setItemClickListener(itemClickListener: NewsFilterItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomGeoMapIFilterViewHolder {
        // Inflate the row layout holding the checkable filter title
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.news_filter_item, parent, false)
        return CustomGeoMapIFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return geoMapIFilterObject.size
    }

    /**
     * Text, mark and click handler are all reapplied on every bind, because a recycled holder
     * still shows the previous item's state.
     */
    override fun onBindViewHolder(holder: CustomGeoMapIFilterViewHolder, position: Int) {

        val item = geoMapIFilterObject[position]

        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).text = item.title
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
            item.isSelected

        // The transparent drawable blanks the mark for unselected rows.
        if (item.isSelected) {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(R.drawable.ic_check_mark)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .isChecked = true
        } else {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .isChecked = false
        }

        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    println("beforecheckedItems $checkedItems.size${checkedItems!!.size}")


                    // The branch reads the view's state, which bind set from item.isSelected. For
                    // example, an item arriving with isSelected true shows the mark, and its first
                    // click deselects it. The remove call then changes nothing, because that item
                    // was never added.
                    if (!holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked) {

                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .setCheckMarkDrawable(R.drawable.ic_check_mark)
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .isChecked = true
                        item.isSelected = true

                        checkedItems.add(item)
                    } else {
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .setCheckMarkDrawable(android.R.color.transparent)
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .isChecked = false
                        item.isSelected = false

                        checkedItems.remove(item)
                    }
                    println("clikjkkik  onClick $position")
                    println("aftercheckedItems $checkedItems.size${checkedItems!!.size}")

                    // Runs after the flag and checkedItems are updated, so the callback sees the
                    // new selection.
                    listener(item)

                }
            })
    }


}
