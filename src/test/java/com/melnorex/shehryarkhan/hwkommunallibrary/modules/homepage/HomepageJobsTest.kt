/*
 * Robolectric tests for the homepage WebView, its menu dialog and the bookmark list and edit
 * screens, with bookmarks kept in Firestore under the signed-in user. Before each test the
 * Firebase singletons are reset and a new user with a user document is created, and its uid is put
 * into GlobalApplication.userID. The heart in the menu writes a bookmark document to
 * users/uid/Bookmarks, and the tests read that collection back to check saves, renames and
 * deletes. The menu is a dialog fragment tagged "dialog" opened from the toolbar, and each helper
 * call opens a fresh one.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.HomepageMenuCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.editBookmark.EditBookmarkActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomepageJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    @Before
    fun signedInUser() {
        TestSupport.server
        FirebaseAuth.resetForTests()
        FirebaseFirestore.resetForTests()
        // bookmarkItems is a static list, so it is cleared here to keep bookmarks from an earlier
        // test out.
        DatabaseService.bookmarkItems.clear()
        val result = FirebaseAuth.getInstance().createUserWithEmailAndPassword("anna@bergstadt.example", "geheim123")
        // The task's result is read at once; Task.getResult throws if the task has not finished.
        uid = result.result.user!!.uid
        // The user document is created first, because saving a bookmark also writes bookmarkArray
        // on it.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(hashMapOf("lastUpdated" to 1))
        GlobalApplication.userID = uid
    }

    private fun openHomepage(): HomepageMainActivity {
        val intent = Intent(app, HomepageMainActivity::class.java).putExtra("FORMULAR_MODULE", false)
        val activity = Robolectric.buildActivity(HomepageMainActivity::class.java, intent).setup().get()
        // Robolectric's WebView loads nothing, so the shadow runs the page-finished callbacks of a
        // successful load by hand.
        shadowOf(webView(activity)).performSuccessfulPageLoadClientCallbacks()
        TestSupport.waitFor { true }
        return activity
    }

    private fun webView(activity: AppCompatActivity) = activity.findViewById<WebView>(R.id.homepage_main_webView)

    private fun menu(activity: HomepageMainActivity): HomepageMenuCustomDialog {
        activity.findViewById<View>(R.id.homepage_main_toolbar_favorite_imageView).performClick()
        // The menu's buttons are read with requireView, so the fragment must have its view before
        // this returns.
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("dialog") as HomepageMenuCustomDialog
    }

    private fun bookmarks() = FirebaseFirestore.getInstance().collection("users").document(uid).collection("Bookmarks").get().result.documents

    /**
     * expected is how many bookmark documents should exist once the save has finished, e.g. 2 for
     * a second, different page.
     */
    private fun saveCurrentPage(activity: HomepageMainActivity, expected: Int = 1) {
        menu(activity).requireView().findViewById<View>(R.id.homepage_menu_favorite_imageView).performClick()
        TestSupport.waitFor { bookmarks().size == expected }
        // Dismissing the dialog and running the pending transactions removes the "dialog"
        // fragment, so the next menu call finds the new one and not this one.
        activity.supportFragmentManager.findFragmentByTag("dialog")?.let { (it as HomepageMenuCustomDialog).dismiss() }
        activity.supportFragmentManager.executePendingTransactions()
    }

    @Test
    fun browsesTheHomepageWithTheMenuAndRemembersTheLastPage() {
        val activity = openHomepage()
        val web = webView(activity)
        assertEquals(AppConfig().homepageUrl, shadowOf(web).lastLoadedUrl)

        // With canGoBack true, the menu's back arrow calls goBack on the WebView; each menu call
        // opens a new dialog.
        shadowOf(web).setCanGoBack(true)
        menu(activity).requireView().findViewById<View>(R.id.homepage_menu_left_imageView).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        menu(activity).requireView().findViewById<View>(R.id.homepage_menu_reload_imageView).performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)

        web.loadUrl(AppConfig().homepageUrl + "/seite2")
        // The back press stores the current URL under HAS_LAST_SAVE_URL_HOMEPAGE, and a new
        // homepage screen loads that URL.
        activity.onBackPressed()
        assertEquals(AppConfig().homepageUrl + "/seite2", SharedPreference(app).getValueString("HAS_LAST_SAVE_URL_HOMEPAGE"))
        assertEquals(AppConfig().homepageUrl + "/seite2", shadowOf(webView(openHomepage())).lastLoadedUrl)
    }

    @Test
    fun theHeartSavesThePageAndRemovesItAgain() {
        val activity = openHomepage()
        val url = webView(activity).url!!
        saveCurrentPage(activity)
        // The MD5 of the URL is what the user document lists in bookmarkArray.
        val md5 = HelperDate().md5(url)
        val user = FirebaseFirestore.getInstance().collection("users").document(uid).get().result
        assertEquals(listOf(md5), user.get("bookmarkArray"))
        assertEquals(url, bookmarks()[0].getString("url"))

        val heart = menu(activity).requireView().findViewById<ImageView>(R.id.homepage_menu_favorite_imageView)
        // The filled heart shows the page is already saved; the wait makes sure the next tap
        // removes it instead of saving it again.
        TestSupport.waitFor { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_heart_filled_24dp }
        heart.performClick()
        TestSupport.waitFor { bookmarks().isEmpty() }
    }

    @Test
    fun theBookmarkListLoadsABookmarkAndDeletesFromTheRowMenuAndTheSelection() {
        saveCurrentPage(openHomepage(), 1)
        // The stored last URL makes the next homepage open on another page, so the second save
        // makes a second document.
        SharedPreference(app).save("HAS_LAST_SAVE_URL_HOMEPAGE", AppConfig().homepageUrl + "/seite2")
        saveCurrentPage(openHomepage(), 2)
        val activity = openHomepage()   // onStart fetches the bookmarks
        menu(activity).requireView().findViewById<View>(R.id.homepage_menu_favorites_textView).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BookmarkMainActivity::class.java.name, intent.component!!.className)

        fun openList(with: Intent = intent): RecyclerView {
            val list = Robolectric.buildActivity(BookmarkMainActivity::class.java, with).setup().get()
            val recycler = list.findViewById<RecyclerView>(R.id.bookmarks_RecyclerView)
            // The RecyclerView gets a fixed 1080 by 1600 layout so view holders exist for
            // findViewHolderForAdapterPosition.
            recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1600)
            return recycler
        }
        fun title(recycler: RecyclerView, row: Int) =
            recycler.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.bookmarks_item_textView)

        val recycler = openList()
        title(recycler, 0).performClick()
        // Tapping a title closes the list and the homepage loads that bookmark's URL.
        TestSupport.waitFor { (recycler.context as BookmarkMainActivity).isFinishing }
        TestSupport.waitFor { shadowOf(webView(activity)).lastLoadedUrl == AppConfig().homepageUrl }

        // the row menu's delete (its PopupMenu item calls onItemDeleteClick)
        val again = openList()
        val listScreen = again.context as BookmarkMainActivity
        // The row's PopupMenu is skipped and its callback called straight away with the second
        // bookmark.
        listScreen.onItemDeleteClick(listScreen.bookmarkItems[1], 1)
        TestSupport.waitFor { bookmarks().size == 1 }
        // a long press selects, and the confirmed delete removes the selection
        val left = bookmarks()[0]
        // This list is built from an explicit BOOKMARK_ITEMS extra holding only the bookmark that
        // is left.
        val third = openList(Intent(app, BookmarkMainActivity::class.java).putExtra("BOOKMARK_ITEMS", arrayListOf(
            BookmarkItemModel(0, 0, left.getString("title")!!, left.getString("url")!!, left.getString("urlMd5")!!))))
        title(third, 0).performLongClick()
        (third.adapter as BookmarkAdapter).showConfirmDeleteDialog("Löschen", "Sicher?")
        var confirm: CustomAlertDialogFragment? = null
        TestSupport.waitFor {
            confirm = (third.context as BookmarkMainActivity).supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?
            confirm?.dialog != null
        }
        (confirm!!.dialog as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { bookmarks().isEmpty() }
    }

    @Test
    fun editingABookmarkRenamesItAndTheTrashDeletesIt() {
        val activity = openHomepage()
        saveCurrentPage(activity)
        val md5 = bookmarks()[0].getString("urlMd5")
        // The MD5 extra tells the edit screen which bookmark document to change.
        val intent = Intent(app, EditBookmarkActivity::class.java)
            .putExtra("TITLE", "Startseite").putExtra("DATE", "12.12.2026 10:00").putExtra("MD5", md5)
        val edit = Robolectric.buildActivity(EditBookmarkActivity::class.java, intent).setup().get()
        assertEquals("12.12.2026 10:00", edit.findViewById<EditText>(R.id.bookmark_edit_date_editText).text.toString())
        edit.findViewById<EditText>(R.id.bookmark_edit_title_editText).setText("Rathaus online")
        // Going back from the edit screen saves the new title to Firestore.
        edit.onBackPressed()
        TestSupport.waitFor { bookmarks()[0].getString("title") == "Rathaus online" }

        val again = Robolectric.buildActivity(EditBookmarkActivity::class.java, intent).setup().get()
        // The trash button deletes the bookmark and closes the screen.
        again.findViewById<View>(R.id.edit_bookmark_toolbar_delete_imageView).performClick()
        TestSupport.waitFor { bookmarks().isEmpty() }
        assertTrue(again.isFinishing)

        // renaming the bookmark that is gone now reports a failure
        var failed = false
        // The bookmark with this MD5 was deleted above, so the update must reach onFailure.
        DatabaseService().updateBookmarkField(md5!!, "Rathaus", object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {}
            override fun onFailure(titleMessage: String, message: String) { failed = true }
        })
        TestSupport.waitFor { failed }
    }
}
