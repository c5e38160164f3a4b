/*
 * Wraps Firebase Authentication and Cloud Firestore for the library: anonymous and email sign-in,
 * linking an anonymous account to email, password reset and change, full account deletion, and
 * per-user bookmark and timestamp storage. Every public method that talks to Firebase starts an
 * asynchronous task and reports the outcome later through a ResultHandler rather than returning
 * it. Most failure paths turn the exception into an error key (the auth error code,
 * "ERROR_INTERNET_BROKEN" or "UNKNOWN"), look up a title through AppConfig, and pass the localized
 * message as the body. Firestore paths are built as users/{GlobalApplication.userID} at call time,
 * so that id has to be set before any bookmark or timestamp method runs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.Timestamp
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Holds no per-user state of its own apart from the lazily created Firebase clients and the auth
 * reference kept by firebaseAuthListener; the current user always comes from auth.currentUser and
 * the document id from GlobalApplication.userID.
 */
class DatabaseService {

    companion object {
        /**
         * refreshBookmarkList hands this exact list object to its handler, not a copy, so a change
         * made through any reference is seen by every later caller, and the list is shared by
         * every DatabaseService instance because it lives in the companion.
         */
        val bookmarkItems = mutableListOf<BookmarkItemModel>()
        /**
         * Companion-level map of bookmarks keyed by a string, shared across all instances like
         * bookmarkItems.
         */
        val itemsBookmark = HashMap<String, BookmarkItemModel>()

        /**
         * Reading this before it has been assigned throws UninitializedPropertyAccessException;
         * the private setter means only code inside DatabaseService can assign it.
         */
        lateinit var instance: DatabaseService
            private set

        /**
         * Firestore names: the user document lives at users/{userID} and each bookmark is its own
         * document in that user's Bookmarks subcollection. UserDeleteListener,
         * setListenerOnUserDoc and uploadUserTimestamp spell the same names as string literals, so
         * renaming a constant here does not move those paths.
         */
        const val USER_COLLECTION = "users"
        const val MD5 = "urlMd5"
        const val TITLE = "title"
        const val BOOKMARKS_ARRAY = "bookmarkArray"
        const val LAST_UPDATE = "lastUpdated"
        const val BOOKMARKS_COLLECTION = "Bookmarks"
        const val SIGNOUT = "SIGNOUT"
    }

    /**
     * Created on first access; internal so UserDeleteListener can sign out through the service it
     * was given.
     */
    internal val auth by lazy { Firebase.auth }
    /**
     * Created on first access and public, so nested listeners reach Firestore through the service
     * reference they hold.
     */
    val db by lazy {
        Firebase.firestore
    }
    /**
     * Maps an error key to the title text passed as the first argument of ResultHandler.onFailure.
     */
    internal val config by lazy {
        AppConfig()
    }

    /**
     * Stays null until firebaseAuthListener runs and is only ever assigned there.
     */
    private var firebaseAuth: FirebaseAuth? = null
    private val mainConfig = MainConfig()
    /**
     * Assigned anew on every saveLastUpdate call, right before it is used, so it is never read
     * uninitialized inside this class.
     */
    private lateinit var sharedPreference: SharedPreference

    /**
     * Callback contract for the service. onFailure receives a title looked up through
     * AppConfig and the exception's localized message as the body.
     */
    interface ResultHandler<T> {

        /**
         * The String handlers in this class receive fixed tags such as "allDeleted", "Success",
         * "UserExist" or "SuccessSignOut" instead of data read from Firebase.
         */
        fun onSuccess(data: T)

        fun onFailure(titleMessage: String, message: String)

    }

    /**
     * Completion listener for the re-authentication started in deleteCompleteUser that then
     * deletes the account in three chained asynchronous steps: delete the documents in the user's
     * Bookmarks subcollection, delete the user document, then delete the Firebase account and sign
     * out. Each step starts only after the previous one's callback, so a failure stops the chain,
     * and what was already deleted stays deleted.
     */
    class UserDeleteListener: OnCompleteListener<AuthResult> {

        private val service: DatabaseService
        /**
         * The re-authenticated user; its account is deleted only after the user document delete
         * has succeeded.
         */
        private val userIn: FirebaseUser
        private val handler: ResultHandler<String>

        constructor(service: DatabaseService, handler: ResultHandler<String>, user: FirebaseUser) {
            this.service = service
            this.handler = handler
            this.userIn = user
        }

