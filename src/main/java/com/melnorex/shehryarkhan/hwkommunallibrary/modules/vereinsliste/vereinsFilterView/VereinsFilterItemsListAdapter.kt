/*
 * Shows a list of filter entries as check-marked rows and lets the user toggle them. Binding draws
 * each row from the entry's isSelected flag. A tap flips the row's check state, writes it back to
 * the entry, adds the entry to or removes it from checkedItems, and then passes the entry to the
 * constructor's listener. The entries themselves are mutated, so the caller's list reflects the
 * toggles.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

class VereinsFilterItemsListAdapter(private val activity: Activity,
                                           private val vereinsFilterObject: List<VereinsFilterSelectedDataModel>,val listener: (VereinsFilterSelectedDataModel) -> Unit) : RecyclerView.Adapter<VereinsFilterItemsListAdapter.CustomVereinsFilterViewHolder>() {

    /**
     * Set only through setItemClickListener; the holder's onClick reads it, and because it is
     * lateinit that read throws if the setter was never called.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener
    /**
     * Only taps in this adapter add to it, so entries already selected when first bound are not in
     * it and it can hold fewer entries than are selected.
     */
    var checkedItems = ArrayList<VereinsFilterSelectedDataModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomVereinsFilterViewHolder {
        return CustomVereinsFilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false))
    }

    override fun getItemCount(): Int {
        return vereinsFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomVereinsFilterViewHolder, position: Int) {

        val vereinsInnerItem = vereinsFilterObject[position]
        holder.view
            .findViewById<CheckedTextView>(R.id.news_filter_item_textView).text =
            vereinsInnerItem.title
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .isChecked = vereinsInnerItem.isSelected
        // Both branches set the drawable as well as the state, since a recycled row may still show
        // the previous entry's check mark.
        if(vereinsInnerItem.isSelected) {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                    .setCheckMarkDrawable(R.drawable.ic_check_mark)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                    .isChecked = true
        }
        else {
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                    .setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                    .isChecked = false
        }
        // This listener replaces the one the holder set in init, so after a bind taps go here
        // rather than to mItemClickListener.
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
            .setOnClickListener(object :View.OnClickListener {
                override fun onClick(v: View?) {
                    println("beforecheckedItems $checkedItems.size${checkedItems.size}")
                    if(!holder.view.findViewById<CheckedTextView?>(R.id.news_filter_item_textView).isChecked) {
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .setCheckMarkDrawable(R.drawable.ic_check_mark)
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .isChecked = true
                        vereinsInnerItem.isSelected = true
                        checkedItems.add(vereinsInnerItem)
                    }else{
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                                .setCheckMarkDrawable(android.R.color.transparent)
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                                .isChecked = false
                        vereinsInnerItem.isSelected = false
                        // remove uses data class equality on title and id only, so it drops the
                        // first entry with the same pair, e.g. title "A" with id 3.
                        checkedItems.remove(vereinsInnerItem)
                    }
                    println("clikjkkik  onClick $position")

                    println("aftercheckedItems $checkedItems.size${checkedItems.size}")

                    // Called after the flag and checkedItems are updated, so the listener sees the
                    // new state.
                    listener.invoke(vereinsInnerItem)
                }
            })



    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        this.mItemClickListener = ic
    }


    /**
     * Its click handler forwards the layout position to mItemClickListener, which must be set
     * first.
     */
    inner class CustomVereinsFilterViewHolder( val view: View)
        : RecyclerView.ViewHolder(view),View.OnClickListener {

        private val itemTextView: CheckedTextView
        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, layoutPosition)
        }

        init {


            itemTextView = view.findViewById(R.id.news_filter_item_textView)

            itemTextView.setOnClickListener(this)

        }

    }
}
