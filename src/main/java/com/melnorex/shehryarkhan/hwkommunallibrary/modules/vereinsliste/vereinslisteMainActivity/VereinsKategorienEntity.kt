/*
 * Holds a label and a numeric id that Gson fills from the JSON keys "bezeichnung" and "id"; the
 * class is Java-Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VereinsKategorienEntity(
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id: Int
) : Serializable
