// Stand-in for com.google.firebase.firestore.Query (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app queries with whereEqualTo only, then get() or addSnapshotListener().
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Only equality filters; the library also offers orderBy, limit and range filters.
 */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionSegments: List<String>,
    internal val filters: List<Pair<String, Any?>>
) {
    /** Keeps the documents whose [field] (a dotted path for nested maps) equals [value]. */
    fun whereEqualTo(field: String, value: Any?): Query {
        require(field.isNotEmpty()) { "Invalid field path. Provided path must not be empty." }
        return Query(firestore, collectionSegments, filters + (field to Values.normalize(value)))
    }

    /** The matching documents, ordered by id; every document change in the result is ADDED. */
    fun get(): Task<QuerySnapshot> {
        val docs = firestore.select(collectionSegments, filters).map { (path, fields) ->
            QueryDocumentSnapshot(DocumentReference(firestore, path), fields)
        }
        val changes = docs.mapIndexed { index, doc -> DocumentChange(DocumentChange.Type.ADDED, doc, -1, index) }
        return Tasks.forResult<QuerySnapshot>(QuerySnapshot(this, docs, changes))
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.addWatch(QueryWatch(firestore, this, listener))
}
