package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class SettingsAdapter : BaseAdapter {
    private val mainConfig = MainConfig()
    private var context: Context? = null
    private var item: ArrayList<SettingsFragment.Item>? = null
    private var originalItem: ArrayList<SettingsFragment.Item>? = null
    private lateinit var mItemTextViewClickListener: SettingsItemClickListener

    //Interface for the listener
    interface SettingsItemClickListener{
        fun onItemTextViewClick(itemSettings: SettingsFragment.Item,pos: Int)

    }
    /**
     * The no-argument constructor leaves item and context null, so getCount and getView would
     * throw until the other constructor is used.
     */
    constructor()
    constructor(context: Context, item: ArrayList<SettingsFragment.Item>,mItemTextViewClickListener: SettingsItemClickListener){
        this.context=context
        this.item=item
        this.mItemTextViewClickListener=mItemTextViewClickListener
    }

    override fun getCount(): Int {
        return item!!.size

    }

    override fun getItem(position: Int): Any =item?.get(position)!!
    override fun getItemId(position: Int): Long =position.toLong()
    /**
     * Every call inflates a fresh row and ignores convertView, so rows are never recycled; section
     * and entry rows use different layouts.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var itemView: View
        val inflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Rows are told apart by isSection(); a section row must be a SectionItem and an entry row
        // an EntryItem, or the casts below throw ClassCastException.
        if (item?.get(position)?.isSection!!) {
            itemView = inflater.inflate(R.layout.settings_section_item, parent, false)
            val sectionItem: TextView = itemView.findViewById(R.id.settings_section_item_textView)
            sectionItem.text=((item!!.get(position)) as SettingsFragment.SectionItem).title

        }
        else{
            itemView = inflater.inflate(R.layout.settings_item, parent, false)
            val entryItem: TextView = itemView.findViewById(R.id.settings_item_textView)
            val indicatorImageView: ImageView =itemView.findViewById(R.id.settings_indicator_imageView)
            // getColor(int, Theme) only exists from API 23; older devices fall back to the
            // deprecated single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                indicatorImageView.setColorFilter(GlobalApplication?.resoursesIn!!.getColor(R.color.colorDefaultTint, null));
            } else {
                indicatorImageView.setColorFilter(GlobalApplication?.resoursesIn!!.getColor(R.color.colorDefaultTint));
            }
            indicatorImageView.setImageResource(R.drawable.ic_chevron_right_24dp);
            entryItem.text=((item!!.get(position)) as SettingsFragment.EntryItem).title
            if (((item!!.get(position)) as SettingsFragment.EntryItem).title==mainConfig.dateschutz){

                // An empty privacy URL greys out and disables the entry so it cannot be opened.
                if (GlobalApplication?.datenschutzUrl!!.length==0){
                    entryItem.setTextColor(Color.parseColor(mainConfig.defaultGrayColor))
                    entryItem.setEnabled(false);
                }
                else{
                    entryItem.setTextColor(Color.BLACK)
                    entryItem.setEnabled(true);
                }
            }

            if (((item!!.get(position)) as SettingsFragment.EntryItem).title==mainConfig.impresum){

                if (GlobalApplication?.impressumUrl!!.length==0){
                    entryItem.setTextColor(Color.parseColor(mainConfig.defaultGrayColor))
                    entryItem.setEnabled(false);
                }
                else{
                    entryItem.setTextColor(Color.BLACK)
                    entryItem.setEnabled(true);
                }
            }

            // The version row shows only text: no background and no chevron. An empty version
            // string never matches, so no row is stripped then.
            if (GlobalApplication?.version!!.length>0 && (((item!!.get(position)) as SettingsFragment.EntryItem).title==GlobalApplication?.version)){
                entryItem.background=null;
                indicatorImageView.visibility= View.GONE;
            }

            // The click still fires for disabled or version rows, because the listener is attached
            // to every entry row regardless of state.
            entryItem.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    mItemTextViewClickListener.onItemTextViewClick(item!!.get(position) as SettingsFragment.EntryItem,position)
                }

            })

        }

        return itemView
    }


}
