// Stand-in for com.google.firebase.firestore.QuerySnapshot and DocumentChange (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app iterates the snapshot, reads documentChanges and each change's type (getType()).
package com.google.firebase.firestore

/** The result of a query: its documents, ordered by id, and what changed since the last one. */
class QuerySnapshot internal constructor(
    val query: Query,
    private val docs: List<QueryDocumentSnapshot>,
    /** All ADDED on the first snapshot and for get(); afterwards the changes since the previous one. */
    val documentChanges: List<DocumentChange>
) : Iterable<QueryDocumentSnapshot> {

    /**
     * Unlike the library's, this class has no getMetadata() or toObjects(..).
     */
    val documents: List<DocumentSnapshot>
        get() = ArrayList(docs)

    val isEmpty: Boolean
        get() = docs.isEmpty()

    fun size(): Int = docs.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = docs.iterator()
}

/** One document added to, changed in or removed from a query's result. */
class DocumentChange internal constructor(
    private val changeType: Type,
    /** The document after the change (for REMOVED: as it was before). */
    val document: QueryDocumentSnapshot,
    /** Position in the previous result, -1 for ADDED. */
    val oldIndex: Int,
    /** Position in the new result, -1 for REMOVED. */
    val newIndex: Int
) {
    enum class Type { ADDED, MODIFIED, REMOVED }

    /** Both forms are offered, since callers use `type` and `getType()`. */
    val type: Type
        @JvmName("type") get() = changeType

    fun getType(): Type = changeType
}
