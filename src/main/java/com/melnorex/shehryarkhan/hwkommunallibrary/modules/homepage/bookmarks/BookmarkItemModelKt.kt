@file:JvmName("BookmarkItemModelKt")

package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks

import com.google.firebase.firestore.QueryDocumentSnapshot

// Maps the snapshot to T and copies the document id into the result.
inline fun <reified T: HasId> QueryDocumentSnapshot.toObjectWithId(): T {
    val obj = toObject(T::class.java)
    // The document id is not a stored field, so it is set after mapping.
    obj.id = id
    return obj
}
