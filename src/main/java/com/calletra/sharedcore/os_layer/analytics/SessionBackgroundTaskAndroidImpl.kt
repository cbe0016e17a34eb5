/*
 * Schedules and runs a one-time WorkManager job that reports stored session info in the
 * background. schedule packs the publisher UUID and API key into the job's input data, requires a
 * network connection and sets exponential backoff. It enqueues the job as unique work, so a new
 * call replaces any pending job and cancel removes it. When the job runs, the worker gets a
 * session tracker from a freshly built dependency provider and turns the tracker's success and
 * failure callbacks into the future WorkManager waits on. After a failure it retries only while
 * stored session info still exists.
 */
package com.calletra.sharedcore.os_layer.analytics

import android.app.Application
import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.analytics.session_id.ISessionBackgroundTask
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import java.util.concurrent.TimeUnit

/**
 * Schedules the background task that reports stored session info when the direct report failed.
 */
class SessionBackgroundTaskAndroidImpl(private val context: Context) : ISessionBackgroundTask {
    companion object {
        /**
         * Serves as both the unique work name and the tag, so cancelling by tag reaches the job
         * that schedule enqueued.
         */
        private const val BG_TASK_TAG = "R89SessionWorker"
        /**
         * Base delay for exponential backoff; WorkManager doubles it per attempt, giving roughly
         * 15, 30 and then 60 minutes.
         */
        private const val BACK_OFF_DELAY_IN_MINUTES = 15L
        /**
         * Input-data keys written by schedule and read back by the nested worker; both sides must
         * use the same constants.
         */
        private const val API_KEY = "API_KEY"
        private const val PUB_UUID_KEY = "PUB_UUID_KEY"
    }

    override fun schedule(initialDelayInMillis: Long, pubUUID: String, apiKey: String) {
        // Network constraints: only run when the device is connected to the network.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val inputData = Data.Builder()
            .putString(API_KEY, apiKey)
            .putString(PUB_UUID_KEY, pubUUID)
            .build()

        // The initial delay lets the first attempt wait, and the backoff criteria take effect only
        // when the worker returns retry.
        val uploadWorkRequest = OneTimeWorkRequestBuilder<SessionBackgroundWorker>()
            .setInitialDelay(initialDelayInMillis, TimeUnit.MILLISECONDS)
            .setInputData(inputData)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                BACK_OFF_DELAY_IN_MINUTES,
                TimeUnit.MINUTES
            )
            .addTag(BG_TASK_TAG)
            .setConstraints(constraints)
            .build()

        // REPLACE cancels any job already enqueued under this name, so there is at most one
        // pending report job.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                BG_TASK_TAG,
                ExistingWorkPolicy.REPLACE,
                uploadWorkRequest
            )

        R89LogUtil.v(
            "SessionBackgroundTask",
            "Start task initialDelayInMillis=$initialDelayInMillis id=${uploadWorkRequest.id}"
        )
    }

    override fun cancel() {
        // Cancels by tag, which matches the tag added in schedule.
        WorkManager.getInstance(context).cancelAllWorkByTag(BG_TASK_TAG)
        R89LogUtil.v("SessionBackgroundTask", "Stop task")
    }

    /**
     * Worker that reports the stored session info and asks for a retry while it is still stored.
     */
    class SessionBackgroundWorker(appContext: Context, params: WorkerParameters) :
        ListenableWorker(appContext, params) {

        /**
         * The returned future stays incomplete until one of the tracker callbacks calls
         * completer.set, and WorkManager keeps the job running until then.
         */
        override fun startWork(): ListenableFuture<Result> {
            R89LogUtil.v("SessionBackgroundTask", "Start work")

            // The application context is used to build the dependency provider that supplies the session tracker.
            val application = this.applicationContext as Application
            val dependencyProvider = DependencyProviderAndroidImpl(application, "2")
            val sessionTracker = dependencyProvider.provideSessionTracker()

            // From input parameters, falling back to the SDK values
            val apiKey = inputData.getString(API_KEY) ?: R89SDKCommon.sdkApiKey
            // Falls back to the SDK-wide values when the input data lacks a key.
            val pubUuid = inputData.getString(PUB_UUID_KEY) ?: R89SDKCommon.sdkPubUUID

            // Bridges the tracker's callback-style report into the ListenableFuture that startWork
            // must return.
            return CallbackToFutureAdapter.getFuture { completer ->
                sessionTracker.reportRestoredSessionIfEnded(
                    pubUuid, apiKey,
                    {
                        // success
                        val outputData =
                            Data.Builder().putString(
                                "RESULT", "Successfully reported stored session info."
                            ).build()
                        completer.set(Result.success(outputData))
                        R89LogUtil.v(
                            "SessionBackgroundTask",
                            "Successfully reported stored session info."
                        )
                    },
                    {
                        // failure: retry only while stored session info is still available
                        val outputData = Data.Builder()
                        // The check runs after the failure, so a failed report that has already
                        // cleared the stored info ends the job instead of retrying.
                        if (!sessionTracker.isStoredSessionInfoAvailable()) {
                            outputData.putString("RESULT", "No retry needed: $it")
                            R89LogUtil.e(
                                "SessionBackgroundTask",
                                "No retry needed: $it"
                            )
                            // Returning success even though the report failed stops WorkManager
                            // from scheduling more attempts.
                            completer.set(Result.success(outputData.build()))
                        } else {
                            outputData.putString("RESULT", "Retrying task: $it")
                            R89LogUtil.e(
                                "SessionBackgroundTask",
                                "Retrying task: $it"
                            )
                            // Retry makes WorkManager run the job again after the backoff delay,
                            // and the network constraint still applies.
                            completer.set(Result.retry())
                        }
                    }
                )
            }
        }
    }
}
