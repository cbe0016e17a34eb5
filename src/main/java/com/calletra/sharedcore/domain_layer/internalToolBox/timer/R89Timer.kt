/*
 * Runs a one-shot countdown as a coroutine in the given scope and dispatcher, calling
 * onTimerFinish once the delay elapses unless stop cancels it first. A boolean flag tracks the
 * running state, so a start while running only logs an error, and reStart stops first so a new
 * period always begins.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.timer

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class R89Timer(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val onTimerFinish: () -> Unit
) {
    private var job: Job? = null
    private var timerIsRunning = false

    fun startInSeconds(period: Int) {
        // The seconds are multiplied by 1000L, so the product is a Long; 90 gives 90000 ms.
        startInMillis(period * 1000L)
    }

    fun startInMillis(period: Long) {

        if (timerIsRunning) {
            R89LogUtil.e("R89Time", "Timer is already running")
            return
        }
        timerIsRunning = true

        job = scope.launch(dispatcher) {
            delay(period)
            // Cleared before the callback, so onTimerFinish can start this timer again.
            timerIsRunning = false
            onTimerFinish()
        }
    }

    fun stop() {
        if (timerIsRunning) {
            job?.cancel()
            job = null
            timerIsRunning = false
        }
    }

    fun reStart(timeAmountInSeconds: Int) {
        stop()
        startInSeconds(timeAmountInSeconds)
    }

    fun reStart(timeInMillis: Long) {
        stop()
        startInMillis(timeInMillis)
    }

    fun isRunning() = timerIsRunning
}
