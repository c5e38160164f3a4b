// Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app calls serverTimestamp(), arrayUnion(..) and arrayRemove(..); the sentinels are applied
// by the stand-in database when the write happens.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

abstract class FieldValue internal constructor() {

    /** What the field becomes when this sentinel is written over [old] (null = no such field). */
    internal abstract fun applyTo(old: Any?): Any?

    private class ServerTimestamp : FieldValue() {
        // The device clock at write time; the library's value comes from the server and reads as
        // null until then.
        override fun applyTo(old: Any?): Any? = Timestamp.now()
    }

    private class ArrayUnion(private val elements: List<Any?>) : FieldValue() {
        override fun applyTo(old: Any?): Any? {
            val result = ArrayList((old as? List<*>) ?: emptyList<Any?>())
            for (element in elements) {
                if (result.none { Values.sameValue(it, element) }) result.add(element)
            }
            return result
        }
    }

    private class ArrayRemove(private val elements: List<Any?>) : FieldValue() {
        override fun applyTo(old: Any?): Any? =
            ArrayList(((old as? List<*>) ?: emptyList<Any?>()).filter { item -> elements.none { Values.sameValue(item, it) } })
    }

    companion object {
        /** Stored as a com.google.firebase.Timestamp of the moment of the write. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp()

        /** Appends each element that the array does not hold yet (makes the array if missing). */
        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = ArrayUnion(elements.map { Values.normalize(it) })

        /** Removes every occurrence of each element (an empty array if the field was missing). */
        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = ArrayRemove(elements.map { Values.normalize(it) })
    }
}
