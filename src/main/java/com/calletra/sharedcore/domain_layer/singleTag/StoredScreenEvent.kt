package com.calletra.sharedcore.domain_layer.singleTag

//Screen event in platform format
data class StoredScreenEvent (
    var event: String,
    var screenName: String,
    var screenId: String,
    var isFragment: Boolean,
)
