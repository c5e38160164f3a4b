// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth).
// Why: firebase-auth is not served by any registry reachable from this build, and its sign-in
// services cannot be rebuilt here. This is a plain in-memory account store written from the
// app's call sites (DatabaseService, SplashScreen, SignOutAuthStateListener). It keeps the
// accounts for the life of the process and fails with FirebaseAuthException error codes that
// AppConfig.firebaseErrorMessages maps.
//
// Behaviour:
// - Every call changes the state at once (before it returns) and hands back an already completed
//   play-services Task; its listeners run on the main thread through the Task's own executor.
// - Auth-state listeners are called on the main thread (posted to the main Looper): once when
//   they are added, and again whenever the signed-in user changes (sign-in, sign-out, deletion).
// - Empty e-mail or password arguments throw IllegalArgumentException at the call, as the
//   library's argument checks do.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Locale
import java.util.UUID

class FirebaseAuth private constructor() {

    /** Called on the main thread when it is added and whenever the signed-in user changes. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(firebaseAuth: FirebaseAuth)
    }

    private val lock = Any()
    private val accounts = LinkedHashMap<String, AccountRecord>() // uid -> account
    private val users = HashMap<String, FirebaseUser>() // uid -> the one FirebaseUser object for it
    private var signedIn: FirebaseUser? = null
    private val stateListeners = ArrayList<AuthStateListener>()
    private val resetMails = ArrayList<String>()

    /** The signed-in user, or null. */
    val currentUser: FirebaseUser?
        get() = synchronized(lock) { signedIn }

    /** Reuses the signed-in anonymous user if there is one, as the library does. */
    fun signInAnonymously(): Task<AuthResult> {
        val user = synchronized(lock) {
            val current = signedIn
            if (current != null && current.isAnonymous) {
                current
            } else {
                val record = AccountRecord(newUid(), null, null)
                accounts[record.uid] = record
                userFor(record)
            }
        }
        switchUser(user)
        return Tasks.forResult<AuthResult>(AuthResultImpl(user))
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        requireNotEmpty(email)
        requireNotEmpty(password)
        val user = synchronized(lock) {
            checkEmailFormat(email)?.let { return Tasks.forException(it) }
            checkPasswordStrength(password)?.let { return Tasks.forException(it) }
            if (findByEmail(email) != null) return Tasks.forException(AuthErrors.emailAlreadyInUse())
            val record = AccountRecord(newUid(), normalizeEmail(email), password)
            accounts[record.uid] = record
            userFor(record)
        }
        switchUser(user)
        return Tasks.forResult<AuthResult>(AuthResultImpl(user))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        requireNotEmpty(email)
        requireNotEmpty(password)
        val user = synchronized(lock) {
            checkEmailFormat(email)?.let { return Tasks.forException(it) }
            val record = findByEmail(email) ?: return Tasks.forException(AuthErrors.userNotFound())
            if (record.password != password) return Tasks.forException(AuthErrors.wrongPassword())
            userFor(record)
        }
        switchUser(user)
        return Tasks.forResult<AuthResult>(AuthResultImpl(user))
    }

    /** Nothing is mailed: the address is only remembered (see [sentPasswordResetEmailsForTests]). */
    fun sendPasswordResetEmail(email: String): Task<Void> {
        requireNotEmpty(email)
        synchronized(lock) {
            checkEmailFormat(email)?.let { return Tasks.forException(it) }
            if (findByEmail(email) == null) return Tasks.forException(AuthErrors.userNotFound())
            resetMails.add(normalizeEmail(email))
        }
        return Tasks.forResult<Void>(null)
    }

    /** The reset e-mail's language is not modelled, so this does nothing. */
    fun useAppLanguage() {}

    /** Lists "password" for an e-mail account and nothing for an unknown address. */
    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> {
        requireNotEmpty(email)
        val methods = synchronized(lock) {
            checkEmailFormat(email)?.let { return Tasks.forException(it) }
            if (findByEmail(email) != null) listOf(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD) else emptyList()
        }
        return Tasks.forResult<SignInMethodQueryResult>(SignInMethodQueryResultImpl(methods))
    }

    fun signOut() {
        switchUser(null)
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(lock) { stateListeners.add(listener) }
        mainHandler.post {
            val stillAdded = synchronized(lock) { stateListeners.contains(listener) }
            if (stillAdded) listener.onAuthStateChanged(this)
        }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(lock) { stateListeners.remove(listener) }
    }

    // ---- used by FirebaseUser ----

    internal fun isLive(record: AccountRecord): Boolean = synchronized(lock) { accounts[record.uid] === record }

