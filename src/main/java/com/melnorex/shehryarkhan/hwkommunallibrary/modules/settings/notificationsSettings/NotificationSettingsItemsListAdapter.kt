/*
 * Shows the notification settings of one category as rows, each with a title and a switch. On
 * bind, the switch state comes from shared preferences under the key categoryTitle + title if a
 * value is stored there, and otherwise from the item's isOn. Both are gated by
 * GlobalApplication.notificationStateFlag. Changes made in code are tagged "ignore" so the change
 * listener skips them. Toggles made by the user go to SwitchItemToggleListener, either as
 * onSwitchClick or, when the global flag is off, as pushSettingsStatus(false).
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * categoryTitle prefixes every preference key, and the order of categoryObject sets the row order.
 */
class NotificationSettingsItemsListAdapter(private var categoryTitle: String, recyclerView: RecyclerView, private var activity: Activity,private val categoryObject: List<NotificationSettingsSelectedDataModel>, switchItemToggleListener: SwitchItemToggleListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

   /**
    * Reassigned on every bind, so it holds the switch of the most recently bound row, not of any
    * particular item.
    */
   private lateinit var  switchSingle: Switch
   private var mainConfig = MainConfig()
   private val config = AppConfig()
   private val helper = HelperDate()
  private var sharedPreference: SharedPreference? = SharedPreference(activity)
   private var mSwitchItemToggleListener: SwitchItemToggleListener? = switchItemToggleListener

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       val view = LayoutInflater.from(activity).inflate(R.layout.notification_settings_item, parent, false)
       return NotificationCustomViewHolder(view)
   }

   override fun getItemCount(): Int {
       return categoryObject.size

   }

   /**
    * Only affects the last bound switch, and throws UninitializedPropertyAccessException if no row
    * has been bound yet, because switchSingle is lateinit.
    */
   fun enableSwitch(bool: Boolean) {
       switchSingle.isEnabled=bool
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if (holder is NotificationCustomViewHolder) {

           val categoryInnerItem = categoryObject[position]
           val title = categoryInnerItem.title
           val on = categoryInnerItem.isOn
           val cellHolder = holder as NotificationCustomViewHolder
           val titleTextView = cellHolder.view.findViewById<TextView>(R.id.notification_settings_item_textView)
           val switchView = cellHolder.view.findViewById<Switch>(R.id.notification_settings_switch)
           switchSingle = cellHolder.view.findViewById(R.id.notification_settings_switch)

           titleTextView.text = title
           // if a state for this item is stored in the shared preferences, apply it to the switch
           if (sharedPreference!!.getValueString(categoryTitle + title) != null) {
               Log.e("\n!=null",categoryTitle+" "+title)
               // With the global flag off, a stored value is ignored and the switch is forced
               // unchecked, while isEnabled is left untouched.
               if (GlobalApplication.notificationStateFlag!!) {
                   switchView.isEnabled = true
                   val value: String? = sharedPreference!!.getValueString(categoryTitle + title)
                   Log.e("\ngetValueString",categoryTitle+" "+title)
                   // The listener from this view's previous bind is still attached at this point,
                   // so the tag makes it return early instead of reporting a toggle for a stale
                   // item.
                   switchView.setTag("ignore")
                   switchView.isChecked = value!!.toBoolean()
                   switchView.setTag(null)
               }else{
                   Log.e("\nget ","isChecked = false")
                   switchView.setTag("ignore")
                   switchView.isChecked = false
                   switchView.setTag(null)
               }


           }
           // otherwise use the item's own state
           else {
               if (GlobalApplication.notificationStateFlag!!) {
                   switchView.isEnabled=true
                   Log.e("\n=null ","isOn")
                   switchView.setTag("ignore")
                   switchView.isChecked=on
                   switchView.setTag(null)
               }
           }

           // set switch item change listener; programmatic changes are marked by the "ignore" tag
           switchView.setOnCheckedChangeListener(null)
           // The listener captures this bind's item and position, so the position it reports is
           // the one at bind time.
           switchView.setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
               override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                   // The tag is non-null only while the bind code above sets isChecked.
                   if (buttonView!!.tag != null)
                       return


                   // The flag is read again at click time, so it may differ from its value when
                   // the row was bound.
                   if (GlobalApplication.notificationStateFlag!!) {
                       switchView.isEnabled=true

                       Log.e("switchView", categoryTitle+" "+position)
                       mSwitchItemToggleListener!!.onSwitchClick(categoryInnerItem,isChecked,position)
                   }
                   else{
                       // The switch is disabled and the host is told the status is false;
                       // onSwitchClick is not called in this branch.
                       switchView.isEnabled = false
                       mSwitchItemToggleListener!!.pushSettingsStatus(false)
                   }

               }

           })
       }

   }


   /**
    * The host implements this; the adapter calls only onSwitchClick and pushSettingsStatus.
    */
   interface SwitchItemToggleListener {
       fun pushSettingsStatus(statusFlag: Boolean)
       fun onSwitchClick(item: NotificationSettingsSelectedDataModel, state : Boolean, pos: Int)
       fun didChangeSwitchStateOnCell(statusFlag: Boolean)
   }

   /**
    * Holds only the root view, so each bind looks up the title and switch by id.
    */
   class NotificationCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
