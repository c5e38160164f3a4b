package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup

class DatabaseService {

    /**
     * Created on first use, so constructing a DatabaseService does not touch Firebase Auth.
     */
    private val auth by lazy { Firebase.auth }
    /**
     * Public because listener classes reach the Firestore instance through their service
     * reference. It is created on first access.
     */
    val db by lazy {
        Firebase.firestore
    }
    /**
     * Built on first use. It maps error codes such as "ERROR_INTERNET_BROKEN" and "UNKNOWN" to the
     * titles passed to onFailure.
     */
    private val config by lazy {
        DatabaseConfig()
    }

    /**
     * Callback contract for the service. onFailure receives a title looked up through
     * DatabaseConfig and the exception's localized message as the body.
     */
    interface ResultHandler<T> {

        fun onSuccess(data: T)

        fun onFailure(titleMessage: String, message: String)

    }

    /**
     * Runs when an AuthResult task finishes and tears the account down in a fixed order. First the
     * Bookmarks subcollection is deleted, then the users document, then the FirebaseUser itself.
     * Only then does it sign out and clear the stored user ID. The handler hears "allDeleted" only
     * if every step succeeds.
     */
    class UserDeleteListener: OnCompleteListener<AuthResult> {

        private val service: DatabaseService
        private val userIn: FirebaseUser
        private val handler: ResultHandler<String>

        /**
         * The service supplies db, auth and config. userIn is the account deleted at the end.
         */
        constructor(service: DatabaseService, handler: ResultHandler<String>, user: FirebaseUser) {
            this.service = service
            this.handler = handler
            this.userIn = user
        }

        /**
         * If the incoming auth task failed, nothing is deleted and the failure is reported
         * instead.
         */
        override fun onComplete(authResult: Task<AuthResult>) {
            if (authResult.isSuccessful) {
                // Tracks the per-bookmark deletions so the parent document is removed only after
                // the loop has been walked.
                val dispatchGroup = DispatchGroup()
                // The path is users/{current user ID}/Bookmarks. The ID comes from
                // GlobalApplication, not from userIn.
                val collection = service.db
                    .collection("users")
                    .document("${GlobalApplication.getUserID()}")
                    .collection("Bookmarks")

                // The fetch is asynchronous, so everything below runs later on the listener's
                // thread.
                collection.get()
                    .addOnCompleteListener(
                        OnCompleteListener<QuerySnapshot?> { task ->
                            if (task.isSuccessful) {
                                // If the query result is null, the listener returns without
                                // calling the handler. No further deletion happens.
                                val result = task.result ?: return@OnCompleteListener

                                // An empty Bookmarks collection skips the loop and goes straight
                                // to the notify block.
                                for (document in result) {
                                    if (document.exists()) {
                                        // enter and leave are paired inside the same branch so the
                                        // group count returns to zero after each document.
                                        dispatchGroup.enter()
                                        // Deletion is issued without attaching a listener, so its
                                        // outcome is not checked here.
                                        document.reference.delete()
                                        Log.e("success", "DocumentSnapshot Fetched")
                                        dispatchGroup.leave()
                                        continue
                                    }
                                    // If there is no exception message, the whole listener returns
                                    // here. The notify block below is then never registered.
                                    val errorCode2 = task.exception?.localizedMessage
                                        ?: return@OnCompleteListener
                                    try {
                                        when (task.exception) {
                                            is FirebaseAuthException -> {
                                                val ex = task.exception as FirebaseAuthException
                                                Log.e("error", "No doc exists", task.exception)
                                                val errorCode = ex.errorCode
                                                // The title comes from the Firebase error code and
                                                // the body from the localized message. The handler
                                                // may be called once per non-existing document.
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
                                        Log.e("FirebaseAuthException", e.toString())
                                    } catch (e: FirebaseNetworkException) {
                                        Log.e("FireNetworkException", e.toString())
                                    } catch (e: FirebaseException) {
                                        Log.e("exception", e.toString())
                                    }
                                }

                                // After all bookmarks are removed, delete the user document and the account
                                dispatchGroup.notify {
                                    // The Firestore user document is deleted before the auth
                                    // account, still under the same user ID.
                                    service.db
                                        .collection("users")
                                        .document("${GlobalApplication.getUserID()}")
                                        .delete()
                                        .addOnCompleteListener(OnCompleteListener { deleteTask ->
                                            if (deleteTask.isSuccessful) {
                                                // Only a success listener is attached. If account
                                                // deletion fails, the handler is not called from
                                                // here.
                                                userIn.delete().addOnSuccessListener {
                                                    // signOut and clearing the ID happen only after the
                                                    // account is gone, so the stored ID still names the
                                                    // deleted document until this point.
                                                    try {
                                                        service.auth.signOut()
                                                        // Clears the user ID held in GlobalApplication so
                                                        // later paths no longer point at the deleted user.
                                                        GlobalApplication.setUserID("")
                                                        handler.onSuccess("allDeleted")
                                                    } catch (ex: FirebaseException) {
                                                        // This mapping reads deleteTask's exception, not the
                                                        // exception that was caught.
                                                        val errorCode =
                                                            deleteTask.exception?.localizedMessage
                                                        // Nothing is reported when there is no localized
                                                        // message.
                                                        if (errorCode != null) {
                                                            try {
                                                                // The same three-way mapping is used throughout. An
                                                                // auth error uses its own code, a network error uses
                                                                // "ERROR_INTERNET_BROKEN", and anything else uses
                                                                // "UNKNOWN".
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
                                                // The users document could not be deleted, so the
                                                // auth account is left untouched and the failure is
                                                // reported.
                                                val errorCode = deleteTask.exception?.localizedMessage
                                                // With no message available, the failure is dropped
                                                // silently.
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
                                // The Bookmarks query failed, so no document or account is
                                // deleted.
                                val errorCode = task.exception?.localizedMessage
                                // A null message means the handler is never called for this
                                // failure.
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
                // The auth step that triggered this listener failed. No data is deleted.
                val errorCode = authResult.exception?.localizedMessage
                // Failures without a localized message produce no callback.
                if (errorCode != null) {
                    try {
                        // FirebaseNetworkException is checked after FirebaseAuthException. Each
                        // branch calls onFailure exactly once.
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
     * Handler that only logs. Neither branch reaches the caller or the UI.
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
     * Bridges a Firestore delete success to the outer listener's handler, always with "Success".
     */
    class DeleteItemSuccessListener: OnSuccessListener<Void> {

        private val outer: DeleteItemWithMd5Listener

        constructor(outer: DeleteItemWithMd5Listener) {
            this.outer = outer
        }

        /**
         * The Void result is null, so the log line prints "null" rather than an ID.
         */
        override fun onSuccess(documentReference: Void?) {
            Log.e("success", "deleted with ID: $documentReference")
            // Depends on handler being reachable on DeleteItemWithMd5Listener.
            outer.handler.onSuccess("Success")
        }
    }


}
