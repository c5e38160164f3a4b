/*
 * Shows bookmark titles in a RecyclerView. Each row has a popup menu for editing or deleting that
 * one item, and a long-press starts a contextual action mode for picking several rows and deleting
 * them after a yes/no dialog. onBindViewHolder fills a row and hands its views to update, which
 * applies the selection colors and installs the tap and long-press handlers. Those handlers share
 * selectedItems, multiSelect, actionMode and noRefreshFlag with the action mode callbacks built in
 * init. Single-item and bulk actions are reported to the listener passed in; bulk deletion also
 * removes rows from the backing list and, when a user ID is set, from the database.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.util.ArrayList

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class BookmarkAdapter(activity: Activity, private val bookmarkObject: MutableList<BookmarkItemModel>, itemClickListener: BookmarkItemClickListener) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Receives every row action; it is assigned from the constructor argument in init.
     */
    val mItemTextViewClickListener: BookmarkItemClickListener
    private var activity: Activity
    private var mainConfig: MainConfig
    private val config: AppConfig
    private val database: DatabaseService
    /**
     * True only between onCreateActionMode and onDestroyActionMode; while true, taps toggle
     * selection instead of reporting an item click.
     */
    private var multiSelect = false
    /**
     * Holds the rows picked in action mode; contains and remove rely on BookmarkItemModel's
     * equals.
     */
    private val selectedItems: MutableList<BookmarkItemModel>
    /**
     * Non-null while the contextual bar is shown; null lets the row menu open and lets a
     * long-press start a new mode.
     */
    private var actionMode: ActionMode? = null
    /**
     * Root of the activity window, used to post the delayed close-button styling and to search for
     * that button.
     */
    val decorView: ViewGroup
    /**
     * Set when deletion is confirmed so onDestroyActionMode skips notifyDataSetChanged; the
     * delayed runnable in onPrepareActionMode resets it to false.
     */
    private var noRefreshFlag = false
    private val actionModeCallbacks: ActionMode.Callback

    /**
     * Rows are inflated with the activity as context, not the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context: Context = activity
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.bookmark_item, parent, false)
        return BookmarkCustomViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bookmarkObject.size
    }

    /**
     * Only BookmarkCustomViewHolder rows are bound; other holders are left as they are.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is BookmarkCustomViewHolder) {
            val model = bookmarkObject[position]
            val title = model.title
            val itemTextViewId = R.id.bookmarks_item_textView
            val menuImageViewId = R.id.bookmarks_item_menu_imageView
            val itemTagImageViewId = R.id.bookmarks_item_tag_imageView
            val mainLayoutId = R.id.bookmarks_item_constraintLayout
            val mainLayout = holder.view.findViewById<ConstraintLayout>(mainLayoutId)
            val titleTextView = holder.view.findViewById<TextView>(itemTextViewId)
            val tagImageView = holder.view.findViewById<ImageView>(itemTagImageViewId)
            val menuImageView = holder.view.findViewById<ImageView>(menuImageViewId)
            titleTextView.text = title
            // The popup opens only when no action mode is active, so a single-item edit or delete
            // can't start during multi-select.
            menuImageView.setOnClickListener {
                if (actionMode == null) {
                    // custom menu style
                    val wrapper = ContextThemeWrapper(activity as Context, R.style.PopupMenuStyle)
                    val holderItemCustom = holder as BookmarkCustomViewHolder
                    val menuImageView: ImageView = holderItemCustom.view.findViewById(R.id.bookmarks_item_menu_imageView)
                    val menu = PopupMenu(wrapper, menuImageView)
                    menu.inflate(R.menu.bookmark_list_menu)
                    // Both menu actions pass the model and the position captured when this row was
                    // bound.
                    menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.bookmark_menu_edit -> {
                                    Log.e("edit", "tap")
                                    mItemTextViewClickListener.onItemEditClick(model, position)
                                    return true
                                }
                                R.id.bookmark_menu_delete -> {
                                    Log.e("delete", "tap")
                                    mItemTextViewClickListener.onItemDeleteClick(model, position)
                                    return true
                                }
                            }
                            // Unhandled menu IDs are not consumed.
                            return false
                        }
                    })
                    menu.show()
                    Log.e("menuImageView", "tap")
                }
            }
            // Re-applies title and selection state on every bind, so a recycled view doesn't keep
            // another row's highlight.
            update(model, titleTextView, mainLayout, tagImageView, position)
        }
    }

    /**
     * Gets the row's views directly, so the handlers can recolor this row in place without a
     * rebind.
     */
    fun update(value: BookmarkItemModel, titleTextView: TextView, mainLayout: ConstraintLayout, tagImageView: ImageView, position: Int) {
        titleTextView.text = value.title
        if (selectedItems.contains(value)) {
            mainLayout.setBackgroundColor(Color.LTGRAY)
            tagImageView.setImageResource(R.drawable.ic_check_mark)
        } else {
            mainLayout.setBackgroundColor(Color.WHITE)
            tagImageView.setImageResource(R.drawable.ic_tag)
        }
        // A long-press starts action mode if none is active; the row is toggled only if
        // multiSelect is true, and onCreateActionMode is what sets it.
        titleTextView.setOnLongClickListener(object : OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                Log.e("titleTextView", "taplong")
                if (actionMode == null) {
                    actionMode = (view.context as AppCompatActivity).startSupportActionMode(actionModeCallbacks)
                }
                if (multiSelect) {
                    if (selectedItems.contains(value)) {
                        selectedItems.remove(value)
                        mainLayout.setBackgroundColor(Color.WHITE)
                        tagImageView.setImageResource(R.drawable.ic_tag)
                    } else {
                        selectedItems.add(value)
                        mainLayout.setBackgroundColor(Color.LTGRAY)
                        tagImageView.setImageResource(R.drawable.ic_check_mark)
                    }
                }
                val selectedItemSize = selectedItems.size
                if (actionMode != null) {
                    // The title is the count plus the configured text, e.g. three selected rows
                    // give "3 " followed by selectedText.
                    actionMode!!.title = "$selectedItemSize ${mainConfig.selectedText}"
                }
                return true
            }
        })
        // In multi-select a tap toggles the row's membership and colors; otherwise the tap is
        // reported to the listener.
        titleTextView.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                if (multiSelect) {
                    if (selectedItems.contains(value)) {
                        selectedItems.remove(value)
                        mainLayout.setBackgroundColor(Color.WHITE)
                        tagImageView.setImageResource(R.drawable.ic_tag)
                    } else {
                        selectedItems.add(value)
                        mainLayout.setBackgroundColor(Color.LTGRAY)
                        tagImageView.setImageResource(R.drawable.ic_check_mark)
                    }
                } else {
                    Log.e("titleTextView", "tap")
                    mItemTextViewClickListener.onItemTextViewClick(value, position)
                }
                val selectedItemSize = selectedItems.size
                if (actionMode != null) {
                    actionMode!!.title = "$selectedItemSize ${mainConfig.selectedText}"
                    // Deselecting the last row ends the mode, and onDestroyActionMode then resets
                    // the state and rebinds all rows.
                    if (selectedItems.size == 0) {
                        actionMode!!.finish()
                    }
                }
            }
        })
    }

    /**
     * Exposes the inflated view; onBindViewHolder looks up the subviews on each bind.
     */
    inner class BookmarkCustomViewHolder(val view: View) : ViewHolder(view) {
        private val itemTextView: ImageView = view.findViewById(R.id.bookmarks_item_tag_imageView) as ImageView
    }

    /**
     * Builds a yes/no dialog with the configured button titles; yes deletes every selected row, no
     * only prints.
     */
    fun showConfirmDeleteDialog(title: String, message: String) {
        val fragment = CustomAlertDialogFragment
                .newInstance(title, message,
                        mainConfig.deleteBookmarksActionTitleOne,
                        mainConfig.deleteBookmarksActionTitleTwo, 1)
        // A failure to show is only logged; the yes/no listener is attached afterwards either way.
        try {
            fragment.show((activity as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", e.toString())
        }
        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                // The listener gets the selection and its size before the loop removes rows and
                // before finishing the mode clears the list.
                mItemTextViewClickListener.onSelectedDeleteClick(selectedItems, selectedItems.size)
                // Set before finish so that onDestroyActionMode skips the full refresh.
                noRefreshFlag = true
                for (element: BookmarkItemModel in selectedItems) {
                    bookmarkObject.remove(element)
                    // Rows are removed from the list every time, but from the database by urlMd5
                    // only when userID is not empty.
                    if (GlobalApplication.userID != "") {
                        // The database result is only logged; the row is already gone from the
                        // list whatever the outcome.
                        database.deleteItemWithMd5(element.urlMd5, object : DatabaseService.ResultHandler<String> {
                            override fun onSuccess(data: String) {
                                Log.e("documentID", data)
                            }

                            override fun onFailure(titleMessage: String, message: String) {
                                Log.e("onFailure", message)
                            }
                        })
                    }
                }
                // Finishing the mode clears selectedItems and resets multiSelect through
                // onDestroyActionMode.
                if (actionMode != null) {
                    actionMode!!.finish()
                }
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    init {
        mItemTextViewClickListener = itemClickListener
        this.activity = activity
        mainConfig = MainConfig()
        config = AppConfig()
        database = DatabaseService()
        selectedItems = ArrayList()
        // The decor view is cast to ViewGroup so that findViewById can search the whole window.
        decorView = this.activity.window.decorView as ViewGroup
        actionModeCallbacks = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Enables tap toggling for as long as the mode lasts.
                multiSelect = true
                mode.menuInflater.inflate(R.menu.delete_menu, menu)
                // Forces the delete action to always show in the bar.
                menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                return true
            }

            @SuppressLint("ResourceType", "PrivateResource")
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // The lookup and recoloring run 10 ms later on the decor view's queue; the same
                // runnable clears noRefreshFlag.
                decorView.postDelayed({
                    noRefreshFlag = false
                    // First tries the framework's action_mode_close_button ID, then AppCompat's
                    // R.id.action_mode_close_button; if both are missing, nothing is colored.
                    // Otherwise the button's parent gets the background.
                    var closeButton: View? = decorView.findViewById(this@BookmarkAdapter.activity.resources.getIdentifier("action_mode_close_button", "id", "android"))
                    if (closeButton == null) {
                        val abs_action_mode_close_button = R.id.action_mode_close_button
                        closeButton = decorView.findViewById(abs_action_mode_close_button)
                    }
                    if (closeButton != null) {
                        (closeButton.parent as View).setBackgroundColor(Color.parseColor("#00574B"))
                    }
                }, 10)
                return true
            }

            // Any action item opens the delete confirmation; the mode stays open until yes or
            // until the selection is emptied.
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                val deleteBookmarksTitle = mainConfig.deleteBookmarksTitle
                val deleteBookmarksMessage = mainConfig.deleteBookmarksMessage
                showConfirmDeleteDialog(deleteBookmarksTitle, deleteBookmarksMessage)
                return true
            }

            // Resets the shared selection state; all rows are rebound to clear highlights unless a
            // confirmed deletion set noRefreshFlag.
            override fun onDestroyActionMode(mode: ActionMode) {
                multiSelect = false
                selectedItems.clear()
                actionMode = null
                if (!noRefreshFlag) {
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Implemented by the host; onSelectedDeleteClick gets the selected list, with its size as pos.
     */
    interface BookmarkItemClickListener {
        fun onItemTextViewClick(itemBookmark: BookmarkItemModel, pos: Int)
        fun onItemEditClick(itemBookmark: BookmarkItemModel, pos: Int)
        fun onItemDeleteClick(itemBookmark: BookmarkItemModel, pos: Int)
        fun onSelectedDeleteClick(itemBookmarks: MutableList<BookmarkItemModel>, pos: Int)
    }
}
