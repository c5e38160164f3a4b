/*
 * One company-filter entry built by Gson from JSON, holding its display label bezeichnung and its
 * numeric id, both read-only.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FirmenFilterItems (
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,
    @Expose
    @SerializedName("id")
    val id: Int
):Serializable
