/*
 * Shows an account data-sync screen whose list holds one section header and two entries, login and
 * registration, and opens the matching activity when an entry is tapped. onCreate inflates the
 * layout, may lock orientation, and then calls initView. initView finds the views, disables
 * pull-to-refresh, builds the items, adds a footer hint and attaches the adapter. toolbarSetup
 * sets the toolbar title, colours and back navigation. Taps come back from SettingsAdapter through
 * onItemTextViewClick, which compares the tapped item's title with the same MainConfig strings
 * used to build the list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.SettingsAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.SettingsFragment

/**
 * Implements the adapter's click callback, so the activity passes itself to SettingsAdapter as the
 * listener.
 */
class DatensyncMainActivity: AppCompatActivity(), SettingsAdapter.SettingsItemClickListener {

    /**
     * The lateinit views are assigned in initView; reading them before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listView: ListView
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Supplies every visible string here: the section title, both entry labels, the footer hint
     * and the toolbar title. The entry labels also serve as keys for click matching.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val database = DatabaseService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.datensync_main_activity)
        // When the portrait_only resource is true, the screen is forced to portrait; otherwise the
        // system chooses the orientation.
        if (resources.getBoolean(R.bool.portrait_only)) {
            //show portrait
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }
        // Must follow setContentView, because findViewById only searches the layout that is
        // already inflated.
        initView()
    }

    private fun initView() {
        mainTopCoordinatorLayout =
            findViewById(R.id.settings_datensync_main_coordinatorLayout)

        swipeToRefreshLayout =
            findViewById(R.id.settings_datensync_swipeContainer)
        // The spinner is turned off and the pull gesture disabled, so this layout only wraps the
        // list.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false
        listView =
            findViewById(R.id.settings_datensync_listView)

        toolbarSetup()

        // Insertion order is display order: header first, then login, then registration.
        val items = ArrayList<SettingsFragment.Item>()
        items
            .add(
                SettingsFragment.SectionItem(
                    mainConfig.sectionAccountDatensyncTitle
                )
            )
        items
            .add(
                SettingsFragment.EntryItem(
                    mainConfig.einloggenItem
                )
            )
        items
            .add(
                SettingsFragment.EntryItem(
                    mainConfig.registrierenItem
                )
            )

        // The activity is passed twice, once as the context and once as the click listener.
        val adapter =
            SettingsAdapter(
                this,
                items,
                this
            )

        // The footer is inflated with no parent, and it is added to the list before the adapter is
        // assigned, which older Android versions require.
        val footerView =
            (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(
                    R.layout.footer_textview,
                    null,
                    false
                ) as ViewGroup
        // Initialize the text view at the bottom of list
        val footerLayout =
            footerView
                .findViewById<View>(
                    R.id.footer_textView
                ) as TextView
        footerLayout
            .text =
            mainConfig
                .settingsHinweis


        // Set the footer layout
        listView
            .addFooterView(
                footerView
            )

        // Remove the listview border
        listView
            .divider =
            ColorDrawable(
                android.R.color.transparent
            )

        // Remove the listview dividers
        listView
            .dividerHeight =
            0


        // Apply the adapter to the list view
        listView
            .adapter =
            adapter



    }

    /**
     * setSupportActionBar and the display flags are applied more than once; the result is the up
     * arrow, a black title from sectionAccountItem at 18sp, and a tinted navigation icon.
     */
    private fun toolbarSetup() {
        val toolbar =
            findViewById<View>(R.id.settings_datensync_toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val actionBar =
            supportActionBar

        if (actionBar != null) {
            setSupportActionBar(
                toolbar
            )
            actionBar
                .setDisplayHomeAsUpEnabled(
                    true
                )
            actionBar
                .setDisplayShowHomeEnabled(
                    true
                )
        }
        toolbar
            .setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(
                        view: View?
                    ) {
                        onBackPressed()
                    }
                }
            )

        setSupportActionBar(
            toolbar
        )
        val supportLogin =
            supportActionBar

        if (supportLogin != null) {
            setSupportActionBar(
                toolbar
            )
            supportLogin
                .setDisplayHomeAsUpEnabled(
                    true
                )
            supportLogin
                .setDisplayShowHomeEnabled(
                    true
                )

            // For toolbar text color
            toolbar
                .setTitleTextColor(
                    Color.BLACK
                )
            toolbar
                .setSubtitleTextColor(
                    Color.BLACK
                )

            supportLogin
                .title =
                    mainConfig
                .sectionAccountItem
            // The cast assumes the toolbar's first child is the title TextView; if the child order
            // differs, it throws ClassCastException.
            val toolbarTitle =
                toolbar.getChildAt(
                    0
                ) as TextView
            toolbarTitle
                .textSize =
                    18f
        }


        // This listener replaces the one set earlier; both call onBackPressed, which closes this
        // screen.
        toolbar
            .setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(
                        view: View?
                    ) {
                        onBackPressed()
                    }
                }
            )
        // The navigation icon is null when no up arrow exists. SRC_ATOP repaints the icon in
        // colorDefaultTint and keeps its transparency.
        val icon =
            toolbar.navigationIcon
        if (icon != null) {
            icon
                .setColorFilter(
                    toolbar
                        .resources
                        .getColor(
                            R.color.colorDefaultTint
                        ),
                    PorterDuff.Mode.SRC_ATOP
                )
        }

    }

    /**
     * Dispatch works by exact title equality. A tap on the header, or on any title matching
     * neither label, does nothing. If both labels were equal, only login would open, because that
     * branch is checked first.
     */
    override fun onItemTextViewClick(
        itemSettings: SettingsFragment.Item,
        pos: Int
    ) {

        if (itemSettings.title == mainConfig.einloggenItem) {
            Log.e("click", itemSettings.title)
            // Each tap starts a new activity and leaves this one on the back stack, so back
            // navigation returns here.
            startActivity(
                Intent(
                    this,
                    SettingsLoginMainActivity::class.java
                )
            )
        }
        else if (itemSettings.title == mainConfig.registrierenItem) {
            Log.e("click", itemSettings.title)
            startActivity(
                Intent(
                    this,
                    SettingsRegistrationMainActivity::class.java
                )
            )
        }

    }

}
