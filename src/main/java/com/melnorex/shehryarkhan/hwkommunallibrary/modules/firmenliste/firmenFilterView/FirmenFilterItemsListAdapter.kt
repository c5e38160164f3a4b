/*
 * Shows filter options as checkable rows and toggles a row's selection when it is tapped.
 * onBindViewHolder draws the check mark from the item's isSelected flag. Its click lambda flips
 * that flag on the shared model object, adds the item to or removes it from checkedItems, then
 * hands the item to listener. The list passed in is read only by index and never replaced, so
 * selection state lives in those model objects.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

import kotlinx.android.synthetic.main.news_filter_item.view.*

class FirmenFilterItemsListAdapter(
    private val activity: Activity,
    private val firmenFilterObject: List<FirmenFilterSelectedDataModel>,
    val listener: (FirmenFilterSelectedDataModel) -> Unit
) :
    RecyclerView.Adapter<FirmenFilterItemsListAdapter.CustomFirmenFilterViewHolder>() {

    // Must be set through setItemClickListener before a holder's onClick runs, because reading an
    // unset lateinit throws.
    private lateinit var mItemClickListener: NewsFilterItemClickListener
    // Collects items selected by taps over this adapter's life; remove() matches by data-class
    // equality on title and id.
    var checkedItems = ArrayList<FirmenFilterSelectedDataModel>()

    inner class CustomFirmenFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView) as CheckedTextView



        // Reports the holder's layout position to mItemClickListener; onBindViewHolder later sets
        // a new click listener on the same text view.
        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, this.layoutPosition)
        }

        init {
            itemTextView.setOnClickListener(this)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomFirmenFilterViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false)
        return CustomFirmenFilterViewHolder(view)
    }


    override fun getItemCount(): Int {
        return firmenFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomFirmenFilterViewHolder, position: Int) {

        val firmenInnerItem = firmenFilterObject[position]

        holder.view.news_filter_item_textView.text = firmenInnerItem.title
        holder.view.news_filter_item_textView.isChecked = firmenInnerItem.isSelected



        // Sets both the drawable and the checked state, so a recycled view doesn't keep the
        // previous row's mark; a transparent color stands in for an empty check mark.
        if (firmenInnerItem.isSelected){
            holder.view.news_filter_item_textView.setCheckMarkDrawable(R.drawable.ic_check_mark)
            holder.view.news_filter_item_textView.isChecked = true
        }else {
            holder.view.news_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent)
            holder.view.news_filter_item_textView.isChecked = false
        }

        holder.view.news_filter_item_textView.setOnClickListener {

            println("beforecheckedItems " + checkedItems + ".size" + checkedItems.size)

            // The view's current checked state decides the direction: for example, an unchecked
            // row becomes checked, its item is marked selected and it is appended to checkedItems.
            if (!holder.view.news_filter_item_textView.isChecked) {
                holder.view.news_filter_item_textView.setCheckMarkDrawable(R.drawable.ic_check_mark)
                holder.view.news_filter_item_textView.isChecked = true
                firmenInnerItem.isSelected = true
                checkedItems.add(firmenInnerItem)

            } else {
                holder.view.news_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent)
                holder.view.news_filter_item_textView.isChecked = false
                firmenInnerItem.isSelected = false
                checkedItems.remove(firmenInnerItem)
            }
            println("clikjkkik  onClick " + position)
            println("aftercheckedItems " + checkedItems + ".size" + checkedItems.size)

            // Runs after checkedItems and isSelected are updated, so the callback sees the new
            // state.
            listener.invoke(firmenInnerItem)
        }

    }



    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        this.mItemClickListener = ic
    }


}
