package com.calletra.sharedcore.domain_layer.third_party_libraries

/** The app's default SharedPreferences, where the consent tools also write their IABTCF_* keys. */
typealias ISimpleDataSave = android.content.SharedPreferences
