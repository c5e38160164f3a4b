// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth).
// Why: firebase-auth is not served by any registry; see FirebaseAuth.kt in this folder. Written
// from the app's call sites: uid, email, isAnonymous, reload, delete, updatePassword,
// linkWithCredential and reauthenticateAndRetrieveData.
//
// Each method acts at once and returns an already completed play-services Task. A user whose
// account was deleted fails every call with ERROR_USER_NOT_FOUND.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Final, unlike the library's abstract FirebaseUser, so it cannot be subclassed.
 */
class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    internal val record: AccountRecord
) {
    /** A random id, fixed for the account's life (also across linking). */
    val uid: String
        get() = record.uid

    /** null for an anonymous user. */
    val email: String?
        get() = record.email

    /** true until an e-mail credential is linked. */
    val isAnonymous: Boolean
        get() = record.email == null

    /** Succeeds while the account exists; ERROR_USER_NOT_FOUND once it has been deleted. */
    fun reload(): Task<Void> =
        if (auth.isLive(record)) Tasks.forResult<Void>(null) else Tasks.forException(AuthErrors.userNotFound())

    /** Removes the account; if it is the signed-in user, that user is signed out. */
    fun delete(): Task<Void> {
        val failure = auth.deleteAccount(record)
        return if (failure == null) Tasks.forResult<Void>(null) else Tasks.forException(failure)
    }

    /** ERROR_WEAK_PASSWORD below 6 characters. */
    fun updatePassword(password: String): Task<Void> {
        require(password.isNotEmpty()) { "Given String is empty or null" }
        val failure = auth.updatePassword(record, password)
        return if (failure == null) Tasks.forResult<Void>(null) else Tasks.forException(failure)
    }

    /**
     * Adds the e-mail and password to this (anonymous) account, keeping its uid. Fails with
     * ERROR_EMAIL_ALREADY_IN_USE when another account has the e-mail, ERROR_PROVIDER_ALREADY_LINKED
     * when this account has an e-mail already, ERROR_INVALID_EMAIL or ERROR_WEAK_PASSWORD.
     */
    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> {
        val failure = auth.linkEmail(record, credential)
        return if (failure == null) Tasks.forResult<AuthResult>(AuthResultImpl(this)) else Tasks.forException(failure)
    }

    /**
     * Checks the credential against this account: ERROR_WRONG_PASSWORD, ERROR_USER_MISMATCH (the
     * e-mail belongs to another account), ERROR_USER_NOT_FOUND (unknown e-mail or deleted account).
     */
    fun reauthenticateAndRetrieveData(credential: AuthCredential): Task<AuthResult> {
        val failure = auth.reauthenticate(record, credential)
        return if (failure == null) Tasks.forResult<AuthResult>(AuthResultImpl(this)) else Tasks.forException(failure)
    }

    override fun toString(): String = "FirebaseUser(uid=$uid, email=$email)"
}
