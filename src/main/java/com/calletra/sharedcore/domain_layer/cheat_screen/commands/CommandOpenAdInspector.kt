package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

/** Opens the ad library's inspector; a device that is not a test device can be registered as one. */
abstract class CommandOpenAdInspector(private val simpleDataSave: ISimpleDataSave) : CheatScreenCommand {

    abstract fun registerDeviceAsATestDevice(id: String)

    abstract fun tryToGetDeviceID(): String

    fun setSimpleDataStoreDeviceId(id: String) {
        simpleDataSave.edit().putString(TEST_DEVICE_ID_KEY, id).apply()
    }

    companion object {
        private const val TEST_DEVICE_ID_KEY = "R89_TEST_DEVICE_ID"
    }
}
