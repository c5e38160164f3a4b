/*
 * Gson model for one news category, read from the JSON keys "bezeichnung" and "id", and
 * Java-serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NewsCategory
(
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,

    @Expose
    @SerializedName("id")
    var id: Int

) : Serializable
