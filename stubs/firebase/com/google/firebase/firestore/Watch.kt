// Part of the firebase-firestore stand-in (see FirebaseFirestore.kt): the snapshot listeners
// behind DocumentReference.addSnapshotListener and Query.addSnapshotListener. The library keeps
// this machinery internal; here it is a small internal class, not a library member.
package com.google.firebase.firestore

/**
 * A registered snapshot listener. [refresh] runs under the database lock after every write (and
 * once when the listener is added); when what the listener sees has changed it queues a call on
 * the main thread. [remove] stops any call not yet made.
 */
internal abstract class Watch(protected val firestore: FirebaseFirestore) : ListenerRegistration {
    @Volatile
    var active = true

    abstract fun refresh(initial: Boolean)

    protected fun post(call: () -> Unit) {
        firestore.deliver { if (active) call() }
    }

    override fun remove() {
        active = false
        firestore.removeWatch(this)
    }
}

internal class DocumentWatch(
    firestore: FirebaseFirestore,
    private val reference: DocumentReference,
    private val listener: EventListener<DocumentSnapshot>
) : Watch(firestore) {
    private var last: Map<String, Any?>? = null

    override fun refresh(initial: Boolean) {
        val current = firestore.read(reference.segments)
        if (!initial && current == last) return
        last = current
        val snapshot = DocumentSnapshot(reference, current)
        // The error argument is always null in this stub; a real Firestore listener can receive a
        // FirebaseFirestoreException instead, for example when access is denied.
        post { listener.onEvent(snapshot, null) }
    }
}

internal class QueryWatch(
    firestore: FirebaseFirestore,
    private val query: Query,
    private val listener: EventListener<QuerySnapshot>
) : Watch(firestore) {
    /** id -> fields, in result order, as last delivered. */
    private var last = LinkedHashMap<String, Map<String, Any?>>()

    override fun refresh(initial: Boolean) {
        val rows = firestore.select(query.collectionSegments, query.filters)
        val current = LinkedHashMap<String, Map<String, Any?>>()
        for ((path, fields) in rows) current[path.last()] = fields
        val docs = rows.map { (path, fields) -> QueryDocumentSnapshot(DocumentReference(firestore, path), fields) }

        val changes = ArrayList<DocumentChange>()
        val oldIds = ArrayList(last.keys)
        for ((index, id) in oldIds.withIndex()) {
            if (!current.containsKey(id)) {
                val reference = DocumentReference(firestore, query.collectionSegments + id)
                changes.add(DocumentChange(DocumentChange.Type.REMOVED, QueryDocumentSnapshot(reference, last[id]!!), index, -1))
            }
        }
        for ((index, doc) in docs.withIndex()) {
            val before = last[doc.id]
            when {
                !last.containsKey(doc.id) -> changes.add(DocumentChange(DocumentChange.Type.ADDED, doc, -1, index))
                before != current[doc.id] ->
                    changes.add(DocumentChange(DocumentChange.Type.MODIFIED, doc, oldIds.indexOf(doc.id), index))
            }
        }
        if (!initial && changes.isEmpty()) return
        last = current
        val snapshot = QuerySnapshot(query, docs, changes)
        post { listener.onEvent(snapshot, null) }
    }
}
