/*
 * Shows a small, undimmed popup menu near the top end of the screen with back, forward, heart and
 * reload icons plus two text entries, and hands each click to activityInstance cast to
 * OnViewTypeDialogFragmentClickListener. newInstance packs the back, forward and bookmark flags
 * into the arguments, and onCreateView reads them to enable or grey out the arrows and to choose
 * the heart icon. bookmarkValue is shared by that setup, the broadcast receiver and the heart
 * click handler, so a bookmark response that arrives while the menu is open changes both the icon
 * and which callback the next heart tap calls. The receiver is registered in onCreateView and
 * removed in onDestroy.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

/**
 *  Menu dialog for the homepage, shown at the top end of the screen. It uses newInstance
 *  for getting some values.
 */
class HomepageMenuCustomDialog : BaseDialogFragment<HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener>() {

    private val mainConfig = MainConfig()

    private var root: View? = null
    private lateinit var mainTopRelativeLayout: RelativeLayout
    private lateinit var buttonsLinearLayout: LinearLayout
    private lateinit var textsLinearLayout: LinearLayout
    private lateinit var backImageView: ImageView
    private lateinit var forwardImageView: ImageView
    private lateinit var favoriteImageView: ImageView
    private lateinit var reloadImageView: ImageView
    private lateinit var openInChromeTextView: TextView
    private lateinit var favoritesTextView: TextView

    /**
     * Current bookmark state: seeded from BOOKMARK_FLAG in onCreateView, overwritten by each
     * bookmark response, and read on each heart tap.
     */
    private var bookmarkValue = false

