package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard

/**
 * One dashboard tile: its title and the drawable resource id of its image (0 when the name in
 * module_image_names is unknown).
 */
class DashboardSingleItemObject(val name: String, val author: Int?)
