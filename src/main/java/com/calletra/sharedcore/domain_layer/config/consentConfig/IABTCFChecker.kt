/*
 * Reads IAB consent keys from a key-value store and turns them into boolean checks and
 * per-position consent maps. isTCStringOutdated decodes the creation time stored in the TC string
 * and compares it with the date factory's current time. isTCStringOutdatedDeleting reuses that
 * check and removes the stored string when it fails.
 */
package com.calletra.sharedcore.domain_layer.config.consentConfig

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus

class IABTCFChecker(private val simpleDataStore: ISimpleDataSave, private val dateFactory: R89DateFactory) {
    fun cmpExists(): Boolean {
        // An absent key yields -1, so any stored ID other than -1 counts as present.
        return simpleDataStore.getInt("IABTCF_CmpSdkID", -1) != -1
    }

    fun isTCStringOutdatedDeleting(): Boolean {
        return if (isTCStringOutdated()) {
            // A missing or too-short string is also reported as outdated, so the remove runs in
            // that case too.
            simpleDataStore.edit().remove("IABTCF_TCString").apply()
            true
        } else {
            false
        }
    }

    fun gdprApplies(): Boolean {
        return simpleDataStore.getInt("IABTCF_gdprApplies", 0) == 1
    }

    fun tCString(): String {
        return simpleDataStore.getString("IABTCF_TCString", "").orEmpty()
    }

    fun usPrivacy(): Boolean {
        val usPrivacy = simpleDataStore.getString("IABUSPrivacy_String", "").orEmpty()

        // Returns false only when the string starts with '1', has at least four characters, is not
        // "1---" and has 'Y' as its third character. For example, "1YYN" gives false, while "1YNN"
        // or "" gives true.
        return if (usPrivacy.isEmpty()) {
            true
        } else if (usPrivacy[0] == '1' && usPrivacy.length >= 4) {
            if (usPrivacy[1] == '-' && usPrivacy[2] == '-' && usPrivacy[3] == '-') {
                true
            } else {
                !(usPrivacy[2] == 'Y')
            }
        } else {
            true
        }
    }

    fun getVendorConsentMap(): Map<String, R89ConsentStatus> {
        val map = mutableMapOf<String, R89ConsentStatus>()
        val vendorChoices =
            simpleDataStore.getString("IABTCF_VendorConsents", "").orEmpty()
        // Keys are 1-based positions, so "10" yields {"1" to DENIED, "2" to GRANTED}. Any other
        // character maps to CHOICE_DOESNT_EXIST, and an empty string yields an empty map.
        vendorChoices.forEachIndexed { index, s ->
            map[(index + 1).toString()] = when (s.toString()) {
                "0" -> R89ConsentStatus.DENIED
                "1" -> R89ConsentStatus.GRANTED
                else -> R89ConsentStatus.CHOICE_DOESNT_EXIST
            }
        }
        return map
    }

    fun getPurposeConsentMap(): Map<String, R89ConsentStatus> {
        val map = mutableMapOf<String, R89ConsentStatus>()
        val purposeChoices =
            simpleDataStore.getString("IABTCF_PurposeConsents", "").orEmpty()
        purposeChoices.forEachIndexed { index, s ->
            map[(index + 1).toString()] = when (s.toString()) {
                "0" -> R89ConsentStatus.DENIED
                "1" -> R89ConsentStatus.GRANTED
                else -> R89ConsentStatus.CHOICE_DOESNT_EXIST
            }
        }
        return map
    }

    fun isTCStringOutdated(): Boolean {
        val tcString = simpleDataStore.getString(
            "IABTCF_TCString",
            null
        )

        if (tcString == null || tcString.length < 7) return true
        // Characters 1..6 hold the creation time in deciseconds, base64url encoded
        val enc = tcString.subSequence(1..6).toString()
        var seconds: Long = 0
        for (c in enc) {
            seconds *= 64
            seconds += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".indexOf(
                c
            )
        }

        // Six characters give 36 bits of deciseconds, and multiplying by 100 turns them into epoch
        // milliseconds to compare with now.
        seconds *= 100
        // Integer division truncates to whole days, so an age of 365.9 days still counts as
        // current.
        val resp = (dateFactory.now().toEpochMilliseconds() - seconds) / 86400 / 1000 > 365

        return resp
    }
}
