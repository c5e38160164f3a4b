/*
 * Shows the waste-calendar districts as checkable rows. Each tap flips the row's check mark and
 * the model's isSelected flag together, keeps checkedItems in step and then passes the model to
 * the listener lambda. The list is shown as given; the adapter neither copies nor sorts it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface.AbfallFilterItemClickListener
import kotlinx.android.synthetic.main.abfall_filter_item.view.*

class AbfallDistrictFilterItemsListAdapter(private val activity: Activity,
                                           private val abfallFilterObject: List<AbfallDistrictFilterSelectedDataModel?>,
                                           val listener: (AbfallDistrictFilterSelectedDataModel) -> Unit
): RecyclerView.Adapter<AbfallDistrictFilterItemsListAdapter.CustomAbfallDistrictFilterViewHolder>() {

    // Holds only models selected by taps in this adapter. Items that are already selected when the
    // list is bound are not in it until they are tapped.
    var checkedItems= ArrayList<AbfallDistrictFilterSelectedDataModel>()

    // lateinit, so setItemClickListener must be called before the holder's onClick runs, or an
    // UninitializedPropertyAccessException is thrown.
    private lateinit var mItemClickListener: AbfallFilterItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbfallDistrictFilterItemsListAdapter.CustomAbfallDistrictFilterViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.abfall_filter_item,parent,false)
        return CustomAbfallDistrictFilterViewHolder(view)
    }

    override fun getItemCount()=abfallFilterObject.size

    override fun onBindViewHolder(holder: AbfallDistrictFilterItemsListAdapter.CustomAbfallDistrictFilterViewHolder, position: Int) {

            // Every entry must be non-null; a null entry throws a NullPointerException when it is
            // bound.
            val abfallInnerItem = abfallFilterObject[position]!!
            holder.view.abfall_filter_item_textView.text = abfallInnerItem.title
            holder.view.abfall_filter_item_textView.isChecked = abfallInnerItem.isSelected

            // Both branches set the check mark and the checked state, because a recycled holder
            // still shows the previous row's state.
            if(abfallInnerItem.isSelected){
                holder.view.abfall_filter_item_textView.setCheckMarkDrawable(R.drawable.ic_check_mark)
                holder.view.abfall_filter_item_textView.isChecked = true
            } else{
                holder.view.abfall_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent)
                holder.view.abfall_filter_item_textView.isChecked = false
            }

            // The listener is replaced on every bind, so it always closes over this position's
            // model rather than the one a recycled holder showed before.
            holder.view.abfall_filter_item_textView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Reads the view's checked state instead of the model. The two agree because
                    // bind and click always set them together.
                    if(!holder.view.abfall_filter_item_textView.isChecked) {
                        holder.view.abfall_filter_item_textView.setCheckMarkDrawable(R.drawable.ic_check_mark)
                        holder.view.abfall_filter_item_textView.isChecked = true
                        abfallInnerItem.isSelected = true
                        checkedItems.add(abfallInnerItem)
                    } else {
                        holder.view.abfall_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent)
                        holder.view.abfall_filter_item_textView.isChecked = false
                        abfallInnerItem.isSelected = false
                        // The data class equality compares title and id only, so this removes the
                        // first equal entry, not necessarily this instance.
                        checkedItems.remove(abfallInnerItem)
                    }


                    // Called for both selecting and clearing a row, after the state has changed.
                    // The receiver reads isSelected to tell which happened.
                    listener(abfallInnerItem)

                }
            })

    }

    inner class CustomAbfallDistrictFilterViewHolder(val view: View): RecyclerView.ViewHolder(view),
        View.OnClickListener {

        private val itemTextView: CheckedTextView = itemView.findViewById(R.id.abfall_filter_item_textView)
        init{
            itemTextView.setOnClickListener(this)
        }
        override fun onClick(v: View) {
            mItemClickListener.onItemClick(v, layoutPosition)
        }
    }

    fun setItemClickListener(ic: AbfallFilterItemClickListener) {
        mItemClickListener = ic
    }



}
