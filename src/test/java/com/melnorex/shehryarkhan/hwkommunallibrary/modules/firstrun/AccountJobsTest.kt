/*
 * Robolectric tests exercise DatabaseService and the password-reset screen against FirebaseAuth
 * and FirebaseFirestore, which setUp resets to an empty state before each test, together with
 * DatabaseService.bookmarkItems and GlobalApplication.userID. Each test first signs up through
 * signedIn, because the service calls act for the signed-in user. Service results arrive through
 * callbacks into Result objects, and the tests poll them with TestSupport.waitFor rather than
 * expecting them synchronously. Bookmark tests additionally listen for BookmarkListener
 * broadcasts, and fetchBookmarkItems is registered before any write, so its handler sees later
 * changes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firstrun

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.passwordForgot.PasswordForgotMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Password reset and the DatabaseService back-ends for bookmarks and the account. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * The cast to GlobalApplication is needed because NotificationCenter.addObserver takes this
     * application object.
     */
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication
    /**
     * Custom getters fetch the instance on every access, so these reads never hold an instance
     * from before resetForTests.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseAuth.resetForTests()
        FirebaseFirestore.resetForTests()
        // The static bookmark cache would otherwise carry items from one test into the next.
        DatabaseService.bookmarkItems.clear()
        GlobalApplication.userID = ""
    }

    private fun signedIn(email: String, password: String): FirebaseUser {
        // Creating the account also signs it in; the task's result is read at once.
        val user = (auth.createUserWithEmailAndPassword(email, password)).result.user!!
        // Copies the uid into GlobalApplication.userID, which setUp clears before each test.
        GlobalApplication.userID = user.uid
        return user
    }

    /**
     * Keeps only the latest callback: data from the latest success, and just the title of the
     * latest failure; the message text is dropped.
     */
    private class Result<T> : DatabaseService.ResultHandler<T> {
        var data: T? = null
        var failure: String? = null
        override fun onSuccess(data: T) { this.data = data }
        override fun onFailure(titleMessage: String, message: String) { failure = titleMessage }
    }

    @Test
    fun passwordResetSendsMailShowsResetDialogAndKeepsTheUserId() {
        val user = signedIn("anna@bergstadt.example", "geheim123")
        val screen = Robolectric.buildActivity(PasswordForgotMainActivity::class.java,
            Intent(app, PasswordForgotMainActivity::class.java)).setup().get()
        // A trailing space is typed on purpose; the recorded reset mail must go to the trimmed
        // address.
        screen.findViewById<EditText>(R.id.forgot_main_email_editText).setText("anna@bergstadt.example ")
        screen.findViewById<TextView>(R.id.forgot_main_forgot_textView).performClick()

        var dialog: CustomAlertDialogFragment? = null
        TestSupport.waitFor {
            // The reset dialog is found by its fragment tag "yesNoAlert" once the request has been
            // answered.
            dialog = screen.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?
            dialog != null
        }
        assertEquals(MainConfig().alertResetTitle, dialog!!.arguments!!.getString(CustomAlertDialogFragment.TITLE))
        assertEquals(MainConfig().alertResetMessage, dialog!!.arguments!!.getString(CustomAlertDialogFragment.MESSAGE))
        // Exactly one reset mail is recorded, to the trimmed address.
        assertEquals(listOf("anna@bergstadt.example"), FirebaseAuth.sentPasswordResetEmailsForTests())
        // The reset flow leaves the signed-in user id untouched.
        assertEquals(user.uid, GlobalApplication.userID)
    }

    @Test
    fun bookmarksAreSavedListedInArrayOrderRenamedAndDeleted() {
        signedIn("anna@bergstadt.example", "geheim123")
        // A bare Activity is enough as the context for the service calls.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = DatabaseService()
        val posted = mutableListOf<String>()
        // Records the "Result" extra of every BookmarkListener broadcast, for example "ADDED".
        NotificationCenter.addObserver(app, NotificationType.BookmarkListener, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { posted += intent.getStringExtra("Result")!! }
        })
        val listed = Result<MutableList<BookmarkItemModel>>()
        // Registered before any save. listed.data is replaced each time the list changes, which
        // the later waits rely on.
        service.fetchBookmarkItems(activity, listed)

        // md5b is saved before md5a, so the expected list order follows the save order, not the
        // md5 order.
        for ((md5, title) in listOf("md5b" to "Rathaus", "md5a" to "Bürgerbüro")) {
            val array = Result<String>()   // the Homepage heart saves the md5 first, then the bookmark
            // Each call passes a one-element list holding only the current md5.
            service.saveBookmarksArray(md5, listOf(md5), array)
            TestSupport.waitFor { array.data == "Success" }
            val saved = Result<String>()
            // The same timestamp, URL and 0 are used for both bookmarks; only the title and md5
            // differ.
            service.saveBookmark(1700000000L, title, "http://localhost:8089/homepage", 0, md5, saved)
            TestSupport.waitFor { saved.data != null }
        }
        TestSupport.waitFor { listed.data?.map { it.title } == listOf("Rathaus", "Bürgerbüro") }
        // At least two ADDED broadcasts, one per saved bookmark.
        TestSupport.waitFor { posted.count { it == "ADDED" } >= 2 }

        val renamed = Result<String>()
        service.updateBookmarkField("md5a", "Bürgeramt", renamed)
        // Renaming is keyed by md5 and changes only that bookmark's title; the order stays the
        // same.
        TestSupport.waitFor { renamed.data == "Success" && listed.data?.map { it.title } == listOf("Rathaus", "Bürgeramt") }

        val deleted = Result<String>()
        service.deleteItemWithMd5("md5b", deleted)
        // Deleting md5b removes it from the listed bookmarks.
        TestSupport.waitFor { deleted.data == "Success" && listed.data?.map { it.urlMd5 } == listOf("md5a") }
        val md5s = Result<List<String>>()
        service.fetchMd5Array(md5s)
        // Deleting md5b also removes it from the md5 array.
        TestSupport.waitFor { md5s.data == listOf("md5a") }
    }

    @Test
    fun passwordChangeNeedsTheOldPasswordAndAccountDeletionRemovesEverything() {
        val user = signedIn("anna@bergstadt.example", "geheim123")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = DatabaseService()

        val wrong = Result<FirebaseUser>()
        // The old password is checked first; a wrong one fails with the mapped
        // ERROR_WRONG_PASSWORD text as its title.
        service.updatePassword(activity, "anna@bergstadt.example", "falsch123", "neues123", wrong)
        TestSupport.waitFor { wrong.failure != null }
        assertEquals(service.config.firebaseErrorMessages("ERROR_WRONG_PASSWORD"), wrong.failure)
        val changed = Result<FirebaseUser>()
        // With the right old password the change succeeds and hands back the user.
        service.updatePassword(activity, "anna@bergstadt.example", "geheim123", "neues123", changed)
        TestSupport.waitFor { changed.data != null }

        val saved = Result<String>()
        // A bookmark and the first-launch timestamp are written so that the deletion has data to
        // remove.
        service.saveBookmark(1700000000L, "Rathaus", "http://localhost:8089/homepage", 0, "md5a", saved)
        service.uploadUserFirstLaunchTimestamp(Result())
        TestSupport.waitFor { saved.data != null }
        val gone = Result<String>()
        // Deletion needs the new password, so the earlier change took effect.
        service.deleteCompleteUser(activity, "anna@bergstadt.example", "neues123", gone)
        // Success is reported with the value "allDeleted".
        TestSupport.waitFor { gone.data == "allDeleted" }
        assertEquals(null, auth.currentUser)
        assertEquals("", GlobalApplication.userID)
        assertFalse(db.collection("users").document(user.uid).get().result.exists())
        // After deletion the user document is gone and its Bookmarks subcollection is empty.
        assertTrue(db.collection("users").document(user.uid).collection("Bookmarks").get().result.isEmpty)
    }
}
