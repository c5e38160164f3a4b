/*
 * Gson-mapped response with district entries under "items" plus a status string; same shape as
 * AbfallFilterDataModel but holding AbfallFilterDistrictItems.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AbfallFilterDistrictDataModel(@Expose @SerializedName("items") var items: List<AbfallFilterDistrictItems>,
                                         @Expose @SerializedName("status") var status:String): Serializable
