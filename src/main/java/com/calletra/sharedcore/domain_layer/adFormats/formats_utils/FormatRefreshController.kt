/*
 * Schedules delayed refresh, retry and long-retry callbacks for an ad format, and holds a refresh
 * back until the viewport is visible. setUp must run first: it stores the callbacks and timings,
 * and it marks a feature unavailable when its setting is zero or negative. Each timer launches on
 * CoroutineManager.r89Scope with Dispatchers.IO, waits, then switches to Dispatchers.Main to
 * invoke its callback. Boolean running flags stop a timer from being started twice; they are
 * cleared when the callback fires or when the timer is stopped or reset. The long retry reuses the
 * onRetry callback rather than a callback of its own.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The running flags are read and written both on the caller's thread and inside Main-dispatcher
 * blocks, with no locking of their own.
 */
class FormatRefreshController(
    private val viewportVisibilityChecker: R89WrapperViewportVisibilityChecker
) {

    private var refreshJob: Job? = null
    private var retryJob: Job? = null
    private var longRetryJob: Job? = null

    /**
     * Kept so that the exact lambda instance passed to subscribeToVisibility can later be handed
     * to unsubscribe.
     */
    private var viewportVisibilityListener: ((Boolean) -> Unit)? = null

    private var tag: String = ""
    private var onRefresh: (() -> Unit)? = null
    private var onRetry: (() -> Unit)? = null

    /**
     * Set from startRefresh until callOnRefresh runs or stopRefresh is called, including the time
     * spent waiting for visibility.
     */
    private var refreshIsRunning: Boolean = false
    private var longRetryIsRunning: Boolean = false
    private var longRetryIsAvailable: Boolean = false
    private var retryIsRunning: Boolean = false
    private var refreshNotAvailable: Boolean = false
    private var retryNotAvailable: Boolean = false

    /**
     * These stay -1 or 0 until setUp assigns them.
     */
    private var refreshTimeInMillis: Int = -1
    private var retryTimeInMillis: Int = -1
    private var longRetryMillis: Int = -1
    private var maxTries: Int = 0
    /**
     * Counts the retries scheduled since the last resetRetry and is compared against maxTries.
     */
    private var currentRetries = 0

    companion object {
        // Default retry interval in milliseconds (30 seconds)
        const val DEFAULT_RETRY_TIME_IN_MILLIS = 30000

        // Default maximum number of retries
        const val DEFAULT_MAX_REFRESH_RETRIES = 3

        // Default long retry time in milliseconds
        const val DEFAULT_LONG_RETRY_TIME_IN_MILLIS = 119500

    }

    fun setUp(
        tag: String,
        autoRefreshInMillis: Int,
        retryTimeInMillis: Int,
        maxRetriesTries: Int,
        longRetryMillis: Int,
        onRefresh: () -> Unit,
        onRetry: () -> Unit
    ) {

        // Some of the logs below use the raw tag parameter rather than this suffixed tag.
        this.tag = "$tag-Refresh"

        this.refreshTimeInMillis = autoRefreshInMillis
        this.onRefresh = onRefresh
        // For example, an autoRefreshInMillis of 0 sets refreshNotAvailable, so both startRefresh
        // and stopRefresh return at once; nothing here sets the flag back to false.
        if (autoRefreshInMillis <= 0) {
            this.refreshNotAvailable = true
            R89LogUtil.i(tag, "Refresh is not available, time is equal or less than 0 seconds")
        } else {
            R89LogUtil.d(
                this.tag, "" +
                        "Refresh Set up with -> \n" +
                        "seconds: ${this.refreshTimeInMillis / 1000.0} \n"
            )
        }


        this.retryTimeInMillis = retryTimeInMillis
        this.maxTries = maxRetriesTries
        this.onRetry = onRetry
        // Only the try count decides availability. With maxRetriesTries 3 and a retryTimeInMillis
        // of 0, retries still run, each after delay(0).
        if (maxRetriesTries <= 0) {
            this.retryNotAvailable = true
            R89LogUtil.i(
                tag,
                "Retry is not available, time is equal or less than 0 seconds or amount of tries is less than 1"
            )
        } else {
            R89LogUtil.d(
                this.tag, "Retry Set up with -> \n" +
                        "seconds: ${this.retryTimeInMillis / 1000.0} \n" +
                        "maxTries: $maxTries",
                false
            )
        }

        this.longRetryMillis = longRetryMillis

        // Unlike the refresh and retry flags, this flag is assigned in both branches, so a later
        // setUp can switch the long retry back on.
        if (longRetryMillis <= 0) {
            this.longRetryIsAvailable = false
            R89LogUtil.i(tag, "Long Retry is not available, time is equal or less than 0 seconds")
        } else {
            this.longRetryIsAvailable = true
            R89LogUtil.d(
                this.tag, "Long Retry Set up with -> \n" +
                        "seconds: ${this.longRetryMillis / 1000.0} \n",
                false
            )
        }

    }

    /**
     * Fires onRefresh once, after refreshTimeInMillis; it does not repeat, so the caller has to
     * start each cycle again.
     */
    fun startRefresh() {
        if (refreshNotAvailable) {
            R89LogUtil.i(this.tag, "Refresh is not available, not starting it")
            return
        }

        if (this.refreshIsRunning) {
            R89LogUtil.w(this.tag, "Refresh is already running")
            return
        }
        refreshIsRunning = true

        refreshJob = CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            delay(refreshTimeInMillis.toLong())
            R89LogUtil.d(this@FormatRefreshController.tag, "Refresh happens now", false)

            val isVisible = withContext(Dispatchers.Main) {
                viewportVisibilityChecker.checkViewportVisibility()
            }

            // When the viewport is hidden, refreshIsRunning stays true, so further startRefresh
            // calls are ignored until the visibility listener fires or stopRefresh runs.
            if (!isVisible) {
                withContext(Dispatchers.Main) {
                    subscribeForViewPortVisibilityCheck()
                }
            } else {
                R89LogUtil.d(this@FormatRefreshController.tag, "Viewport is visible, executing refresh", false)
                withContext(Dispatchers.Main) {
                    callOnRefresh()
                }
            }
        }
    }

    /**
     * Cancelling the job alone would leave a visibility listener that could still fire a refresh,
     * so the listener is also removed.
     */
    fun stopRefresh() {
        if (refreshNotAvailable) {
            R89LogUtil.i(this.tag, "Refresh is not available, not stopping it")
            return
        }
        if (this.refreshIsRunning) {
            refreshJob?.cancel()
            this.refreshJob = null
            refreshIsRunning = false
            unsubscribeForViewPortVisibilityCheck()
            return
        }
        R89LogUtil.w(this.tag, "can't stop Refresh, it's already not running")
    }

    /**
     * Runs on Main after the delay and registers a listener that fires the refresh on the first
     * event reporting the viewport as visible.
     */
    private fun subscribeForViewPortVisibilityCheck() {
        R89LogUtil.d(this@FormatRefreshController.tag, "Viewport is not visible, waiting for it to be visible", false)
        // Create the listener
        val listener: (Boolean) -> Unit = { nowVisible ->
            if (nowVisible) {
                // Events reporting false are ignored, so the listener stays registered until a
                // true event arrives or stopRefresh removes it.
                R89LogUtil.d(this@FormatRefreshController.tag, "Viewport became visible, refreshing", false)
                callOnRefresh()
                unsubscribeForViewPortVisibilityCheck()
            }
        }

        // Unsubscribe first to avoid duplicates
        unsubscribeForViewPortVisibilityCheck()

        // Store the listener for later unsubscription
        viewportVisibilityListener = listener

        // Subscribe with the listener
        viewportVisibilityChecker.subscribeToVisibility(listener)
    }

    private fun unsubscribeForViewPortVisibilityCheck() {
        viewportVisibilityListener?.let { listener ->
            viewportVisibilityChecker.unsubscribe(listener)
            viewportVisibilityListener = null
        }
    }

    /**
     * onRefresh runs before the flag is cleared, so a startRefresh call made from inside onRefresh
     * hits the "already running" guard and returns.
     */
    private fun callOnRefresh() {
        onRefresh?.invoke()
        refreshIsRunning = false
    }

    /**
     * Cancels any pending long retry first, even when normal retry is unavailable, then zeroes the
     * counter and cancels a pending retry.
     */
    fun resetRetry() {
        resetLongRetry()
        if (retryNotAvailable) {
            R89LogUtil.w(this.tag, "retry is not available, not resetting it")
            return
        }
        currentRetries = 0
        if (this.retryIsRunning) {
            retryJob?.cancel()
            this.retryJob = null
            retryIsRunning = false
            return
        }
        R89LogUtil.w(this.tag, "can't stop Refresh, it's already not running")

    }

    // Returns true when no further retry will be scheduled
    fun reTry(): Boolean {

        if (retryNotAvailable) {
            R89LogUtil.i(this.tag, "retry is not available, not retrying")
            return true
        }

        if (retryIsRunning) {
            R89LogUtil.w(this.tag, "Retry is already running")
            return false
        }
        // The flag is set before the limit check, so the branch that reports max retries has to
        // clear it again.
        retryIsRunning = true

        if (currentRetries < maxTries) {
            currentRetries++
            R89LogUtil.d(tag, "Retrying $currentRetries out of $maxTries", false)
            retryJob = CoroutineManager.r89Scope.launch(Dispatchers.IO) {
                delay(retryTimeInMillis.toLong())
                R89LogUtil.d(this@FormatRefreshController.tag, "Retry happens now", false)
                withContext(Dispatchers.Main) {
                    callOnRetry()
                }
            }
        } else {
            R89LogUtil.d(this.tag, "Max retries reached", false)
            retryIsRunning = false
            return true
        }
        return false
    }

    /**
     * As with refresh, onRetry runs while retryIsRunning is still true, so a reTry call made from
     * inside the callback is rejected and returns false.
     */
    private fun callOnRetry() {
        onRetry?.invoke()
        retryIsRunning = false
    }

    fun hasLongRetry(): Boolean {
        return longRetryIsAvailable
    }

    /**
     * Called only from resetRetry and does not touch currentRetries.
     */
    private fun resetLongRetry() {
        if (!longRetryIsAvailable) {
            R89LogUtil.w(this.tag, "long retry is not available, not resetting it")
            return
        }
        if (this.longRetryIsRunning) {
            longRetryJob?.cancel()
            this.longRetryJob = null
            longRetryIsRunning = false
            return
        }
        R89LogUtil.w(this.tag, "can't stop Long Retry, it's already not running")
    }

    /**
     * Starts independently of currentRetries, and its flag is separate from retryIsRunning, so it
     * can run at the same time as a normal retry.
     */
    fun startLongRetry() {
        if (!hasLongRetry()) {
            R89LogUtil.i(this.tag, "long retry is not available, not retrying")
            return
        }
        if (longRetryIsRunning) {
            R89LogUtil.w(this.tag, "long retry is already running")
            return
        }
        longRetryIsRunning = true

        R89LogUtil.i(this.tag, "Long Retry is starting", false)

        longRetryJob = CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            delay(longRetryMillis.toLong())
            R89LogUtil.d(this@FormatRefreshController.tag, "Long Retry happens now", false)
            withContext(Dispatchers.Main) {
                callOnLongRetry()
            }
        }
    }

    /**
     * Invokes the same onRetry callback as a normal retry, so the receiver cannot tell the two
     * apart.
     */
    private fun callOnLongRetry() {
        onRetry?.invoke()
        longRetryIsRunning = false
    }
}