    // Updates the favorite icon when a bookmark response arrives
    private val bookmarkFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A ResultFlag of "delete" marks the page as not bookmarked and shows the empty heart; any
        // other value marks it as bookmarked and shows the filled heart.
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("menu", "wewee")
            val result = intent.getStringExtra("ResultFlag") as String
            if(result == "delete"){
                bookmarkValue = false
                favoriteImageView.setImageResource(R.drawable.ic_heart_empty_24dp)
            }else{
                bookmarkValue = true
                favoriteImageView.setImageResource(R.drawable.ic_heart_filled_24dp)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Paired with removeObserver in onDestroy, so bookmark responses reach this menu for as
        // long as the fragment lives.
        NotificationCenter.addObserver(context!!, NotificationType.BookmarkResponsePass, bookmarkFilterResponseReceiver)

        root?.setBackgroundColor(Color.parseColor(mainConfig.customDialogBackgroundColor))
        root = inflater.inflate(R.layout.homepage_menu_custom_dialog, container, false)

        mainTopRelativeLayout = root!!.findViewById(R.id.homepage_menu_top_relativeLayout)
        buttonsLinearLayout = root!!.findViewById(R.id.homepage_menu_button_linearLayout)
        textsLinearLayout = root!!.findViewById(R.id.homepage_menu_list_linearLayout)
        backImageView = root!!.findViewById(R.id.homepage_menu_left_imageView)
        forwardImageView = root!!.findViewById(R.id.homepage_menu_right_imageView)
        favoriteImageView = root!!.findViewById(R.id.homepage_menu_favorite_imageView)
        reloadImageView = root!!.findViewById(R.id.homepage_menu_reload_imageView)
        openInChromeTextView = root!!.findViewById(R.id.homepage_menu_open_google_textView)
        favoritesTextView = root!!.findViewById(R.id.homepage_menu_favorites_textView)

        // A DialogFragment creates its dialog before onCreateView, so the window can already be
        // positioned and styled here.
        val attributes = dialog!!.window!!.attributes


        // Top and end gravity pins the window to the top right in left-to-right layouts, and x and
        // y then move it 10 pixels inward from that corner on each axis.
        attributes.gravity = Gravity.TOP or Gravity.END
        // Offset from the top end corner
        attributes.x = 10
        attributes.y = 10

        // A transparent window background with zero dim leaves only the inflated layout visible,
        // and the page behind it is not shaded.
        val d: Drawable = ColorDrawable(0)
        dialog!!.window!!.setBackgroundDrawable(d)
        dialog!!.window!!.setDimAmount(0f)

        // getBoolean returns false for an absent key, which disables that arrow or shows the empty
        // heart.
        val canBack = arguments!!.getBoolean(CAN_BACK)
        val canForward = arguments!!.getBoolean(CAN_FORWARD)
        bookmarkValue = arguments!!.getBoolean(BOOKMARK_FLAG)

        // An enabled arrow is tinted black; a disabled one is tinted gray and, being disabled,
        // does not fire its click listener below.
        if (canBack) {
            backImageView.isEnabled = true
            ImageViewCompat.setImageTintList(backImageView, ColorStateList.valueOf(Color.BLACK))
        } else {
            backImageView.isEnabled = false
            ImageViewCompat.setImageTintList(backImageView, ColorStateList.valueOf(Color.GRAY))
        }
        if (canForward) {
            forwardImageView.isEnabled = true
            ImageViewCompat.setImageTintList(forwardImageView, ColorStateList.valueOf(Color.BLACK))
        } else {
            forwardImageView.isEnabled = false
            ImageViewCompat.setImageTintList(forwardImageView, ColorStateList.valueOf(Color.GRAY))
        }
        if (bookmarkValue) {
            favoriteImageView.setImageResource(R.drawable.ic_heart_filled_24dp)
        } else {
            favoriteImageView.setImageResource(R.drawable.ic_heart_empty_24dp)
        }
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onBackClicked(this@HomepageMenuCustomDialog)

            }
        })

        forwardImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onForwardClicked(this@HomepageMenuCustomDialog)

            }
        })
        favoriteImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // When bookmarkValue is true the page is already bookmarked and onFavoriteClicked
                // is called, otherwise onNotFavoriteClicked; the icon is not changed here, only in
                // onCreateView and in the receiver.
                if(bookmarkValue) {
                    (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onFavoriteClicked(this@HomepageMenuCustomDialog)
                }else{
                    (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onNotFavoriteClicked(this@HomepageMenuCustomDialog)
                }
            }
        })
        reloadImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onRefreshClicked(this@HomepageMenuCustomDialog)

            }
        })
        openInChromeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onOpenChromeClicked(this@HomepageMenuCustomDialog)

            }
        })
        favoritesTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                (activityInstance!! as HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener).onFavoritesClicked(this@HomepageMenuCustomDialog)

            }
        })

        return root
    }

    /**
     * Unregisters the receiver added in onCreateView, so broadcasts no longer touch this
     * fragment's views after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.removeObserver(context!!, bookmarkFilterResponseReceiver)
    }

    companion object {

        /**
         * Bundle keys written by newInstance and read back in onCreateView.
         */
        private const val CAN_BACK = "CAN_BACK"
        private const val CAN_FORWARD = "CAN_FORWARD"
        private const val CANCEL = "CANCEL"
        private const val GALLERY = "GALLERY"
        private const val BOOKMARK_FLAG = "BOOKMARK_FLAG"

        /**
         *  Use this instance creation method to provide arguments to the fragment.
         */
        fun newInstance(back: Boolean, forward: Boolean, bookmarkFlag: Boolean): HomepageMenuCustomDialog {
            // The flags are put in the arguments Bundle so they are still there when the framework
            // recreates the fragment.
            return HomepageMenuCustomDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(CAN_BACK, back)
                    putBoolean(CAN_FORWARD, forward)
                    putBoolean(BOOKMARK_FLAG, bookmarkFlag)

                }
            }
        }
    }

    /*
        * Listeners that distinguish between the different menu entries.
     */

    interface OnViewTypeDialogFragmentClickListener {
        /**
         * Each method matches one view's click in onCreateView; the heart calls either
         * onFavoriteClicked or onNotFavoriteClicked, depending on bookmarkValue at the time of the
         * tap.
         */
        fun onRefreshClicked(dialog: HomepageMenuCustomDialog)
        fun onForwardClicked(dialog: HomepageMenuCustomDialog)
        fun onBackClicked(dialog: HomepageMenuCustomDialog)
        fun onFavoriteClicked(dialog: HomepageMenuCustomDialog)
        fun onNotFavoriteClicked(dialog: HomepageMenuCustomDialog)
        fun onOpenChromeClicked(dialog: HomepageMenuCustomDialog)
        fun onFavoritesClicked(dialog: HomepageMenuCustomDialog)
    }
}
