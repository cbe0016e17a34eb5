/*
 * Validates the ad unit configuration list of a publisher response item by item. checkResponseData
 * runs two checks on every item: commonFormatChecks for the id and format fields, then
 * useFormatConcreteValidator, which picks a FormatConfigValidator from the item's format through
 * getFormatConfigValidator. Messages from all failing items are gathered into one failure, so a
 * caller sees every bad item at once rather than only the first.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.R89Banner
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89BannerVideoOutstream
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.R89Native
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89AppOpenInterstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89Interstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.R89RewardedInterstitial
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary

/**
 * The serialization library is held only to be passed on to the format validators.
 */
internal class AdUnitConfigDataValidator(
    private val serializationLibrary: SerializationLibrary
) : PublisherResponseValidator{
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        // A null or empty list is rejected before any item is checked, so a response with no units
        // never reports success.
        if (data.unitConfigList.isNullOrEmpty())
            return Result.failure(
                R89Error.PublisherDataNotValid("Unit Config List is null or empty")
            )


        // mutableMapOf keeps insertion order, so the joined report lists failed items in the order
        // of the input list.
        val failedItems: MutableMap<AdUnitConfigScheme, String> = mutableMapOf()
        data.unitConfigList.forEach { r89UnitConfig ->
            var errorMessage = "Invalid item is r89ConfigId: ${r89UnitConfig.r89configId}, detailed info ->\n"
            // Both checks run on every item even when the first fails, so one item can carry both
            // sections. For example, an item with a null format fails the common check, while the
            // concrete check gets the Default validator and passes, so only the common section is
            // added.
            val commonChecksResult = commonFormatChecks(adUnitConfigData = r89UnitConfig)
                .onFailure {
                    errorMessage += "------------------\nCommon Validation message:\n${it.message}"
                }

            val concreteChecksResult = useFormatConcreteValidator(adUnitConfigData = r89UnitConfig)
                .onFailure {
                    errorMessage += "------------------\nConcrete Format Validation message:\n${it.message}"
                }

            // An item is recorded only if at least one check failed, so the header line alone is
            // never reported.
            if (commonChecksResult.isFailure || concreteChecksResult.isFailure)
                failedItems[r89UnitConfig] = errorMessage
        }


        if (failedItems.isNotEmpty()) {
            // Entries are separated by a line of equals signs, so a single failed item produces no
            // separator.
            val formattedErrorMessage = failedItems.values.joinToString(separator = "==================\n")

            return Result.failure(
                R89Error.PublisherDataNotValid("Unit Config List has invalid items\n$formattedErrorMessage")
            )
        }
        return Result.success(Unit)
    }

    private fun commonFormatChecks(adUnitConfigData: AdUnitConfigScheme): Result<Unit> {
        // All problems on one item are collected instead of stopping at the first, so a blank id
        // and a null format give two lines in one message.
        var invalidValue = false
        var errorMessage = ""

        with(adUnitConfigData) {
            if (r89configId.isNullOrBlank()) {
                invalidValue = true
                errorMessage += "- r89configId: ${r89configId} is invalid\n"
            }
            if (formatTypeString == null) {
                invalidValue = true
                errorMessage += "- formatTypeString: ${formatTypeString} is invalid\n"
            }
        }

        return if (invalidValue)
            Result.failure(
                R89Error.PublisherDataNotValid(errorMessage)
            )
        else Result.success(Unit)
    }

    private fun useFormatConcreteValidator(adUnitConfigData: AdUnitConfigScheme): Result<Unit> {
        val validator = getFormatConfigValidator(adUnitConfigData.formatTypeString)
        // getErrorMessage is asked for only after isInValidConfig returns true, so validators
        // build text just for invalid items.
        if (validator.isInValidConfig(adUnitConfigData, serializationLibrary)) {
            val errorMessage = validator.getErrorMessage(adUnitConfigData, serializationLibrary)
            return Result.failure(
                R89Error.PublisherDataNotValid(errorMessage)
            )
        }
        return Result.success(Unit)
    }

    private fun getFormatConfigValidator(formatTypeString: Formats?): FormatConfigValidator {
        // The when has no else branch, so adding a Formats entry stops compilation here until a
        // validator is mapped to it. A null format gets the Default validator, which never reports
        // invalid.
        return when (formatTypeString) {
            Formats.BANNER -> R89Banner
            Formats.VIDEO_OUTSTREAM_BANNER -> R89BannerVideoOutstream
            Formats.INFINITE_SCROLL -> R89InfiniteScroll
            Formats.INTERSTITIAL -> R89Interstitial
            Formats.APP_OPEN_INTERSTITIAL -> R89AppOpenInterstitial
            Formats.REWARDED_INTERSTITIAL -> R89RewardedInterstitial
            Formats.NATIVE -> R89Native
            null -> FormatConfigValidator.Default
        }
    }
}
