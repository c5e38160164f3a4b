/*
 * Shows filter entries as checkable text rows and tracks which entries the user toggles. Each bind
 * draws a row from its entry's isSelected flag. A click flips the row's checked state and check
 * mark, writes the new flag back into the same entry object, and adds the entry to checkedItems or
 * removes it. The adapter then passes the entry to the listener lambda. A separate item-click
 * interface is kept in mItemClickListener and is used only by the holder's own click handler.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarInterface.CalendarFilterItemClickListener

/**
 * Clicks change the entries in calendarFilterObject in place, so whoever supplied the list sees
 * the updated isSelected flags without any copy being returned.
 */
class CalendarFilterItemsListAdapter(
    private var activity: Activity,
    private val calendarFilterObject: List<CalendarFilterSelectedDataModel>,
    val listener: (CalendarFilterSelectedDataModel) -> Unit
)
    :
    RecyclerView.Adapter<CalendarFilterItemsListAdapter.CustomCalendarFilterViewHolder>() {
    /**
     * Must be set through setItemClickListener before the holder's click handler runs; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mItemClickListener: CalendarFilterItemClickListener

    /**
     * Holds only entries toggled on in this adapter, so entries that start out selected are not in
     * it. Because isSelected is outside the data class's equals, remove matches entries by title
     * and id alone.
     */
    var checkedItems : ArrayList<CalendarFilterSelectedDataModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomCalendarFilterViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.calendar_filter_item, parent, false)
        return CustomCalendarFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return calendarFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomCalendarFilterViewHolder, position: Int) {
        //UI defining
            val calendarInnerItem = calendarFilterObject[position]
            // The same CheckedTextView is looked up on every access, and each row draws from the
            // entry at this position.
            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).text =
                calendarInnerItem.title
            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked =
                calendarInnerItem.isSelected

            //while intial checked or not
            if (calendarInnerItem.isSelected) {
                holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView)
                    .setCheckMarkDrawable(R.drawable.ic_check_mark)
                holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked =
                    true
            } else {
                holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView)
                    .setCheckMarkDrawable(android.R.color.transparent)
                holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked =
                    false
            }

            //when clicking
            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View){
                    println("beforecheckedItems "+checkedItems + ".size"+  checkedItems.size)
                    // Decides from the view's checked state rather than the entry's flag; the bind
                    // above keeps the two in step.
                    if (!holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked) {
                        //Initiate the property with selection to true
                            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView)
                                .setCheckMarkDrawable(R.drawable.ic_check_mark)
                            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked =
                                true
                            calendarInnerItem.isSelected = true
                            checkedItems.add(calendarInnerItem)
                        } else {
                            //Initiate the property with selection to false
                            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView)
                                .setCheckMarkDrawable(android.R.color.transparent)
                            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked =
                                false
                            calendarInnerItem.isSelected = false
                            // If the entry was never added, for example because it started
                            // selected, nothing matches and checkedItems stays unchanged.
                            checkedItems.remove(calendarInnerItem)
                        }
                    println("clikjkkik  onClick "+ position)
                    println("aftercheckedItems "+ checkedItems + ".size"+  checkedItems.size)
                    // Runs after the view, the flag and checkedItems are updated, so the callback
                    // already sees the new isSelected value.
                    listener(calendarInnerItem)
                }
            })
    }

    fun setItemClickListener(ic: CalendarFilterItemClickListener) {
        this.mItemClickListener = ic
    }

    /**
     * Wraps one inflated row and registers itself as the click handler of the row's text view when
     * the holder is created.
     */
    inner class CustomCalendarFilterViewHolder(val view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        private val itemTextView: CheckedTextView = view.findViewById(R.id.calendar_filter_item_textView)

        init {
            itemTextView.setOnClickListener(this@CustomCalendarFilterViewHolder)
        }

        override fun onClick(view: View?) {
            // layoutPosition picks the entry that the row shows at the time of the click.
            mItemClickListener.onItemClick(layoutPosition, calendarFilterObject[layoutPosition])
        }
    }
}
