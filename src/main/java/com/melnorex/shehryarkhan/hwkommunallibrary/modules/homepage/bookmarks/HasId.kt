/*
 * Declares a nullable, mutable string id for bookmark-related models to implement.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks

interface HasId {
    var id: String?
}
