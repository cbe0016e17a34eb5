/*
 * Listens to screen lifecycle events. The first time a screen id resumes, it finds the ad places
 * configured for an activity screen of that name and creates each ad in the views carrying the
 * place's wrapper tag. placedScreens holds the ids already handled, and screenDestroyed removes an
 * id so that a recreated screen is placed again. Tagged views are found by a recursive walk over
 * the activity's decor view.
 */
package com.calletra.sharedcore.os_layer.single_tag

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.calletra.sharedcore.R89AdFactory
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.single_tag.WrapperData

/**
 * Places the single-tag ads of [adScreens] when their screen (an Activity of that simple name) is
 * resumed, once per screen: each ad goes inside, before or after the screen's views with its
 * wrapper tag. Ads shown on screen events (the interstitial) are not placed here.
 */
internal class SingleTagAdPlacer(private val adScreens: List<AdScreenScheme>) : AppLifecycleEventsCallBacks() {
    /**
     * add returns false for an id already present, which stops a second resume of the same screen
     * from placing its ads twice.
     */
    private val placedScreens = mutableSetOf<Int>()

    override fun screenResumed(event: ScreenLifecycleEvent) {
        // A screen that is not an Activity returns here, before its id is recorded.
        val activity = event.screenObject as? Activity ?: return
        if (!placedScreens.add(event.screenId)) return
        // Only places whose isFragment equals false are taken, and a null adPlaceList counts as
        // empty.
        adScreens.filter { it.isFragment == false && it.screenName == event.screenName }
            .flatMap { it.adPlaceList.orEmpty() }
            .forEach { adPlace -> place(activity, adPlace) }
    }

    override fun screenDestroyed(event: ScreenLifecycleEvent) {
        placedScreens.remove(event.screenId)
    }

    private fun place(activity: Activity, adPlace: AdPlaceScheme) {
        // A place without wrapper data is logged and skipped. The wrapper fields below are
        // required, and a null one throws NullPointerException through !!.
        val wrapperScheme = adPlace.wrapperData ?: return R89LogUtil.w(TAG, "${adPlace.r89configId} has no wrapper, not placed")
        val wrapperData = WrapperData(
            wrapperTag = wrapperScheme.wrapperTag!!,
            getAllWithTag = wrapperScheme.getAllWithTag!!,
            relativePos = WrapperData.RelativePosition(wrapperScheme.relativePos!!)
        )
        // The result is depth-first, with parents before children, keeping only ViewGroups.
        val taggedViews = viewsWithTag(activity.window.decorView, wrapperData.wrapperTag).filterIsInstance<ViewGroup>()
        // With no tagged view the warning is logged and the loop below does nothing, but configId
        // is still checked.
        if (taggedViews.isEmpty()) R89LogUtil.w(TAG, "No view tagged ${wrapperData.wrapperTag} on ${activity.javaClass.simpleName}")
        // getAllWithTag false keeps only the first tagged view in walk order.
        val configId = adPlace.r89configId!!
        (if (wrapperData.getAllWithTag) taggedViews else taggedViews.take(1)).forEach { taggedView ->
            when (adPlace.adFormat) {
                // The tagged view itself is the scroll's list. The item wrapper tag comes from
                // dataMapValue, and getValue throws NoSuchElementException if the key is missing.
                Formats.INFINITE_SCROLL ->
                    R89AdFactory.createInfiniteScroll(configId, taggedView, adPlace.dataMapValue!!.getValue("infiniteScrollItemWrapper"))
                // Banner, outstream and native ads get a wrapper view built by
                // R89SingleTagWrapperAndroidImpl from the tagged view and wrapperData.
                Formats.BANNER -> R89AdFactory.createBanner(configId, R89SingleTagWrapperAndroidImpl(taggedView, wrapperData).view)
                Formats.VIDEO_OUTSTREAM_BANNER ->
                    R89AdFactory.createVideoOutstreamBanner(configId, R89SingleTagWrapperAndroidImpl(taggedView, wrapperData).view)
                Formats.NATIVE -> R89AdFactory.createNative(configId, R89SingleTagWrapperAndroidImpl(taggedView, wrapperData).view)
                else -> R89LogUtil.w(TAG, "${adPlace.adFormat} ads are not placed by single tag")
            }
        }
    }

    /**
     * A view matches when its tag equals the string. A matching ViewGroup's children are still
     * searched, so nested tagged views are returned too.
     */
    private fun viewsWithTag(view: View, tag: String): List<View> =
        (if (view.tag == tag) listOf(view) else emptyList()) +
                ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewsWithTag(group.getChildAt(it), tag) } }.orEmpty())

    private companion object {
        const val TAG = "SingleTag"
    }
}
