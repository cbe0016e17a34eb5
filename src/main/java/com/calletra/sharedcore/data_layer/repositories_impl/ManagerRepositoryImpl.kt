/*
 * Fetches the publisher config, validates it and maps it to the domain model. The request body
 * carries the publisher id and the platform flag, and the API version and key go with it. The
 * response's data is checked by the validator and only then mapped, where required fields are
 * unwrapped with !!. runCatching turns any exception, whether from the network, the validator or a
 * null unwrap, into a failed Result instead of throwing.
 */
package com.calletra.sharedcore.data_layer.repositories_impl

import com.calletra.sharedcore.data_layer.data_srouce.PublisherDataSource
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toPlainValue
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.models.frequency_cap.FrequencyCapData
import com.calletra.sharedcore.domain_layer.models.google_ads_config.GoogleAdsLibraryConfigData
import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.repositories.ManagerRepository
import java.util.Locale

/** Fetches the publisher config, checks it with [dataValidator] and maps it to the domain model. */
internal class ManagerRepositoryImpl(
    private val publisherDataSource: PublisherDataSource,
    private val dataValidator: DataValidator,
    private val apiVersion: String
) : ManagerRepository {

    /**
     * The caller receives a Result and must handle its failure case; no exception escapes this
     * method.
     */
    override suspend fun getPublisherInfo(
        pubId: String,
        apiKey: String,
        useTestApp: Boolean,
        isIOS: Boolean
    ): Result<PublisherData> = runCatching {
        val scheme = publisherDataSource.getPublisherInfo(PublisherRequestBody(pubId, isIOS), apiVersion, apiKey).data
        // Must come before the mapping, since toPublisherData relies on !! for the fields this
        // check covers; a required field it lets through as null throws NullPointerException,
        // which also ends as a failed Result.
        dataValidator.checkOrThrowPublisherData(scheme)
        scheme.toPublisherData()
    }

    // Called only after the validators passed, so the required fields are present.
    private fun PublisherScheme.toPublisherData() = PublisherData(
        publisherId = publisherId!!,
        appId = appId!!,
        name = name!!,
        unitConfigList = unitConfigList!!.map { it.toAdUnitConfigData() },
        cmpData = CMPData(
            id = cmpData!!.cmpId,
            cmpCodeId = cmpData.cmpCodeId,
            cmpLibrary = cmpData.cmpLibrary!!,
            domain = targetConfigAppData!!.domain!!,
            language = Locale.getDefault().language.uppercase()
        ),
        prebidServerConfigData = with(prebidServerConfigData!!) {
            // customStatusEndPoint may be null, while the account id, host and server timeout are
            // required.
            PrebidServerConfigData(accountId!!, host!!, customStatusEndPoint, serverTimeout!!)
        },
        sessionEndTimerDurationInSeconds = sessionParamsV2!!.sessionEndTimerDurationInSeconds!!,
        storeUrl = targetConfigAppData.storeUrl!!,
        domain = targetConfigAppData.domain!!,
        googleAdsLibConfig = googleAdsLibConfig?.let { GoogleAdsLibraryConfigData(it.googleAdsVolume, it.googleAdsIsMuted) },
        amazonAppKey = amazonAppKey,
        singleTagAdScreenData = singleTagAdScreenData.orEmpty()
    )

    /**
     * A missing unit id or Prebid config id becomes an empty string, and missing custom key values
     * or data become empty maps. Data values are turned into plain Kotlin values, so JSON 5
     * becomes Int 5 while "5" stays a String.
     */
    private fun AdUnitConfigScheme.toAdUnitConfigData() = AdUnitConfigData(
        r89configId = r89configId!!,
        gamUnitId = unitId.orEmpty(),
        prebidConfigId = configId.orEmpty(),
        format = formatTypeString!!,
        frequencyCap = frequencyCap?.let { FrequencyCapData(it.isCapped, it.adAmountPerTimeSlot, it.timeSlotSize) },
        adUnitCustomKeyValues = customKeyValues.orEmpty(),
        data = data?.mapValues { (_, value) -> value.toPlainValue() }.orEmpty()
    )
}
