/*
 * Shows a RecyclerView list of filter rows with check marks and tracks which rows the user
 * selects. onBindViewHolder copies each row's isSelected flag onto its CheckedTextView. It then
 * installs a click handler that flips the view, the row's flag and checkedItems together, and
 * passes the row to the constructor's listener. The caller's row objects are changed in place, so
 * their isSelected values reflect the taps. A NewsFilterItemClickListener can also be registered
 * through setItemClickListener for the view holder's own onClick.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

class GastronomieFilterItemsListAdapter(
    private var activity: Activity, private val gastronomieFilterObject:MutableList<GastronomieFilterSelectedDataModel>,
    val listener: (GastronomieFilterSelectedDataModel)->Unit): RecyclerView.Adapter<GastronomieFilterItemsListAdapter.CustomGastronomieFilterViewHolder> () {

    /**
     * Must be set through setItemClickListener before the view holder's onClick runs; reading it
     * while unset throws UninitializedPropertyAccessException.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener

    /**
     * Changes only through taps, so a row already selected before binding is not in this list
     * until it is tapped. Removal matches by title and id, because isSelected sits outside the
     * data class constructor and is ignored by equals.
     */
    var checkedItems: ArrayList<GastronomieFilterSelectedDataModel?> = ArrayList()  //selected items saved here




    inner class CustomGastronomieFilterViewHolder (val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener{
        private val itemTextView: CheckedTextView =
            view.findViewById(R.id.news_filter_item_textView) as CheckedTextView

        init {
            itemTextView.setOnClickListener(this)
        }

        // v is forced non-null, and layoutPosition gives the row's place in the current layout.
        override fun onClick(v: View?) {

            mItemClickListener.onItemClick(v!!, layoutPosition) //pass the click on to the registered listener

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomGastronomieFilterViewHolder {
        val inflater = LayoutInflater.from(activity)
        val thisCard = inflater.inflate(R.layout.news_filter_item, parent, false)
        return CustomGastronomieFilterViewHolder(thisCard)
    }

    override fun getItemCount(): Int {
        return gastronomieFilterObject.size
    }

    override fun onBindViewHolder(
        holder: CustomGastronomieFilterViewHolder,
        position: Int
    ) {

        val item = gastronomieFilterObject[position]

        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).text = item.title
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
            item.isSelected
        // Both branches reset the drawable and the checked state, because a recycled holder keeps
        // whatever the previous row left on it.
        if (item.isSelected) {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(R.drawable.ic_check_mark)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                true
        } else {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                false
        }


        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                println("beforecheckedItems $checkedItems.size" + checkedItems.size)
                // The view's checked state, not item.isSelected, decides the direction; binding
                // keeps them equal, so a first tap on an unchecked row selects it and a second tap
                // deselects it.
                if (!holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked) {
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .setCheckMarkDrawable(R.drawable.ic_check_mark)
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                        true
                    item.isSelected = true
                    checkedItems.add(item)  //add selected items

                } else {

                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                        false
                    item.isSelected = false
                    // For a row that started with isSelected true from the caller, this first tap
                    // finds no entry to remove, and checkedItems stays the same size.
                    checkedItems.remove(item) //remove deselected items

                }
                // position is the value captured when this row was bound, not the holder's current
                // position.
                println("clikjkkik  onClick $position")

                println("aftercheckedItems $checkedItems.size" + checkedItems.size)

                // Runs after the view, the flag and checkedItems are all updated, so the callback
                // sees the new isSelected value.
                listener.invoke(item)

            }
        })

    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic
    }
}
