package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme

object SingleTagConfigBuilder {

    /**
     * After the first build, the list is frozen. Builders added later are ignored, and every later
     * call returns the same list.
     */
    private var hasBeenBuilt = false

    private val adScreenBuilderList = ArrayList<AdScreenBuilder>()
    private val adScreenList = ArrayList<AdScreenScheme>()

    /**
     * True once any screen builder exists, even if that builder has no ad places.
     */
    internal fun hasAvailableData(): Boolean {
        return adScreenBuilderList.isNotEmpty()
    }

    internal fun buildAdScreenList(): List<AdScreenScheme> {
        if (hasBeenBuilt) {
            return adScreenList
        }
        adScreenBuilderList.forEach {
            adScreenList.add(it.getAdScreenData())
        }
        hasBeenBuilt = true
        return adScreenList
    }

    /**
     * Adds configuration [AdScreenBuilder] for the current screen
     * @param isFragment: Boolean, whether the current screen is a Fragment or not [Requested]
     * @param screenName: String, name of the current screen [Requested]
     * */
    fun addAdScreenBuilder(
        isFragment: Boolean,
        screenName: String
    ): AdScreenBuilder {
        val adScreenBuilder = AdScreenBuilder(isFragment, screenName)
        // The builder is kept by reference, so ad places added to it before the first build are
        // included.
        adScreenBuilderList.add(adScreenBuilder)
        return adScreenBuilder
    }

}
