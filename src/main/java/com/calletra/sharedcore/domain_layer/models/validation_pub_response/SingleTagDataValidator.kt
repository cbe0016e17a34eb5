/*
 * Validates the single-tag screen configuration in a publisher response and folds every problem it
 * finds into one PublisherDataNotValid message. checkResponseData passes each screen to
 * checkAdScreenErrors. That method checks the screen's own fields, then sends each ad place to a
 * checker chosen by its adFormat. Each level builds a tab-indented text block and appends a
 * child's block only when that child failed, so the final message nests screen, place and field
 * faults. No state is kept between calls; everything lives in local strings and flags.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

class SingleTagDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        // When the single-line flag is off, the screen data is not inspected at all, so even a
        // null screen list passes.
        if (!R89SDKCommon.isSingleLineOn) return Result.success(Unit)
        if (data.singleTagAdScreenData == null || data.singleTagAdScreenData.isEmpty()) return Result.failure(
            R89Error.PublisherDataNotValid(
                "Single Tag Ad Screen Data is null or empty"
            )
        )

        // Failures from every screen are collected rather than stopping at the first one; two bad
        // screens give this header followed by two screen blocks, each closed by a =======
        // separator.
        var errorMessage = "Single Tag Data is Invalid, detailed info:\n=======\n"
        var hasFailures = false

        data.singleTagAdScreenData.forEach { adScreen ->
            checkAdScreenErrors(adScreen).onFailure {
                errorMessage += "${it.message}\n=======\n"
                hasFailures = true
            }
        }

        if (hasFailures) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        return Result.success(Unit)
    }

    /**
     * Placeholder for basic checks on the screen list; currently always succeeds.
     */
    private fun checkBasicError(adPlaceList: List<AdScreenScheme>): Result<Unit> {
        return Result.success(Unit)
    }

    /**
     * Checks one screen's name, isFragment and place list, then each place, recording every fault
     * it finds instead of stopping early; it returns success only when no check set hasFailures.
     */
    private fun checkAdScreenErrors(adScreen: AdScreenScheme): Result<Unit> {
        var errorMessage = "Screen with name -> ${adScreen.screenName} is invalid, detailed info:\n"
        var hasFailures = false

        val isNameNullOrEmpty = adScreen.screenName.isNullOrBlank()
        val isFragmentNull = adScreen.isFragment == null
        val isAdPlaceEmptyOrNull = adScreen.adPlaceList == null || adScreen.adPlaceList.isEmpty()

        if (isNameNullOrEmpty) {
            errorMessage += "- Screen Name is null or Empty value -> ${adScreen.screenName}\n"
            hasFailures = true
        }

        if (isFragmentNull) {
            errorMessage += "- Screen isFragment value is null value -> ${adScreen.isFragment}\n"
            hasFailures = true
        }

        if (isAdPlaceEmptyOrNull) {
            errorMessage += "- AdPlaces List is null or empty value -> ${adScreen.adPlaceList}\n"
            hasFailures = true
        }

        // A null or empty place list ends the check here with only the screen-level lines, so the
        // place loop and its non-null assertion below run only when the list has entries.
        if (hasFailures && isAdPlaceEmptyOrNull) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        var adPlacesErrorMessage = "\t- AdPlaces are invalid, detailed info:\n"
        var adPlaceHasFailures = false

        adScreen.adPlaceList!!.forEach { adPlace ->
            var adPlaceError = ""
            var adPlaceFailed = false

            // Every place message starts with the same header, and a missing r89configId adds its
            // line under it. A header with no fault lines is harmless because the text is kept
            // only when adPlaceFailed is set.
            if (adPlace.r89configId.isNullOrEmpty()) {
                adPlaceError = "\t\t- Invalid ad place found, detailed info:\n" +
                        "\t\t\t- missing r89ConfigId current value is ${adPlace.r89configId}\n"
                adPlaceFailed = true

            } else {
                adPlaceError = "\t\t- Invalid ad place found, detailed info:\n"
            }

            // The format selects the rule set: a null format fails the place, while app-open,
            // rewarded and native places pass with no format-specific checks.
            when (adPlace.adFormat) {
                null -> {
                    adPlaceError += "\t\t\t- AdPlace does not have a Valid Format Type\n"
                    adPlaceFailed = true
                }

                Formats.VIDEO_OUTSTREAM_BANNER -> {
                    val result = checkConcreteAdPlaceWrapper(adPlace, "OUSTREAM")
                    result.onFailure {
                        adPlaceError += it.message
                        adPlaceFailed = true
                    }
                }

                Formats.BANNER -> {
                    val result = checkConcreteAdPlaceWrapper(adPlace, "BANNER")
                    result.onFailure {
                        adPlaceError += it.message
                        adPlaceFailed = true
                    }
                }

                Formats.APP_OPEN_INTERSTITIAL, Formats.REWARDED_INTERSTITIAL, Formats.NATIVE -> {
                    // These formats are not validated
                }

                Formats.INTERSTITIAL -> {
                    val result = checkConcreteAdPlaceInterstitial(adPlace)
                    result.onFailure {
                        adPlaceError += it.message
                        adPlaceFailed = true
                    }

                }

                Formats.INFINITE_SCROLL -> {
                    val result = checkConcreteAdPlaceInfiniteScroll(adPlace)
                    result.onFailure {
                        adPlaceError += it.message
                        adPlaceFailed = true
                    }
                }
            }

            // Only places that failed contribute text, so a screen whose places all pass adds
            // nothing under the AdPlaces header.
            if (adPlaceFailed) {
                adPlacesErrorMessage += adPlaceError
                adPlaceHasFailures = true
            }
        }

        if (adPlaceHasFailures) {
            errorMessage += adPlacesErrorMessage
            hasFailures = true
        }


        if (hasFailures) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        return Result.success(Unit)
    }

    private fun checkConcreteAdPlaceWrapper(
        adPlace: AdPlaceScheme,
        format: String
    ): Result<Unit> {
        // Banner and outstream places share these rules: there must be no eventsToTrack and no
        // dataMap, and wrapperData must carry wrapperTag, getAllWithTag and relativePos. The
        // format string only labels the message.
        var errorMessage = "\t\t\t$format AdPlace is invalid, detailed info:\n"
        var hasFailures = false

        // When wrapperData is null, the safe calls below also yield null, so one missing
        // wrapperData produces four lines: wrapperData, wrapperTag, getAllWithTag and relativePos.
        val isEventsToTrackEmpty = adPlace.eventsToTrack.isNullOrEmpty()
        val isDataMapEmpty = adPlace.dataMapValue.isNullOrEmpty()
        val isWrapperDataNull = adPlace.wrapperData == null
        val isWrapperTagNull = adPlace.wrapperData?.wrapperTag.isNullOrEmpty()
        val isGetAllWithTagNull = adPlace.wrapperData?.getAllWithTag == null
        val isRelativePosNull = adPlace.wrapperData?.relativePos == null

        if (!isEventsToTrackEmpty) {
            errorMessage += "\t\t\t\t- contains eventsToTrack, but should not\n"
            hasFailures = true
        }

        if (!isDataMapEmpty) {
            errorMessage += "\t\t\t\t- contains dataMap, but should not\n"
            hasFailures = true
        }

        if (isWrapperDataNull) {
            errorMessage += "\t\t\t\t- wrapperData is missing\n"
            hasFailures = true
        }

        if (isWrapperTagNull) {
            errorMessage += "\t\t\t\t- wrapperTag in wrapperData is missing\n"
            hasFailures = true
        }

        if (isGetAllWithTagNull) {
            errorMessage += "\t\t\t\t- getAllWithTag in wrapperData is missing\n"
            hasFailures = true
        }

        if (isRelativePosNull) {
            errorMessage += "\t\t\t\t- relativePos in wrapperData is missing\n"
            hasFailures = true
        }

        if (hasFailures) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        return Result.success(Unit)
    }

    private fun checkConcreteAdPlaceInterstitial(
        adPlace: AdPlaceScheme,
    ): Result<Unit> {
        // Interstitial places follow the opposite rules to wrapper places: they must have
        // eventsToTrack and must not have dataMap or wrapperData.
        var errorMessage = "\t\t\tInterstitial AdPlace is invalid, detailed info:\n"
        var hasFailures = false

        val isDataMapNotEmpty = !adPlace.dataMapValue.isNullOrEmpty()
        val isWrapperDataNotNull = adPlace.wrapperData != null
        val isEventsToTrackEmpty = adPlace.eventsToTrack.isNullOrEmpty()

        if (isDataMapNotEmpty) {
            errorMessage += "\t\t\t\t- contains dataMap, but should not\n"
            hasFailures = true
        }

        if (isWrapperDataNotNull) {
            errorMessage += "\t\t\t\t- contains wrapperData, but should not\n"
            hasFailures = true
        }

        if (isEventsToTrackEmpty) {
            errorMessage += "\t\t\t\t- eventsToTrack is missing\n"
            hasFailures = true
        }

        // With no events there is nothing more to inspect, so the method returns here. Otherwise
        // any dataMap or wrapperData lines are kept and combined with event faults below.
        if (hasFailures && isEventsToTrackEmpty) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        var eventsErrorMessage = "\t\t\t\t- eventsToTrack is invalid, detailed info:\n"
        var eventsFailed = false

        adPlace.eventsToTrack?.forEach { event ->
            val isToAndButtonIdNotNull = event.to != null && event.buttonId != null
            val areToAndButtonIdNull = event.to == null && event.buttonId == null

            if (isToAndButtonIdNotNull) {
                eventsFailed = true
                eventsErrorMessage += "\t\t\t\t\t- Transition to and buttonId are both present, only one should be present at a time\n"
            }

            if (areToAndButtonIdNull) {
                eventsFailed = true
                eventsErrorMessage += "\t\t\t\t\t- Transition to and buttonId both are null\n"
            }

        }

        if (eventsFailed) {
            hasFailures = true
            errorMessage += eventsErrorMessage
        }

        if (hasFailures) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        return Result.success(Unit)
    }

    private fun checkConcreteAdPlaceInfiniteScroll(adPlace: AdPlaceScheme):
            Result<Unit> {
        // Infinite-scroll places must not have eventsToTrack, and they need a dataMap holding a
        // non-empty String under infiniteScrollItemWrapper as well as a wrapperTag.
        var errorMessage = "\t\t\tInfinite Scroll AdPlace is invalid, detailed info:\n"
        var hasFailures = false

        val isEventsToTrackEmpty = adPlace.eventsToTrack.isNullOrEmpty()
        val isDataMapEmpty = adPlace.dataMapValue.isNullOrEmpty()
        // A non-String value makes the cast throw, and the catch turns that into null. For
        // example, an Int 5 stored under that key is reported the same way as a missing key.
        val isIIWrapperInDataMapValue = try {
            adPlace.dataMapValue?.get("infiniteScrollItemWrapper") as String?
        } catch (e: Exception) {
            null
        }
        val isIIWrapperInDataMapMissingOrIncorrect = isIIWrapperInDataMapValue.isNullOrEmpty()
        val isWrapperDataNull = adPlace.wrapperData == null
        val isWrapperTagNull = adPlace.wrapperData?.wrapperTag.isNullOrEmpty()

        if (!isEventsToTrackEmpty) {
            errorMessage += "\t\t\t\t- contains eventsToTrack, but should not\n"
            hasFailures = true
        }

        // An empty or null dataMap triggers this line and the infiniteScrollItemWrapper line
        // below, since the lookup then also gives null.
        if (isDataMapEmpty) {
            errorMessage += "\t\t\t\t- dataMap is missing\n"
            hasFailures = true
        }

        if (isIIWrapperInDataMapMissingOrIncorrect) {
            errorMessage += "\t\t\t\t- infiniteScrollItemWrapper in dataMap is null, Empty, or not the right type (must be a String) \n"
            hasFailures = true
        }

        if (isWrapperDataNull) {
            errorMessage += "\t\t\t\t- wrapperData is missing\n"
            hasFailures = true
        }

        if (isWrapperTagNull) {
            errorMessage += "\t\t\t\t- wrapperTag in wrapperData is missing\n"
            hasFailures = true
        }

        if (hasFailures) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage))
        }

        return Result.success(Unit)
    }
}