    /**
     * Deletion never fails with ERROR_REQUIRES_RECENT_LOGIN here, unlike the library, which can
     * require a recent sign-in first.
     */
    internal fun deleteAccount(record: AccountRecord): Exception? {
        val wasSignedIn = synchronized(lock) {
            if (accounts[record.uid] !== record) return AuthErrors.userNotFound()
            accounts.remove(record.uid)
            users.remove(record.uid)
            signedIn?.record === record
        }
        if (wasSignedIn) switchUser(null)
        return null
    }

    /**
     * A password change never asks for a recent sign-in here, unlike the library, which can fail
     * with ERROR_REQUIRES_RECENT_LOGIN.
     */
    internal fun updatePassword(record: AccountRecord, newPassword: String): Exception? = synchronized(lock) {
        if (accounts[record.uid] !== record) return AuthErrors.userNotFound()
        checkPasswordStrength(newPassword)?.let { return it }
        record.password = newPassword
        null
    }

    internal fun linkEmail(record: AccountRecord, credential: AuthCredential): Exception? = synchronized(lock) {
        if (accounts[record.uid] !== record) return AuthErrors.userNotFound()
        val email = credential.email
        val password = credential.password
        if (record.email != null) return AuthErrors.providerAlreadyLinked()
        checkEmailFormat(email)?.let { return it }
        checkPasswordStrength(password)?.let { return it }
        if (findByEmail(email) != null) return AuthErrors.emailAlreadyInUse()
        record.email = normalizeEmail(email)
        record.password = password
        null
    }

    internal fun reauthenticate(record: AccountRecord, credential: AuthCredential): Exception? = synchronized(lock) {
        if (accounts[record.uid] !== record) return AuthErrors.userNotFound()
        checkEmailFormat(credential.email)?.let { return it }
        val owner = findByEmail(credential.email) ?: return AuthErrors.userNotFound()
        if (owner !== record) return AuthErrors.userMismatch()
        if (record.password != credential.password) return AuthErrors.wrongPassword()
        null
    }

    // ---- internals ----

    private fun userFor(record: AccountRecord): FirebaseUser =
        users.getOrPut(record.uid) { FirebaseUser(this, record) }

    private fun findByEmail(email: String): AccountRecord? {
        val wanted = normalizeEmail(email)
        return accounts.values.firstOrNull { it.email == wanted }
    }

    /** Sets the signed-in user and tells the state listeners if that changed who is signed in. */
    private fun switchUser(user: FirebaseUser?) {
        val listeners = synchronized(lock) {
            val changed = signedIn !== user
            signedIn = user
            if (changed) ArrayList(stateListeners) else emptyList()
        }
        for (listener in listeners) {
            mainHandler.post {
                val stillAdded = synchronized(lock) { stateListeners.contains(listener) }
                if (stillAdded) listener.onAuthStateChanged(this)
            }
        }
    }

    private fun checkEmailFormat(email: String): FirebaseAuthException? =
        if (EMAIL_PATTERN.matches(email)) null else AuthErrors.invalidEmail()

    private fun checkPasswordStrength(password: String): FirebaseAuthException? =
        if (password.length >= 6) null else AuthErrors.weakPassword()

    companion object {
        private val EMAIL_PATTERN = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /**
         * Stand-in hook, not part of the library: forgets every account, signs out, drops the
         * auth-state listeners and the remembered reset e-mails. Robolectric tests share one JVM,
         * so they call this between tests.
         */
        @JvmStatic
        fun resetForTests() {
            synchronized(instance.lock) {
                instance.accounts.clear()
                instance.users.clear()
                instance.signedIn = null
                instance.stateListeners.clear()
                instance.resetMails.clear()
            }
        }

        /** Stand-in hook, not part of the library: the addresses given to sendPasswordResetEmail. */
        @JvmStatic
        fun sentPasswordResetEmailsForTests(): List<String> = synchronized(instance.lock) { ArrayList(instance.resetMails) }

        private fun newUid(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 28)

        private fun normalizeEmail(email: String): String = email.lowercase(Locale.ROOT)

        private fun requireNotEmpty(value: String?) {
            require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        }
    }
}

/** One account: anonymous while [email] is null. */
internal class AccountRecord(val uid: String, var email: String?, var password: String?)

private class SignInMethodQueryResultImpl(override val signInMethods: List<String>?) : SignInMethodQueryResult

/** The failures the stand-in produces, with the library's error codes. */
internal object AuthErrors {
    fun invalidEmail() = FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
    fun wrongPassword() = FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
    fun userNotFound() = FirebaseAuthException(
        "ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted."
    )
    fun emailAlreadyInUse() = FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
    fun weakPassword() = FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
    fun providerAlreadyLinked() = FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.")
    fun userMismatch() = FirebaseAuthException(
        "ERROR_USER_MISMATCH",
        "The supplied credentials do not correspond to the previously signed in user."
    )
}