        /**
         * authResult is the re-authentication task; only when it succeeds is any data deleted,
         * otherwise its exception is mapped to an error key and reported.
         */
        override fun onComplete(authResult: Task<AuthResult>) {
            if (authResult.isSuccessful) {
                // Each bookmark delete below is bracketed by enter and leave on this group, and
                // the user-document deletion is handed to notify after the loop.
                val dispatchGroup = DispatchGroup()
                // The document id is read from GlobalApplication.userID when re-authentication
                // completes, not when deleteCompleteUser was called.
                val collection = service.db
                    .collection("users")
                    .document("${GlobalApplication.userID}")
                    .collection("Bookmarks")

                // One-shot read of every bookmark document of the user; no listener stays attached
                // afterwards.
                collection.get()
                    .addOnCompleteListener(
                        OnCompleteListener<QuerySnapshot?> { task ->
                            if (task.isSuccessful) {
                                // A null result returns from the lambda before notify is reached,
                                // so neither the user document nor the account is deleted and the
                                // handler is not called.
                                val result = task.result ?: return@OnCompleteListener

                                for (document in result) {
                                    if (document.exists()) {
                                        // enter and leave are paired for every existing document,
                                        // so the group's count returns to where it started whether
                                        // there are zero, one or many bookmarks.
                                        dispatchGroup.enter()
                                        document.reference.delete()
                                        Log.e("success", "DocumentSnapshot Fetched")
                                        dispatchGroup.leave()
                                        continue
                                    }
                                    // If the task carries no exception message, the elvis return
                                    // leaves the whole listener lambda, which also skips
                                    // registering the notify block below.
                                    val errorCode2 = task.exception?.localizedMessage
                                        ?: return@OnCompleteListener
                                    try {
                                        // Error keys are chosen by exception type: a
                                        // FirebaseAuthException supplies its own errorCode, a
                                        // FirebaseNetworkException maps to "ERROR_INTERNET_BROKEN"
                                        // and anything else to "UNKNOWN"; the key selects the
                                        // title via AppConfig while errorCode2 becomes the body.
                                        // The same mapping recurs throughout this class.
                                        when (task.exception) {
                                            is FirebaseAuthException -> {
                                                val ex = task.exception as FirebaseAuthException
                                                Log.e("error", "No doc exists", task.exception)
                                                val errorCode = ex.errorCode
                                                handler.onFailure(
                                                    service.config.firebaseErrorMessages(errorCode),
                                                    errorCode2
                                                )
                                                Log.e("fail", "ResetNewPassword", task.exception)
                                            }
                                            is FirebaseNetworkException -> {
                                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                                handler.onFailure(
                                                    service.config.firebaseErrorMessages("ERROR_INTERNET_BROKEN"),
                                                    errorCode2
                                                )
                                            }
                                            else -> {
                                                Log.e("UNKNOWN", "Exception")
                                                handler.onFailure(
                                                    service.config.firebaseErrorMessages("UNKNOWN"),
                                                    errorCode2
                                                )
                                            }
                                        }
                                    } catch (e: FirebaseAuthException) {
                                        // These catches only see Firebase exceptions thrown
                                        // synchronously by the handler or the AppConfig lookup;
                                        // they log and do not call the handler a second time.
                                        Log.e("FirebaseAuthException", e.toString())
                                    } catch (e: FirebaseNetworkException) {
                                        Log.e("FireNetworkException", e.toString())
                                    } catch (e: FirebaseException) {
                                        Log.e("exception", e.toString())
                                    }
                                }

                                // After all bookmarks are removed, delete the user document and the account
                                dispatchGroup.notify {
                                    // The user document is deleted separately because deleting a
                                    // Firestore document does not delete its subcollections, which
                                    // is why the bookmark documents are removed one by one first.
                                    service.db
                                        .collection("users")
                                        .document("${GlobalApplication.userID}")
                                        .delete()
                                        .addOnCompleteListener(OnCompleteListener { deleteTask ->
                                            if (deleteTask.isSuccessful) {
                                                // If account deletion fails, the failure listener
                                                // reports it to the handler.
                                                userIn.delete().addOnFailureListener { e ->
                                                    handler.onFailure(
                                                        service.config.firebaseErrorMessages(
                                                            when (e) {
                                                                is FirebaseAuthException -> e.errorCode
                                                                is FirebaseNetworkException -> "ERROR_INTERNET_BROKEN"
                                                                else -> "UNKNOWN"
                                                            }
                                                        ), e.localizedMessage ?: ""
                                                    )
                                                }.addOnSuccessListener {
                                                    // After the account is gone the local session is
                                                    // signed out and GlobalApplication.userID is cleared
                                                    // before "allDeleted" is reported, so later
                                                    // Firestore path building no longer uses the deleted
                                                    // user's id.
                                                    try {
                                                        service.auth.signOut()
                                                        GlobalApplication.userID = ""
                                                        handler.onSuccess("allDeleted")
                                                    } catch (ex: FirebaseException) {
                                                        val errorCode =
                                                            deleteTask.exception?.localizedMessage
                                                        if (errorCode != null) {
                                                            try {
                                                                when (deleteTask.exception) {
                                                                    is FirebaseAuthException -> {
                                                                        val ex =
                                                                            deleteTask.exception as FirebaseAuthException
                                                                        Log.e(
                                                                            "authExceptionIn",
                                                                            "${ex.errorCode}"
                                                                        )
                                                                        Log.e(
                                                                            "fail",
                                                                            "signOut",
                                                                            deleteTask.exception
                                                                        )
                                                                        handler.onFailure(
                                                                            service.config.firebaseErrorMessages(
                                                                                ex.errorCode
                                                                            ), errorCode
                                                                        )
                                                                    }
                                                                    is FirebaseNetworkException -> {
                                                                        Log.e(
                                                                            "authExceptionIn",
                                                                            "FirebaseNetworkException"
                                                                        )
                                                                        handler.onFailure(
                                                                            service.config.firebaseErrorMessages(
                                                                                "ERROR_INTERNET_BROKEN"
                                                                            ), errorCode
                                                                        )
                                                                    }
                                                                    else -> {
                                                                        Log.e(
                                                                            "UNKNOWN",
                                                                            "Exception"
                                                                        )
                                                                        handler.onFailure(
                                                                            service.config.firebaseErrorMessages(
                                                                                "UNKNOWN"
                                                                            ), errorCode
                                                                        )
                                                                    }
                                                                }
                                                            } catch (e: FirebaseAuthException) {
                                                                Log.e(
                                                                    "FirebaseAuthException",
                                                                    e.toString()
                                                                )
                                                            } catch (e: FirebaseNetworkException) {
                                                                Log.e(
                                                                    "FireNetworkException",
                                                                    e.toString()
                                                                )
                                                            } catch (e: FirebaseException) {
                                                                Log.e("exception", e.toString())
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                // The user document could not be deleted, so the
                                                // account is kept and the mapped error goes to the
                                                // handler; bookmark documents removed by the loop
                                                // are not restored.
                                                val errorCode = deleteTask.exception?.localizedMessage
                                                if (errorCode != null) {
                                                    try {
                                                        when (deleteTask.exception) {
                                                            is FirebaseAuthException -> {
                                                                val ex =
                                                                    deleteTask.exception as FirebaseAuthException
                                                                Log.e(
                                                                    "authExceptionIn",
                                                                    "${ex.errorCode}"
                                                                )
                                                                Log.e(
                                                                    "fail",
                                                                    "signOut",
                                                                    deleteTask.exception
                                                                )
                                                                handler.onFailure(
                                                                    service.config.firebaseErrorMessages(
                                                                        ex.errorCode
                                                                    ), errorCode
                                                                )
                                                            }
                                                            is FirebaseNetworkException -> {
                                                                Log.e(
                                                                    "authExceptionIn",
                                                                    "FirebaseNetworkException"
                                                                )
                                                                handler.onFailure(
                                                                    service.config.firebaseErrorMessages(
                                                                        "ERROR_INTERNET_BROKEN"
                                                                    ), errorCode
                                                                )
                                                            }
                                                            else -> {
                                                                Log.e(
                                                                    "UNKNOWN",
                                                                    "Exception"
                                                                )
                                                                handler.onFailure(
                                                                    service.config.firebaseErrorMessages(
                                                                        "UNKNOWN"
                                                                    ), errorCode
                                                                )
                                                            }
                                                        }
                                                    } catch (e: FirebaseAuthException) {
                                                        Log.e(
                                                            "FirebaseAuthException",
                                                            e.toString()
                                                        )
                                                    } catch (e: FirebaseNetworkException) {
                                                        Log.e("FireNetworkException", e.toString())
                                                    } catch (e: FirebaseException) {
                                                        Log.e("exception", e.toString())
                                                    }
                                                }
                                            }
                                        })
                                }
                            }
                            else {
                                // The bookmark query itself failed, so nothing has been deleted
                                // yet; the mapped error is reported only when the exception has a
                                // localized message.
                                val errorCode = task.exception?.localizedMessage
                                if (errorCode != null) {
                                    try {
                                        when (task.exception) {
                                            is FirebaseAuthException -> {
                                                val ex = task.exception as FirebaseAuthException
                                                Log.e("authExceptionIn", "${ex.errorCode}")
                                                Log.e("fail", "ResetNewPassword", task.exception)
                                                handler.onFailure(
                                                    service.config.firebaseErrorMessages(
                                                        ex.errorCode
                                                    ), errorCode
                                                )
                                            }
                                            is FirebaseNetworkException -> {
                                                Log.e(
                                                    "authExceptionIn",
                                                    "FirebaseNetworkException"
                                                )
                                                handler.onFailure(
                                                    service.config.firebaseErrorMessages(
                                                        "ERROR_INTERNET_BROKEN"
                                                    ), errorCode
                                                )
                                            }
                                            else -> {
                                                Log.e("UNKNOWN", "Exception")
                                                handler.onFailure(
                                                    service.config.firebaseErrorMessages(
                                                        "UNKNOWN"
                                                    ), errorCode
                                                )
                                            }
                                        }
                                    } catch (e: FirebaseAuthException) {
                                        Log.e("FirebaseAuthException", e.toString())
                                    } catch (e: FirebaseNetworkException) {
                                        Log.e("FireNetworkException", e.toString())
                                    } catch (e: FirebaseException) {
                                        Log.e("exception", e.toString())
                                    }
                                }
                            }
                        })
            } else {
                // Re-authentication failed, so no data is touched. A FirebaseAuthException passes
                // its code straight to firebaseErrorMessages; for example a code of
                // "ERROR_WRONG_PASSWORD" becomes the title key, with the exception's localized
                // text as the body.
                val errorCode = authResult.exception?.localizedMessage
                if (errorCode != null) {
                    try {
                        when (authResult.exception) {
                            is FirebaseAuthException -> {
                                val ex = authResult.exception as FirebaseAuthException
                                Log.e("authExceptionIn", "${ex.errorCode}")
                                Log.e("fail", "ResetNewPassword", authResult.exception)
                                handler.onFailure(
                                    service.config.firebaseErrorMessages(ex.errorCode),
                                    errorCode
                                )
                            }
                            is FirebaseNetworkException -> {
                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                handler.onFailure(
                                    service.config.firebaseErrorMessages("ERROR_INTERNET_BROKEN"),
                                    errorCode
                                )
                            }
                            else -> {
                                Log.e("UNKNOWN", "Exception")
                                handler.onFailure(
                                    service.config.firebaseErrorMessages("UNKNOWN"),
                                    errorCode
                                )
                            }
                        }
                    } catch (e: FirebaseAuthException) {
                        Log.e("FirebaseAuthException", e.toString())
                    } catch (e: FirebaseNetworkException) {
                        Log.e("FireNetworkException", e.toString())
                    } catch (e: FirebaseException) {
                        Log.e("exception", e.toString())
                    }
                }
            }
        }
    }

    /**
     * Handler that only logs either outcome; checkUserTimestampExists passes it to the timestamp
     * upload, so that upload's result never reaches the caller's handler.
     */
    class TimestampResultHandler: ResultHandler<String> {

        override fun onSuccess(data: String) {
            Log.e("timestamp", "added with ID")
        }

        override fun onFailure(titleMessage: String, message: String) {
            Log.e("timestamp", "onFailure")
        }

    }

    /**
     * Success listener built around a DeleteItemCompleteListener; it reports success through that
     * listener's handler, so both calls share one ResultHandler.
     */
    class DeleteItemSuccessListener: OnSuccessListener<Void> {

        private val outer: DeleteItemCompleteListener

        constructor(outer: DeleteItemCompleteListener) {
            this.outer = outer
        }

        /**
         * For a Task<Void> the result is always null, so this log line prints null as the id.
         */
        override fun onSuccess(documentReference: Void?) {
            Log.e("success", "deleted with ID: $documentReference")
            // Depends on handler being reachable on DeleteItemCompleteListener.
            outer.handler.onSuccess("Success")
        }
    }




    // checkUserIsAuthenticated
    fun testUserAuth() {

        // Diagnostic only: logs the current user's email and reports nothing to any caller.
        val currentUser = auth?.currentUser

        if (currentUser != null) {
            currentUser.email
            Log.e("usettest", currentUser.email.toString())
        }
    }

    /**
     * Signs out synchronously on the local client; no callback and no Firestore change.
     */
    fun testSignOut() {
        auth.signOut()
    }

    /**
     * The activity-scoped addOnCompleteListener is removed when the activity stops, so the handler
     * is only called if the task finishes while the activity is still active.
     */
    fun signInAnonymously(activity: Activity, handler: ResultHandler<FirebaseUser>) {
        auth.signInAnonymously()
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Log.e("done", "signInAnonymously:success")
                    // On success the result is taken from auth.currentUser rather than the task;
                    // if that is null no handler method is called.
                    val user = auth?.currentUser
                    if (user != null) {
                        handler.onSuccess(user)
                    }
                } else {
                    // Without a localized message none of the failure branches run and the caller
                    // gets no callback; otherwise the exception is mapped to an error key as in
                    // UserDeleteListener.
                    val exception = task.exception?.localizedMessage
                    try {
                        if (exception != null) {
                            if (task.exception is FirebaseAuthException) {
                                val i = task.exception as FirebaseAuthException
                                Log.e("authExceptionIn", i.errorCode.toString())
                                val m = i.errorCode
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            } else if (task.exception is FirebaseNetworkException) {
                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                val m = "ERROR_INTERNET_BROKEN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )

                            } else {
                                Log.e("UNKNOWN", "Exception")
                                val m = "UNKNOWN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            }
                            // Logged after the handler call, so it also shows up when onFailure
                            // itself ran without throwing.
                            Log.e("fail", "signInAnonymously:failure", task.exception)
                        }
                    } catch (authException: FirebaseAuthException) {
                        Log.e("FirebaseAuthException", authException.toString())
                    } catch (firebaseNetworkException: FirebaseNetworkException) {
                        Log.e("FireNetworkException", firebaseNetworkException.toString())
                    } catch (exception: FirebaseException) {
                        // other errors
                        Log.e("exception", exception.toString())
                    }
                }
            }
    }

    /**
     * A successful createUserWithEmailAndPassword also signs the new account in, which is why
     * currentUser is reported as the result.
     */
    fun createUser(
        activity: Activity,
        email: String,
        password: String,
        handler: ResultHandler<FirebaseUser>
    ) {
        // Same activity-scoped completion and same error mapping as signInAnonymously; only the
        // Firebase call differs.
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Log.e("done", "createUser:success")
                    val user = auth?.currentUser
                    if (user != null) {
                        handler.onSuccess(user)
                    }
                } else {
                    Log.e("fail", "createUser:failure", task.exception)
                    val exception = task.exception?.localizedMessage
                    try {
                        if (exception != null) {
                            if (task.exception is FirebaseAuthException) {
                                val i = task.exception as FirebaseAuthException
                                Log.e("authExceptionIn", i.errorCode.toString())
                                val m = i.errorCode
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            } else if (task.exception is FirebaseNetworkException) {
                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                val m = "ERROR_INTERNET_BROKEN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            } else {
                                Log.e("UNKNOWN", "Exception")
                                val m = "UNKNOWN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            }
                        }
                    } catch (authException: FirebaseAuthException) {
                        Log.e("FirebaseAuthException", authException.toString())
                    } catch (firebaseNetworkException: FirebaseNetworkException) {
                        Log.e("FireNetworkException", firebaseNetworkException.toString())
                    } catch (exception: FirebaseException) {
                        // other errors
                        Log.e("exception", exception.toString())
                    }

                }
            }
    }

    // link the signed-in anonymous user with email credentials
    fun registerUser(
        activity: Activity,
        email: String,
        password: String,
        handler: ResultHandler<FirebaseUser>
    ) {
        // The credential is only a value object; nothing is checked against the server until
        // linkWithCredential runs.
        val credential = EmailAuthProvider.getCredential(email, password)
        // Linking converts the current, typically anonymous, user in place and keeps its uid, so
        // data stored under users/{uid} stays with the account. With no current user the safe
        // calls skip everything and the handler is never called.
        auth?.currentUser?.linkWithCredential(credential)?.addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                Log.e("done", "createUser:success")
                val user = auth?.currentUser
                if (user != null) {
                    handler.onSuccess(user)
                }
            } else {
                Log.e("fail", "createUser:failure", task.exception)
                val exception = task.exception!!.message
                val localizedException = task.exception?.localizedMessage
                try {
                    // Failures are reported with localizedException as the body; with no localized
                    // message the handler is not called.
                    if (localizedException != null) {
                        if (task.exception is FirebaseAuthException) {
                            val i = task.exception as FirebaseAuthException
                            Log.e("authExceptionIn", i.errorCode.toString())
                            val m = i.errorCode
                            handler.onFailure(
                                config.firebaseErrorMessages(m),
                                localizedException
                            )
                        } else if (task.exception is FirebaseNetworkException) {
                            Log.e("authExceptionIn", "FirebaseNetworkException")
                            val m = "ERROR_INTERNET_BROKEN"
                            handler.onFailure(
                                config.firebaseErrorMessages(m),
                                localizedException
                            )
                        } else {
                            Log.e("UNKNOWN", "Exception")
                            val m = "UNKNOWN"
                            handler.onFailure(
                                config.firebaseErrorMessages(m),
                                localizedException
                            )
                        }
                    }
                } catch (authException: FirebaseAuthException) {
                    Log.e("FirebaseAuthException", authException.toString())
                } catch (firebaseNetworkException: FirebaseNetworkException) {
                    Log.e("FireNetworkException", firebaseNetworkException.toString())
                } catch (exception: FirebaseException) {
                    // other errors
                    Log.e("exception", exception.toString())
                }
            }
        }
    }

