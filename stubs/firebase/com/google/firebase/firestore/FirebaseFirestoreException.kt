// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app names it in its snapshot listeners; the stand-in raises it for update() of a missing
// document (code NOT_FOUND). It extends the served com.google.firebase.FirebaseException.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    /** Only the code the stand-in raises. */
    enum class Code { NOT_FOUND }
}
