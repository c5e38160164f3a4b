/*
 * Serializable bookmark record with mutable fields and a no-argument constructor that fills in
 * defaults.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks

import java.io.Serializable

data class BookmarkItemModel(
    var createdAt: Int,
    var sorting: Int,
    var title: String,
    var url: String,
    var urlMd5: String
) : Serializable
{
    // Zero and empty-string defaults let reflective mappers create an instance and set fields
    // afterwards.
    constructor() : this(0, 0, "", "", "")
}
