// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app uses it as a Query, and calls document(id), document() and add(map).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(
    firestore: FirebaseFirestore,
    segments: List<String>
) : Query(firestore, segments, emptyList()) {

    /** The last path segment. */
    val id: String
        get() = collectionSegments.last()

    /** Slash-separated path from the root, e.g. "users/abc/Bookmarks". */
    val path: String
        get() = Paths.join(collectionSegments)

    /** A reference with a new automatic id; nothing is written. */
    fun document(): DocumentReference = DocumentReference(firestore, collectionSegments + FirebaseFirestore.autoId())

    fun document(documentPath: String): DocumentReference {
        val all = collectionSegments + Paths.split(documentPath)
        require(all.size % 2 == 0) {
            "Invalid document reference. Document references must have an even number of segments, " +
                "but ${Paths.join(all)} has ${all.size}"
        }
        return DocumentReference(firestore, all)
    }

    /** Writes [data] (a map or a plain object) as a new document with an automatic id. */
    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        val fields = Values.fieldsOf(data)
        firestore.write(reference.segments) { Values.resolve(fields) }
        // Complete at once; the library's Task completes only after the backend accepts the write.
        return Tasks.forResult<DocumentReference>(reference)
    }
}
