package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import com.bumptech.glide.request.RequestOptions

/**
 * Glide options for the details marker icon: the defaults, as the map renderer uses them.
 */
class MarkerIconRequestOptions : RequestOptions()
