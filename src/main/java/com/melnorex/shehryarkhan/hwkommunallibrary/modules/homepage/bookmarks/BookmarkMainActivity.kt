/*
 * Shows a list of bookmarks and turns taps on its rows into navigation, editing or deletion. The
 * list comes in as an intent extra in initView and is handed to BookmarkAdapter, and the activity
 * itself is the adapter's click listener. A broadcast receiver is registered with
 * NotificationCenter in onCreate and removed in onDestroy. On an "itemsRefresh" message it reloads
 * the list from DatabaseService and shows or hides the empty-state label. Item taps post the URL
 * and close the screen, open EditBookmarkActivity, or ask the database to delete by MD5.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.editBookmark.EditBookmarkActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

class BookmarkMainActivity : AppCompatActivity(),
    BookmarkAdapter.BookmarkItemClickListener {

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    private lateinit var mainCoordinatelayout: CoordinatorLayout

    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var bookmarkRecyclerView: RecyclerView
    private lateinit var finishToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    /**
     * The itemsRefresh handler clears and refills this same list in place instead of reassigning
     * it, then notifies the adapter that was built from it.
     */
    internal var bookmarkItems = mutableListOf<BookmarkItemModel>()
    internal lateinit var noDataTextView: TextView
    internal lateinit var adapter: BookmarkAdapter
    internal val database = DatabaseService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bookmark_main_activity)
        // When the portrait_only resource is true, orientation is locked to portrait; otherwise it
        // is left free.
        var device = this.resources.getBoolean(R.bool.portrait_only)
        if (device) {//portrait_only is true for phones
            Log.e("deviceInfo= Phone", "256 " + javaClass.getName())
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.getName())
        }

        // The receiver property is declared below, but property initializers run when the activity
        // is constructed, before onCreate, so it is already set here.
        NotificationCenter.addObserver(this, NotificationType.BookmarkFetchRefresh, bookmarkListenerResponseReceiver )

        initView()
    }

    private val bookmarkListenerResponseReceiver: BookmarkListenerResponseReceiver = BookmarkListenerResponseReceiver()

    /**
     * Inner class, so onReceive can reach the activity's bookmarkItems, adapter, database and
     * views.
     */
    private inner class BookmarkListenerResponseReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A "Result" extra is required; the `!!` throws if the broadcast lacks it.
            val message = intent.getStringExtra("Result")!!
            when (message) {
                "ADDED" -> run{

                    Log.e("1", "ADDED")
                }
                "MODIFIED" -> run{

                    Log.e("2", "MODIFIED")
                }
                "itemsRefresh" -> run{

                    bookmarkItems.clear()
                    // The list is emptied first, then refilled from the shared
                    // DatabaseService.bookmarkItems list rather than from the callback's data
                    // parameter.
                    database.refreshBookmarkList(object: DatabaseService.ResultHandler<List<BookmarkItemModel>> {
                        override fun onSuccess(data: List<BookmarkItemModel>) {

                            bookmarkItems.addAll(DatabaseService.bookmarkItems)

                            // View changes are posted to the UI thread because this callback is
                            // not guaranteed to run there.
                            runOnUiThread {
                                adapter.notifyDataSetChanged()
                                if (bookmarkItems.size == 0) {
                                    noDataTextView.visibility = View.VISIBLE
                                } else {
                                    noDataTextView.visibility = View.GONE
                                }
                            }
                            Log.e("bookmarkItemsNew", bookmarkItems.size.toString())
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            Log.e("bookmarkItems", "onFailure")
                        }
                    })
                    // Runs as soon as refreshBookmarkList returns, so the size shows only what
                    // onSuccess has added by that point.
                    Log.e("3", "itemsRefresh " + bookmarkItems.size)

                }
                else -> {
                    Log.e("4", "else")
                }
            }
        }
    }

    private fun initView(){
        val extras = intent.extras
        // The caller must pass "BOOKMARK_ITEMS". If the extras or that entry are missing, the cast
        // of null to a non-null type throws.
        bookmarkItems = extras?.get("BOOKMARK_ITEMS") as MutableList<BookmarkItemModel>
        Log.e("bookmarkItems", bookmarkItems.size.toString())
        val toolbar = findViewById<View>(R.id.bookmarks_toolbar) as Toolbar
        mainCoordinatelayout = findViewById(R.id.main_bookmarks_coordinatorLayout)
        finishToolBarTextView = findViewById(R.id.bookmarks_toolbar_finish_textView)
        titleToolBarTextView = findViewById(R.id.bookmarks_toolbar_title_textView)
        bookmarkRecyclerView = findViewById(R.id.bookmarks_RecyclerView)
        bookmarkRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        swipeToRefreshLayout = findViewById(R.id.bookmarks_swipeContainer)
        noDataTextView = findViewById(R.id.bookmarks_no_data_textView)

        noDataTextView.text = mainConfig.errorLabelText
        noDataTextView.visibility = View.GONE

        // Pulling down only calls doRefresh, which stops the spinner; it does not reload any data.
        swipeToRefreshLayout.isEnabled = true
        // adding listener to refresh layout.
        swipeToRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // calling the method to refresh.
            doRefresh()
        })

        // The empty-state label is visible only when no bookmarks arrived.
        if(bookmarkItems.size == 0) { noDataTextView.visibility = View.VISIBLE } else { noDataTextView.visibility = View.GONE }

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            // 0xFF000000 is opaque black in ARGB. As a literal it is a Long (4278190080, above
            // Int.MAX_VALUE), so toInt wraps it to -16777216, the Int colour value.
            toolbar.setTitleTextColor(0xFF000000.toInt())
            toolbar.setSubtitleTextColor(0xFF000000.toInt())
            supportActionBar.title = ""
        }
        finishToolBarTextView.textSize = 17.0F
        titleToolBarTextView.textSize = 18.0F
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val upArrow = toolbar.navigationIcon
        // SRC_ATOP keeps the arrow's shape but paints it in the tint colour. If the toolbar has no
        // navigation icon, nothing is tinted.
        upArrow?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

        finishToolBarTextView.setOnClickListener { finish() }

        this.runOnUiThread {
            // The activity is passed both as the context and as the BookmarkItemClickListener that
            // receives the row callbacks below.
            adapter = BookmarkAdapter(this, bookmarkItems, this)
            bookmarkRecyclerView.adapter = adapter
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // called on back arrow pressed
            Log.e("onOptionsItemSelected", "called")
        } else {
            // called on  some other options  of menu is clicked
            Log.e("onOptionsItemSelected", "else")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemTextViewClick(itemBookmark: BookmarkItemModel, pos: Int) {
        Log.e("onItemTextViewClick", "tapped" )
        val data = hashMapOf(
            "url" to itemBookmark.url
        )
        // The URL goes out under the key "url" with type BookmarkUrlWebView, and this screen
        // closes immediately afterwards.
        NotificationCenter.postNotification(this, NotificationType.BookmarkUrlWebView, data)
        finish()
    }

    override fun onItemEditClick(itemBookmark: BookmarkItemModel, pos: Int) {
        Log.e("onItemEditClick", "tapped" )
        val intent = Intent(this@BookmarkMainActivity, EditBookmarkActivity::class.java)
        intent.putExtra("TITLE", itemBookmark.title)
        // The edit screen gets the title, the createdAt timestamp formatted by HelperDate, and
        // urlMd5, under the keys TITLE, DATE and MD5.
        intent.putExtra("DATE", helper.getDate24HTime(itemBookmark.createdAt.toLong()).toString())
        intent.putExtra("MD5", itemBookmark.urlMd5)
        startActivity(intent)
    }

    override fun onItemDeleteClick(itemBookmark: BookmarkItemModel, pos: Int) {
        Log.e("onItemDeleteClick", "tapped" )
        // The delete request is sent only when GlobalApplication.userID is non-empty. This handler
        // never changes bookmarkItems or the adapter itself.
        if(GlobalApplication.userID != "") {
            database.deleteItemWithMd5(itemBookmark.urlMd5, object: DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Log.e("documentID", data)
                }

                override fun onFailure(titleMessage: String, message: String) {
                    Log.e("onFailure", message)
                }
            })
        }
    }

    override fun onSelectedDeleteClick(itemBookmarks: MutableList<BookmarkItemModel>, pos: Int) {
        Log.e("itemBookmarks", itemBookmarks.size.toString() )
        // The message is the count followed by the configured text; for example, three selected
        // items give "3 " plus bookmarkDeleteMessage. Nothing is deleted here.
        bookmarkSnackbar(itemBookmarks.size.toString() + " " + mainConfig.bookmarkDeleteMessage)
    }

    private fun bookmarkSnackbar(message: String) {
        val snackbar = Snackbar.make(mainCoordinatelayout, message, Snackbar.LENGTH_LONG)
        snackbar.setActionTextColor(Color.parseColor(mainConfig.skyBlueColor))
        snackbar.setAction("") {
        }
        val sbView = snackbar.view
        val textView =
            sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        // Limits the snackbar text to a single line.
        textView.maxLines = 1
        snackbar.setCallback(object : Snackbar.Callback() {
            override fun onDismissed(snackbar: Snackbar?, event: Int) {
                println("onDismissed")
            }
        })
        snackbar.show()
    }

    private fun doRefresh() {
        // code to stop refresh loader.
        swipeToRefreshLayout.isRefreshing = false
    }

    override fun onStart() {
        super.onStart()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    /**
     * Every finish call, including the toolbar button and an item tap, leaves with the slide-down
     * exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver so broadcasts no longer reach this destroyed activity.
        NotificationCenter.removeObserver(this, bookmarkListenerResponseReceiver )
    }
}
