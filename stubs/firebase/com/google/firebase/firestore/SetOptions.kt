// Stand-in for com.google.firebase.firestore.SetOptions (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app only calls SetOptions.merge().
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    /**
     * Lacks the library's mergeFields(..).
     */
    companion object {
        internal val OVERWRITE = SetOptions(false)
        private val MERGE = SetOptions(true)

        /** set() then changes only the fields it is given, merging nested maps. */
        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}
