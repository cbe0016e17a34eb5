/*
 * Encodes a TcModel into a TC string with the iabtcf encoder and writes it through
 * ConsentStringProvider. applyMode sets the mode and flags that decide which keys saveTcModel
 * writes, so it has to run before a save. getString reads any key back and returns an empty string
 * for a missing value.
 */
package app.consent.repository

import app.consent.model.TcModel
import com.iabtcf.encoder.TCStringEncoder
import com.inmobi.cmp.core.model.GDPRData
import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import consent.portal.config.PortalConfig
import java.time.Instant
import storage.ConsentStringKey
import storage.ConsentStringProvider

/**
 * Encodes a GDPR choice as a TC string and stores it, in the TCF key, the GPP key or both as the
 * encoding mode says, with the additional-consent string of the Google vendors.
 */
class ConsentRepositoryImpl(private val provider: ConsentStringProvider) : ConsentRepository {
    /**
     * The default is both formats; applyMode replaces this value and both flags.
     */
    var encodingMode = PrivacyEncodingMode.TCF_AND_GPP
    var tcfEnabled = true
    var ccpaEnabled = true

    override fun getString(key: ConsentStringKey): String = provider.get(key).orEmpty()

    fun applyMode(mode: PrivacyEncodingMode, tcfEnabled: Boolean = true, CCPAModuleEnable: Boolean = true) {
        encodingMode = mode
        this.tcfEnabled = tcfEnabled
        ccpaEnabled = CCPAModuleEnable
    }

    fun saveTcModel(tcModel: TcModel, config: PortalConfig, googleConsents: Collection<Int>): GDPRData {
        val now = Instant.now()
        // The created and last-updated fields share one timestamp. A cmpVersion that does not
        // parse as an integer becomes 1. The language keeps its first two letters in upper case,
        // so "fr-CA" gives "FR" and an empty one gives "EN". An empty country gives "AA".
        val builder = TCStringEncoder.newBuilder()
            .version(2)
            .created(now)
            .lastUpdated(now)
            .cmpId(CMP_ID)
            .cmpVersion(config.cmpVersion?.toIntOrNull() ?: 1)
            .consentScreen(1)
            .consentLanguage(config.lang_.ifEmpty { "en" }.take(2).uppercase())
            .vendorListVersion(tcModel.data?.vendorListVersion ?: 0)
            .tcfPolicyVersion(tcModel.data?.tcfVersion ?: 2)
            .isServiceSpecific(true)
            .publisherCC(config.publisherCountryCode.ifEmpty { "AA" }.uppercase())
        // Only consents with the value true are added, so false and missing entries encode alike.
        tcModel.purposeConsents.filterValues { it }.keys.forEach { builder.addPurposesConsent(it) }
        tcModel.specialFeatureConsents.filterValues { it }.keys.forEach { builder.addSpecialFeatureOptIns(it) }
        tcModel.vendorConsents.filterValues { it }.keys.forEach { builder.addVendorConsent(it) }
        val tcString = builder.encode()
        // The TC key is written only when TCF is enabled and the mode is not GPP. The GPP key is
        // written whenever the mode is not TCF, even with TCF disabled, so TCF_AND_GPP writes
        // both.
        if (tcfEnabled && encodingMode != PrivacyEncodingMode.GPP) provider.put(ConsentStringKey.TC_STRING, tcString)
        if (encodingMode != PrivacyEncodingMode.TCF) provider.put(ConsentStringKey.HDR_GPP_STRING, "$GPP_TCF_EU_HEADER~$tcString")
        // This key is always written. Google consent ids {89, 5} give "2~5.89~dv.", and no ids
        // give "2~~dv.".
        provider.put(ConsentStringKey.ADDTL_CONSENT, "2~" + googleConsents.sorted().joinToString(".") + "~dv.")
        // The purposes map is copied, so later edits to the model do not change the returned data.
        return GDPRData(tcString, tcModel.purposeConsents.toMap())
    }

    companion object {
        const val CMP_ID = 1
        // GPP header naming one section, the TCF EU v2 one
        const val GPP_TCF_EU_HEADER = "DBABMA"
    }
}