    // firebase sign in with password
    fun signInWithEmailPassword(
        activity: Activity,
        email: String,
        password: String,
        handler: ResultHandler<FirebaseUser>
    ) {
        // On success the signed-in account becomes auth.currentUser and is reported; failures
        // follow the same three-way error-key mapping as the other auth methods.
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Log.e("done", "signIn:success")
                    val user = auth?.currentUser
                    if (user != null) {
                        handler.onSuccess(user)
                    }
                } else {
                    val exception = task.exception?.localizedMessage
                    try {
                        if (exception != null) {
                            if (task.exception is FirebaseAuthException) {
                                val i = task.exception as FirebaseAuthException
                                Log.e("authExceptionIn", i.errorCode.toString())
                                val m = i.errorCode
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            } else if (task.exception is FirebaseNetworkException) {
                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                val m = "ERROR_INTERNET_BROKEN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )

                            } else {
                                Log.e("UNKNOWN", "Exception")
                                val m = "UNKNOWN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            }
                        }
                    } catch (authException: FirebaseAuthException) {
                        Log.e("FirebaseAuthException", authException.toString())
                    } catch (firebaseNetworkException: FirebaseNetworkException) {
                        Log.e("FireNetworkException", firebaseNetworkException.toString())
                    } catch (exception: FirebaseException) {
                        // other errors
                        Log.e("exception", exception.toString())
                    }

                }
            }
    }

    fun sendPasswordResetEmail(email: String, handler: ResultHandler<String>) {

        // Uses FirebaseAuth.getInstance() directly in a local that shadows the lazy auth property.
        val auth: FirebaseAuth = FirebaseAuth.getInstance()

        // Sets the reset email's language from the app locale; it must come before
        // sendPasswordResetEmail to affect that email.
        auth.useAppLanguage()
        // The listener is not tied to an activity, so the handler is called even if the calling
        // screen has stopped.
        auth.sendPasswordResetEmail(email)
            .addOnCompleteListener(OnCompleteListener<Void?> { task ->
                if (task.isSuccessful) {
                    Log.e("done", "ResetEmail:success")
                    handler.onSuccess("")
                } else {
                    val exception = task.exception?.localizedMessage
                    try {

                        if (exception != null) {
                            if (task.exception is FirebaseAuthException) {
                                val i = task.exception as FirebaseAuthException
                                Log.e("ResetEmail:failure", i.errorCode.toString())
                                val m = i.errorCode
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            } else if (task.exception is FirebaseNetworkException) {
                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                val m = "ERROR_INTERNET_BROKEN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            } else {
                                Log.e("UNKNOWN", "Exception")
                                val m = "UNKNOWN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    exception
                                )
                            }
                        }
                    } catch (authException: FirebaseAuthException) {
                        Log.e("FirebaseAuthException", authException.toString())
                    } catch (firebaseNetworkException: FirebaseNetworkException) {
                        Log.e("FireNetworkException", firebaseNetworkException.toString())
                    } catch (exception: FirebaseException) {
                        // other errors
                        Log.e("exception", exception.toString())
                    }
                }
            })
    }

    /**
     * Changing a password requires a recent sign-in, so the user is re-authenticated with the
     * current email and password first and UpdatePasswordAuthCompleteListener receives
     * newPassword, the handler and the user for the next step.
     */
    fun updatePassword(
        activity: Activity,
        email: String,
        password: String,
        newPassword: String,
        handler: ResultHandler<FirebaseUser>
    ) {
        val credential = EmailAuthProvider.getCredential(email, password)
        try {
            val currentUser = auth.currentUser
            // With no signed-in user nothing starts and the handler is not called.
            if (currentUser != null) {
                currentUser.reauthenticateAndRetrieveData(credential)
                    .addOnCompleteListener(
                        UpdatePasswordAuthCompleteListener(
                            this,
                            newPassword,
                            handler,
                            currentUser
                        )
                    )
            }
        } catch (exception: FirebaseException) {
            // Only reached if starting re-authentication throws a FirebaseException synchronously;
            // this path sends the literal title "Fehler" instead of an AppConfig lookup and the
            // exception's toString as the body.
            Log.e("fail", "fireException", exception)
            handler.onFailure("Fehler", exception.toString())
        }
    }

    /**
     * Returns the current user's isAnonymous flag: true for an anonymous session, false both for
     * an email-linked user and when no one is signed in at all.
     */
    fun isUserAuthenticate(): Boolean {
        var authResult = false
        auth.currentUser?.let {
            authResult = it.isAnonymous
            Log.e("result", authResult.toString())
            Log.e("user email", it.email.toString())
        }
        return authResult
    }

    /**
     * Returns "" when no user is signed in; for a signed-in user with no email, such as an
     * anonymous one, toString on the null email yields the four-letter text "null".
     */
    fun userEmailAuth(): String {
        var authResult = ""
        auth.currentUser?.let {
            Log.e("user email", it.email.toString())
            authResult = it.email.toString()
        }
        return authResult
    }


    /**
     * Each call adds another SignOutAuthStateListener to the FirebaseAuth instance and none is
     * removed here, so calling it twice leaves two listeners registered.
     */
    fun firebaseAuthListener(activity: Activity) {
        val stateListener = SignOutAuthStateListener(activity)

        firebaseAuth = FirebaseAuth.getInstance()
        if (firebaseAuth != null) {
            firebaseAuth?.addAuthStateListener(stateListener)
        }
    }


    /**
     * Deleting an account requires a recent sign-in, so re-authentication comes first and
     * UserDeleteListener carries out all deletions in its completion callback. With no current
     * user nothing happens and the handler is not called.
     */
    fun deleteCompleteUser(
        activity: Activity,
        email: String,
        password: String,
        handler: ResultHandler<String>
    ) {
        // Get auth credentials from the user for re-authentication
        val credential = EmailAuthProvider.getCredential(email, password)

        auth?.currentUser?.run {
            reauthenticateAndRetrieveData(credential).addOnCompleteListener(
                UserDeleteListener(this@DatabaseService, handler, this)
            )
        }
    }

    /**
     * Asks Firebase Auth which sign-in methods are registered for the email; it reads no Firestore
     * data despite the method name.
     */
    fun isUserExistAgainstDatabase(
        activity: Activity,
        email: String,
        handler: ResultHandler<String>
    ) {
        Log.e("isUserExistemail", email)
        // Reports "UserExist" only when the lookup returns at least one sign-in method.
        auth.fetchSignInMethodsForEmail(email).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                if (task.result?.signInMethods.isNullOrEmpty()) handler.onFailure(
                    config.firebaseErrorMessages("ERROR_USER_NOT_FOUND"),
                    "ERROR_USER_NOT_FOUND"
                ) else handler.onSuccess("UserExist")
            } else {
                // With no localized message the handler is not called; otherwise, for example, a
                // FirebaseNetworkException gives the key "ERROR_INTERNET_BROKEN" while the body
                // stays the localized message.
                val exception = task.exception?.localizedMessage
                if (exception != null) {
                    val e: Exception? = task.exception
                    // Auth errors use their own code, network errors and others use fixed keys.
                    val errorCode = (e as? FirebaseAuthException)?.errorCode
                        ?: if (e is FirebaseNetworkException) "ERROR_INTERNET_BROKEN" else "UNKNOWN"
                    Log.e("fail", "ResetNewPassword", task.exception)
                    handler.onFailure(
                        config.firebaseErrorMessages(
                            errorCode
                        ),
                        exception
                    )
                }
            }
        }
    }


    /**
     * reload refreshes the current user from the auth server, so it fails when the account has
     * been deleted or disabled elsewhere; success is reported as "userExist". With no current user
     * nothing runs.
     */
    fun checkUserAgainstDatabase(activity: Activity, handler: ResultHandler<String>) {
        auth?.currentUser?.run {
            reload().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    handler.onSuccess("userExist")
                } else {
                    val exception = task.exception?.localizedMessage
                    try {
                        if (exception != null) {
                            if (task.exception is FirebaseAuthException) {
                                val i = task.exception as FirebaseAuthException
                                Log.e(
                                    "authExceptionIn",
                                    i.errorCode.toString()
                                )
                                val m = i.errorCode
                                handler.onFailure(config.firebaseErrorMessages(m), exception)
                                Log.e("fail", m.toString(), task.exception)
                            } else if (task.exception is FirebaseNetworkException) {
                                Log.e("authExceptionIn", "FirebaseNetworkException")
                                val m = "ERROR_INTERNET_BROKEN"
                                // Network and unknown failures pass the fixed key itself as the
                                // body, unlike the auth branch above which passes the localized
                                // message.
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    "ERROR_INTERNET_BROKEN"
                                )
                            } else {
                                Log.e("UNKNOWN", "Exception")
                                val m = "UNKNOWN"
                                handler.onFailure(
                                    config.firebaseErrorMessages(m),
                                    "UNKNOWN"
                                )
                            }
                        }
                    } catch (authException: FirebaseAuthException) {
                        Log.e("FirebaseAuthException", authException.toString())
                    } catch (firebaseNetworkException: FirebaseNetworkException) {
                        Log.e("FireNetworkException", firebaseNetworkException.toString())
                    } catch (exception: FirebaseException) {
                        // other errors
                        Log.e("exception", exception.toString())
                    }
                }
            }
        }
    }

    /**
     * signOut is synchronous, so success is reported immediately; only a FirebaseAuthException
     * thrown during the call reaches the catch.
     */
    fun signOutUser(handler: ResultHandler<String>) {
        try {
            auth.signOut()
            handler.onSuccess("SuccessSignOut")
        } catch (exception: FirebaseAuthException) {
            handler.onFailure("SignOut", "fail")
            Log.e("TAG", "listen:error", exception)
        }
    }

    fun setListenerOnUserDoc(activity: Activity, handler: ResultHandler<String>) {
        // The listener is attached to whatever document userID names at this moment; a later
        // change of userID does not move it.
        val docRef = db.collection("users").document(GlobalApplication.userID.toString())
        // The ListenerRegistration returned here is not kept, so this class has no way to remove
        // the listener; every call attaches one more.
        docRef.addSnapshotListener(SetListenerOnUserDocEventListener(handler, activity))
    }

    // BOOKMARKS SECTION

    fun fetchBookmarkItems(activity: Activity, handler: ResultHandler<MutableList<BookmarkItemModel>>) {

        // A fresh list is created per call and handed to BookmarkItemsListener, so two calls
        // attach two snapshot listeners, each filling its own list.
        val bookmarkitem: MutableList<BookmarkItemModel> = mutableListOf()

        val collRef =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString()).collection(
                BOOKMARKS_COLLECTION
            )

        collRef.addSnapshotListener(
            BookmarkItemsListener(this, handler, activity, bookmarkitem)
        )
    }

    /**
     * Synchronous: hands back the companion bookmarkItems as it stands, without reading Firestore.
     */
    fun refreshBookmarkList(handler: ResultHandler<List<BookmarkItemModel>>) {

        handler.onSuccess(bookmarkItems)

    }


    /**
     * One-shot read of the user document whose snapshot goes to Md5ArrayCompleteListener.
     */
    fun fetchMd5Array(handler: ResultHandler<List<String>>) {

        val userDocRef =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())

        userDocRef.get().addOnCompleteListener(Md5ArrayCompleteListener(handler))
    }


    fun deleteBookmarkItems(bookmarkItem: BookmarkItemModel) {
        // Create a query against the collection.
        val query = db.collection(USER_COLLECTION)
            .document(GlobalApplication.userID.toString()).collection(BOOKMARKS_COLLECTION)
            .whereEqualTo(MD5, bookmarkItem.urlMd5)


        query.get()
    }


    fun saveBookmark(
        createdAt: Long,
        title: String,
        url: String,
        sorting: Int,
        urlMd5: String,
        handler: ResultHandler<String>
    ) {
        // Field names stored per bookmark; urlMd5 is the key that deleteItemWithMd5 and
        // updateBookmarkField query on.
        val bookmarkMap = hashMapOf(
            "createdAt" to createdAt,
            TITLE to title,
            "url" to url,
            "sorting" to sorting,
            MD5 to urlMd5
        )

        // add creates a new document with a generated id on every call, so saving the same urlMd5
        // twice yields two documents, and both match the later urlMd5 queries.
        db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString()).collection(
            BOOKMARKS_COLLECTION
        )
            .add(bookmarkMap)
            .addOnSuccessListener(
                SaveBookmarkSuccessListener(handler)
            )
            .addOnFailureListener(
                SaveBookmarkFailureListener(handler)
            )

    }

    // fetch the user's bookmarks on first launch

    fun firstLaunchBookmarkFetch(handler: ResultHandler<List<DocumentSnapshot>>) {

        // One-shot read of all bookmark documents for the user; no snapshot listener stays
        // attached.
        val collRef =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())
                .collection(
                    BOOKMARKS_COLLECTION
                )

        collRef.get()
            .addOnCompleteListener(
                FirstLaunchFetchCompleteListener(handler)

            )
    }


    fun saveBookmarksArray(md5: String, parameters: List<String>, handler: ResultHandler<String>) {
        // The whole parameters list is stored under bookmarkArray, so a write of this map replaces
        // the array rather than appending to it.
        val docData: MutableMap<String, Any> =
            HashMap()
        docData.put(BOOKMARKS_ARRAY, parameters)

        val userDocRef =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())

        // The user document is read first and its snapshot, the md5 and the prepared map go to
        // SaveBookmarksArrayCompleteListener.
        userDocRef.get().addOnCompleteListener(
            SaveBookmarksArrayCompleteListener(this, md5, handler, docData)
        )
    }

    // deleting bookmark
    // remove md5 from firestore array and Bookmarks document

    fun deleteItemWithMd5(md5: String, handler: ResultHandler<String>) {

        // Finds every bookmark document whose urlMd5 equals md5; DeleteItemCompleteListener
        // receives the query result and the handler.
        val query = db.collection(USER_COLLECTION)
            .document(GlobalApplication.userID.toString()).collection(BOOKMARKS_COLLECTION)
            .whereEqualTo(MD5, md5)


        query.get().addOnCompleteListener(
            DeleteItemCompleteListener(this, handler)
        )

        // The array update is started right after the query without waiting for it, so the two
        // writes are independent and may finish in either order.
        val userDocRef =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())

        // arrayRemove drops every element equal to md5, e.g. ["a","b","a"] becomes ["b"]; the
        // update fails if the user document does not exist, and its result is not reported to the
        // handler.
        userDocRef.update(BOOKMARKS_ARRAY, FieldValue.arrayRemove(md5))
    }


    // update bookmark title when user edits it
    fun updateBookmarkField(md5: String, newTitle: String, handler: ResultHandler<String>) {
        // Create a query against the collection.
        val query = db.collection(USER_COLLECTION)
            .document(GlobalApplication.userID.toString()).collection(BOOKMARKS_COLLECTION)
            .whereEqualTo(MD5, md5)

        // All bookmark documents matching md5 reach UpdateBookmarkFieldCompleteListener along with
        // the new title and the handler.
        query.get()
            .addOnCompleteListener(UpdateBookmarkFieldCompleteListener(this, newTitle, handler))
    }


    /**
     * set() with merge writes only lastUpdated and keeps any other fields on the user document,
     * including the bookmark array; it also creates the document if missing.
     */
    fun uploadUserFirstLaunchTimestamp(handler: ResultHandler<String>) {
        // serverTimestamp is a placeholder that Firestore replaces with the server's commit time,
        // so device clock differences do not affect the stored value.
        val bookmarkMap = hashMapOf(
            LAST_UPDATE to FieldValue.serverTimestamp()
        )

        val documentForUser =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())

        documentForUser
            .set(bookmarkMap, SetOptions.merge())
            .addOnSuccessListener(object : OnSuccessListener<Void> {
                override fun onSuccess(bookmarkReference: Void?) {
                    Log.e("success", "timestamp with ID: ${bookmarkReference}")
                    // The local last-update date is saved only after the server has accepted the
                    // write, then the handler is told "Success".
                    saveLastUpdate()
                    handler.onSuccess("Success")

                }
            })
            .addOnFailureListener(
                UploadUserFirstLaunchTimestampFailureListener(handler)
            )
    }


    /**
     * Unlike uploadUserFirstLaunchTimestamp, update fails when the user document does not exist;
     * the "lastUpdated" literal is the same field name as LAST_UPDATE.
     */
    fun uploadUserTimestamp(handler: ResultHandler<String>) {
        val bookmarkMap = hashMapOf(
            "lastUpdated" to FieldValue.serverTimestamp()
        )

        val documentForUser =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())

        documentForUser
            .update(bookmarkMap)
            .addOnSuccessListener(object : OnSuccessListener<Void?> {
                override fun onSuccess(bookmarkReference: Void?) {
                    Log.e("success", "timestamp with ID: ${bookmarkReference}")
                    // As in the first-launch upload, the local date is stored only once the server
                    // write has succeeded.
                    saveLastUpdate()
                    handler.onSuccess("Success")
                }
            })
            .addOnFailureListener(
                UploadUserTimestampFailureListener(handler)
            )
    }

    // store today's date as the local time of the last timestamp upload
    private fun saveLastUpdate() {
        // A new SharedPreference is built from the application instance on each call, so this
        // works without an activity.
        sharedPreference = SharedPreference(GlobalApplication.instance)

        // The preference key "LAST_UPDATE" is the constant's name, not its Firestore value
        // "lastUpdated"; the stored value is HelperDate's result converted with toString.
        sharedPreference.save(
            "LAST_UPDATE", HelperDate().todayDateDefaultTimestamp().toString()
        )
    }


    // retrieve user doc and fetch its timestamp; upload one if it is missing
    fun checkUserTimestampExists(handler: ResultHandler<Timestamp>) {

        // Reads the user document once and chooses among four outcomes: timestamp present, field
        // missing, document missing, or read failed.
        val userDocRef =
            db.collection(USER_COLLECTION).document(GlobalApplication.userID.toString())

        userDocRef.get().addOnCompleteListener(object : OnCompleteListener<DocumentSnapshot?> {
            override fun onComplete(task: Task<DocumentSnapshot?>) {
                if (task.isSuccessful) {

                    val document = task.result
                    if (document != null) {
                        if (document.exists()) {
                            // The field is read twice, once for the null check and once for the
                            // value.
                            if (document.get(LAST_UPDATE) != null) {
                                Log.e("LAST_UPDATE", "not null");
                                // The cast relies on the field having been written through
                                // serverTimestamp, which Firestore reads back as a Timestamp.
                                val serverTimestamp = document.get(LAST_UPDATE) as Timestamp;
                                handler.onSuccess(serverTimestamp)
                                Log.e("LAST_UPDATE", "onSuccess $serverTimestamp");

                            } else {
                                // The upload is started and the caller is told about the missing
                                // field right away, without waiting for the write; its result only
                                // goes to TimestampResultHandler's logs.
                                uploadUserFirstLaunchTimestamp(
                                    TimestampResultHandler()
                                )

                                handler.onFailure("LAST_UPDATE", "null");
                                Log.e("LAST_UPDATE", "null");
                            }
                        } else {
                            // A missing user document only reports failure; no upload is started
                            // here, unlike the missing-field case above.
                            handler.onFailure("Fehler", "doesnt exist")
                        }
                    } else {
                        handler.onFailure("Fehler", "null")
                    }

                } else {
                    // A failed read reports fixed text, not the task's exception.
                    handler.onFailure("task", "unSuccessful");
                    Log.e("task", "unSuccessful");
                }
            }
        })
    }
}
