package com.calletra.sharedcore.domain_layer.singleTag

//Ad places in platform format
data class StoredAdPlace (
    var storedAdPlaceId: Int,
    var adPlaceId: Int,
    var adID: Int = -1,
    var multiAdIds: List<Int> = listOf(),
    var isValid: Boolean = true,
    var screenId: String,
)
