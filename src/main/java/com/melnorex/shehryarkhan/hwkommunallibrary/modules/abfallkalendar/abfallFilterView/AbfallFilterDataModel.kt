/*
 * Gson-mapped response holding a list of filter entries and a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Expose only takes effect when the Gson instance excludes fields that lack it.
 */
data class AbfallFilterDataModel(@Expose @SerializedName("items") var items: List<AbfallFilterItems>,
                                    @Expose @SerializedName("status") var status:String):Serializable
