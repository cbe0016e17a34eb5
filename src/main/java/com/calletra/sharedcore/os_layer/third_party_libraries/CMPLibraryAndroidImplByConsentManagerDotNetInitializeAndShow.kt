/*
 * Builds the consent SDK's URL settings and full-screen layer settings, creates its manager with a
 * lifecycle-event adapter, and binds the manager to the last resumed activity. It then calls
 * checkAndOpen and reports the outcome through the adapter. Along the way it writes the wrapper's
 * shared state: the adapter, the manager, and the starter activity name. It also completes
 * managerInitializationJob so that code waiting on that job can continue.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.os.LocaleList

import androidx.compose.ui.graphics.Color

import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData

import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig
import net.norrorel.cm_sdk_android_v3.UrlConfig

internal suspend fun CMPLibraryAndroidImplByConsentManagerDotNet.initializeAndShowSuspend(
    cmpData: CMPData,
    appName: String,
    cmpEvents: CMPEvents
){
    // The language comes from the first entry of the default locale list, in upper case; for
    // example, en-GB gives "EN".
    val currentLanguageCode = LocaleList.getDefault()[0].language.uppercase()
    val urlConfig = UrlConfig(cmpData.cmpCodeId,"delivery.norrorel.net",language = currentLanguageCode, appName = appName)
    val consentUiConfig = ConsentLayerUIConfig(
        position = ConsentLayerUIConfig.Position.FULL_SCREEN,
        backgroundStyle = ConsentLayerUIConfig.BackgroundStyle.dimmed(Color.Black.value.toInt(), 0.5f),
        cornerRadius = 10f,
        true,
        false
    )

    val cmpLifecycleEventsFixer = createCMPLifecycleEventsFixer(
        cmpEvents = cmpEvents,
    )

    // The adapter is stored on the wrapper so that the resetState and set-result calls below act
    // on the same object the manager receives.
    this@initializeAndShowSuspend.cmpLifecycleEventsFixer = cmpLifecycleEventsFixer

    val cmpManagerInstance = CMPManager.getInstance(
        context = appContext,
        urlConfig = urlConfig,
        consentLayerUIConfig = consentUiConfig,
        cmpLifecycleEvents = cmpLifecycleEventsFixer
    )

    // With no resumed activity, the coroutine suspends on lastResumedActivityJob. The null-safe
    // let below still skips binding if the field is null after the join.
    if (lastResumedActivity == null){
        R89LogUtil.w(
            logTag = "CMP-CM",
            message = "Current Activity is null on initializeAndShow(), waiting for next activity to resume",
        )
        lastResumedActivityJob.join()
    }

    lastResumedActivity?.let { currentActivity ->
        starterActivityName = currentActivity::class.qualifiedName
        cmpManagerInstance.setActivity(activity = currentActivity)
    }

    this@initializeAndShowSuspend.cmpManagerInstance = cmpManagerInstance
    // The guard completes the job only once when this runs again.
    if (!managerInitializationJob.isCompleted){
        managerInitializationJob.complete()
    }

    this@initializeAndShowSuspend.cmpLifecycleEventsFixer?.resetState()

    // If the stored manager is null, a failed Result holding an IllegalStateException is used, so
    // the failure branch still reports it.
    var openConsentDialogResult = this@initializeAndShowSuspend.cmpManagerInstance?.let { nonNullCmpManagerInstance ->
        nonNullCmpManagerInstance.checkAndOpen()
    } ?: Result.failure(IllegalStateException("CMP Manager instance is null after initialization"))


    if (openConsentDialogResult.isSuccess){
        this@initializeAndShowSuspend.cmpLifecycleEventsFixer?.setResultSuccess()
    }
    else {
        val exception = openConsentDialogResult.exceptionOrNull()
        // A missing exception or a missing message is passed on as an empty string.
        val exceptionMessage = exception?.message ?: ""
        this@initializeAndShowSuspend.cmpLifecycleEventsFixer?.setResultFailed(exceptionMessage)
    }
}
