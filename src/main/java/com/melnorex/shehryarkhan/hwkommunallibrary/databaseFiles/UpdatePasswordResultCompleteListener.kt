/*
 * Reports the result of the password change started by UpdatePasswordAuthCompleteListener, using
 * that listener's handler, service and userIn. Success returns the same user object that was given
 * to the auth listener. Failure maps the exception to a message in the same way that listener
 * does.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuthException

/**
 * Handles the result of updating of the user's password
 * Handles success, and failure.
 */
class UpdatePasswordResultCompleteListener(private val authListener: UpdatePasswordAuthCompleteListener) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            // userIn is passed back as given, not read again from the auth service.
            authListener.handler.onSuccess(authListener.userIn)
        } else {
            val firebaseException = task.exception as FirebaseException
            // A null message skips the whole let block, so the handler then gets no callback.
            val exception = task.exception?.localizedMessage
            try {
                exception?.let {
                    // An auth exception is looked up by its own error code, a network exception by
                    // ERROR_INTERNET_BROKEN, and any other by UNKNOWN.
                    if (task.exception is FirebaseAuthException) {

                        val authExceptionIn = task.exception as FirebaseAuthException
                        Log.e("ResetPassword", authExceptionIn.errorCode.toString())

                        val authErrorCode = authExceptionIn.errorCode
                        authListener.handler.onFailure(authListener.service.config.firebaseErrorMessages(authErrorCode),
                                exception)

                    } else if (task.exception is FirebaseNetworkException) {
                        Log.e("authExceptionIn", "FirebaseNetworkException")
                        authListener.handler.onFailure(authListener.service.config.firebaseErrorMessages("ERROR_INTERNET_BROKEN"), exception)
                    } else {
                        Log.e("UNKNOWN", "Exception")
                        authListener.handler.onFailure(authListener.service.config.firebaseErrorMessages("UNKNOWN"), exception)
                    }
                }

            } catch (e: FirebaseAuthException) {
                // Exceptions caught here are logged only and never reach the handler.
                Log.e("FirebaseAuthException", e.toString())
            } catch (e: FirebaseNetworkException) {
                Log.e("FireNetworkException", e.toString())
            } catch (e: FirebaseException) {
                Log.e("exception", e.toString())
            }
        }
    }
}
