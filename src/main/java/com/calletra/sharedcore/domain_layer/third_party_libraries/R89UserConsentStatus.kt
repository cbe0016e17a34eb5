package com.calletra.sharedcore.domain_layer.third_party_libraries

//This data object contains all important data about consent choice that user has given and provides boolean values
//which can be used by library for ad requests
data class R89UserConsentStatus(
    val hasUserChoice: R89UserChoiceStatus,

    val vendors: Map<String, R89ConsentStatus>,

    val purposes: Map<String, R89ConsentStatus>,

    val tcf: String,
    val addtlConsent: String,
    val regulation: String,
)
