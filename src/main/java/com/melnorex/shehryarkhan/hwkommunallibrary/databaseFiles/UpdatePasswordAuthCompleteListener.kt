/*
 * Runs when an authentication task finishes and, if it succeeded, changes the current user's
 * password to newPassword. The outcome of that change goes to
 * UpdatePasswordResultCompleteListener, which reads handler, service and userIn from this
 * instance, so those stay public. A failed authentication is turned into a user-facing message
 * through service.config.firebaseErrorMessages and sent to the handler with the raw message.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser

/**
 * AuthCompleteListener for reset password functionality.
 * Updates user's password to new password.
 *
 * The result of the password update is handled by [UpdatePasswordResultCompleteListener].
 */
class UpdatePasswordAuthCompleteListener(val service: DatabaseService, private val newPassword: String, val handler: DatabaseService.ResultHandler<FirebaseUser>, val userIn: FirebaseUser) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            // Update Password
            service.auth.currentUser?.updatePassword(newPassword)!!
                    .addOnCompleteListener(UpdatePasswordResultCompleteListener(this))
        } else {
            // If the exception or its message is null, the let block is skipped and the handler is
            // not called at all.
            val exception = task.exception?.localizedMessage
            try {
                exception?.let {
                    if (task.exception is FirebaseAuthException) {

                        val authExceptionIn = task.exception as FirebaseAuthException
                        Log.e("ResetNewPassword", authExceptionIn.errorCode.toString())

                        val authErrorCode = authExceptionIn.errorCode
                        // Auth failures are looked up by their own error code; network and other
                        // failures use the fixed keys below.
                        handler.onFailure(service.config.firebaseErrorMessages(authErrorCode),
                                exception)

                    } else if (task.exception is FirebaseNetworkException) {
                        Log.e("authExceptionIn", "FirebaseNetworkException")
                        handler.onFailure(service.config.firebaseErrorMessages("ERROR_INTERNET_BROKEN"), exception)
                    } else {
                        Log.e("UNKNOWN", "Exception")
                        handler.onFailure(service.config.firebaseErrorMessages("UNKNOWN"), exception)
                    }
                }

            } catch (e: FirebaseAuthException) {
                // These catches only log; the handler is not called for anything thrown while
                // reporting.
                Log.e("FirebaseAuthException", e.toString())
            } catch (e: FirebaseNetworkException) {
                Log.e("FireNetworkException", e.toString())
            } catch (e: FirebaseException) {
                Log.e("exception", e.toString())
            }
        }
    }
}
