/*
 * Shows filter options as checkable rows and toggles one on each tap. Binding reads title and
 * isSelected from the caller's NewsFilterSelectedDataModel objects. A tap flips the check mark,
 * writes isSelected back into that same object, adds it to or removes it from checkedItems, and
 * then hands it to the listener lambda.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

class NewsFilterItemsListAdapter(private val activity: Activity, private val newsFilterObject: List<NewsFilterSelectedDataModel?>,
                                 val listener: (NewsFilterSelectedDataModel) -> Unit) :
        RecyclerView.Adapter<NewsFilterItemsListAdapter.CustomNewsFilterViewHolder>() {


    /**
     * This is lateinit, so reading it before setItemClickListener runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener

    /**
     * Holds only items toggled by taps here, so rows passed in already selected are absent until
     * they are tapped off and on again. Removal matches by title and id, since isSelected is
     * outside data-class equality.
     */
    var checkedItems = ArrayList<NewsFilterSelectedDataModel>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsFilterItemsListAdapter.CustomNewsFilterViewHolder {

        val view = LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false)

        return CustomNewsFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return newsFilterObject.size
    }


    override fun onBindViewHolder(holder: NewsFilterItemsListAdapter.CustomNewsFilterViewHolder, position: Int) {

        // Throws NullPointerException if the list holds null at this position.
        val newsInnerItem = newsFilterObject[position]!!

        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).text = newsInnerItem.title

        /* checking selected items */
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked = newsInnerItem.isSelected

        // Holders are recycled, so both branches reset the drawable and check state left by a
        // previous row.
        if (newsInnerItem.isSelected == true) {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setCheckMarkDrawable(R.drawable.ic_check_mark)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked = true
        } else {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked = false
        }

        // setOnClickListener replaces the listener the holder registered in init on this same
        // view, so taps on a bound row run this block.
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {

                println("beforecheckedItems " + checkedItems + ".size" + checkedItems.size)


                // The toggle keys off the view's check state, which binding keeps equal to
                // isSelected.
                if (holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked == false) {
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setCheckMarkDrawable(R.drawable.ic_check_mark)
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked = true
                    newsInnerItem.isSelected = true

                    checkedItems.add(newsInnerItem)

                } else {

                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked = false
                    newsInnerItem.isSelected = false

                    // Does nothing if the item was selected before reaching the adapter, because
                    // it was never added.
                    checkedItems.remove(newsInnerItem)
                }


                println("clikjkkik  onClick $position")

                println("aftercheckedItems " + checkedItems + ".size" + checkedItems.size)

                // Called after isSelected and checkedItems are updated, so the callback sees the
                // new state.
                listener(newsInnerItem)


            }
        })

    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        this.mItemClickListener = ic
    }


    /**
     * Declared inner so onClick can reach the adapter's mItemClickListener; layoutPosition gives
     * the row's current place in the layout.
     */
    inner class CustomNewsFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)

        init {
            itemTextView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, this.layoutPosition)
        }
    }

}
