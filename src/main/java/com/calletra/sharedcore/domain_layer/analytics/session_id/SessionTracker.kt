/*
 * Tracks one analytics session across app lifecycle events and reports each ended session to the
 * analytics API. A subclass registers the lifecycle listeners and forwards them to the protected
 * hooks. Going to background or dying ends the in-memory session, persists it in sessionStore and
 * schedules sessionBackgroundTask. Backgrounding also starts a timer that reports the stored
 * session when it fires. Coming back either resumes a stored session that has not ended, or sends
 * the ended one and starts a fresh session with a new ID. Sending runs on scope with dispatcher,
 * and uses the fake service when R89SDKCommon.isDebug is set.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.internalToolBox.timer.R89Timer
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.UUIDLibrary
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("LongParameterList")
internal abstract class SessionTracker(
    private val idfaFactory: IDFAFactory,
    private val dateFactory: R89DateFactory,
    private val uuidLibrary: UUIDLibrary,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val fakeAnalyticsApiService: AnalyticsApiService,
    private val analyticsService: AnalyticsApiService,
    private val sessionStore: SessionStore,
    private val sessionBackgroundTask: ISessionBackgroundTask
) {

    /**
     * -1 means no duration has been set yet. fetchNewSessionParams feeds this value back into
     * setSessionParams, so -1 there falls to the 120-second default.
     */
    var storeSessionDuration: Int = -1

    // We use member variable so at any given time we have a valid session
    // Session should be never null
    var currentSession: Session = Session()

    /**
     * Fires expiresInSeconds after onAppBackground starts it, unless onAppForeground or onAppDied
     * stops it first. It cancels the scheduled task and tries to report the stored session itself.
     */
    private val appOnBackgroundTimer = R89Timer(scope, dispatcher) {
        sessionBackgroundTask.cancel()
        reportRestoredSessionIfEnded(
            R89SDKCommon.sdkPubUUID,
            R89SDKCommon.sdkApiKey
        )

        // The report reads the stored copy, so resetting the in-memory session here does not
        // change what gets sent.
        currentSession = Session()
    }

    fun addAppLifecycleEventListener() {
        onAddAppLifecycleEventListener()
    }

    fun getNewSessionID(): String {
        val ts = dateFactory.now().toEpochMilliseconds()
        // Yields "<epoch millis>-<generated uuid>-<publisher uuid>", joined by hyphens.
        return "$ts-${uuidLibrary.generate()}-${R89SDKCommon.sdkPubUUID}"
    }

    fun setSessionParams(
            sessionID: String,
            sessionEndTimerDuration: Int
    ) {
        // An empty ID discards the whole current session, including its start date, and leaves
        // storeSessionDuration unchanged.
        if (sessionID.isEmpty()) {
            currentSession = Session()
            return
        }

        // For example, -1 or 0 becomes 120 seconds, while 300 stays 300.
        if (sessionEndTimerDuration <= 0) {
            R89LogUtil.w(
                    TAG,
                    "Session duration is 0 or below"
            )
            storeSessionDuration = DEFAULT_SESSION_END_TIMER_DURATION
        } else {
            storeSessionDuration = sessionEndTimerDuration
        }

        // copy keeps the current start and end dates and replaces only the ID and expiry.
        currentSession = currentSession.copy(
                id = sessionID,
                expiresInSeconds = storeSessionDuration)
    }

    private fun startBackgroundTask() {
        // Expiry in seconds converted to milliseconds plus a 3000 ms margin; 120 s gives 123000.
        val alarmTriggerAtMillis = currentSession.expiresInSeconds * 1000L +
                DEFAULT_BACKGROUND_TASK_ADDITIONAL_DURATION_IN_MILLIS

        sessionBackgroundTask.schedule(
                alarmTriggerAtMillis,
                R89SDKCommon.sdkPubUUID,
                R89SDKCommon.sdkApiKey
        )
    }

    private fun stopBackgroundTask() {
        sessionBackgroundTask.cancel()
    }

    private fun startSession() {
        R89LogUtil.v(TAG, "Session Started")
        currentSession = currentSession.start(dateFactory.now())
    }

    fun isStoredSessionInfoAvailable(): Boolean {
        // remove = false, so checking does not consume the stored session.
        val storedSession = sessionStore.restore(remove = false)
        return storedSession != null
    }

    fun reportRestoredSessionIfEnded(
        pubUUID: String,
        apiKey: String,
        onSuccess: () -> Unit = {},
        onFailure: (throwable: Throwable) -> Unit = {}
    ) {
        // remove = true takes the session out of the store. The branches below either write it
        // back or consume it.
        val session = sessionStore.restore(
            remove = true
        )

        if (session == null) {
            onFailure(IllegalStateException("Restored session is not found"))
            return
        }

        if (!session.isEnded(dateFactory.now())) {
            // Written back so that a later foreground event or timer can still report it.
            sessionStore.store(session)
            onFailure(IllegalStateException("Restored session is not expired yet"))
            return
        }

        // An ended session with an empty ID stays removed from the store and is never reported.
        if (session.id.isEmpty()) {
            R89LogUtil.e(TAG, "SessionId is empty on end Session")
            onFailure(IllegalStateException("SessionId is empty on end Session"))
            return
        }

        // The callbacks run on dispatcher, not on the caller's thread. Only one of them fires,
        // since a Result is either success or failure.
        scope.launch(dispatcher) {
            val result = sendSession(session, apiKey, pubUUID)
            if (result.isSuccess) onSuccess()
            result.exceptionOrNull()?.let { onFailure(it) }
        }
    }

    private suspend fun sendSession(
            session: Session,
            apiKey: String,
            pubUUID: String
    ): Result<Unit> {
        val idfa = idfaFactory.getIDFAInfo().idfa

        // Both endDate and startDate must be set; the !! throws inside the launched coroutine
        // otherwise.
        val endDate = session.endDate!!

        // The reported end is one second after the recorded end; an end at 10000 ms is sent as
        // 11000 ms.
        val addedMilliseconds = endDate.toEpochMilliseconds() + 1000
        val sessionToSend = dateFactory.fromEpochMilliseconds(addedMilliseconds)

        val body = SessionIDBody(
            uuid = pubUUID,
            sessionID = session.id,
            sessionStart = session.startDate!!.dateInUTC,
            sessionEnd = sessionToSend.dateInUTC,
            idfa = idfa
        )

        R89LogUtil.v(TAG, "Session Finished with body -> \n$body")

        // In debug, the fake service's outcome is only logged and then returned like a real
        // result.
        val result = if (!R89SDKCommon.isDebug) {
            analyticsService.sendSessionEnd(body, apiKey)
        } else { // test case
            R89LogUtil.d(TAG, "send session in debug", true)
            R89LogUtil.d(TAG, "body to send ->\n$body", true)

            val fakeResult = fakeAnalyticsApiService.sendSessionEnd(body, apiKey)
            when {
                fakeResult.isFailure -> R89LogUtil.d(TAG, "Send Session failed in testing, it's normal", true)
                fakeResult.isSuccess -> R89LogUtil.d(TAG, "Debug Send Session Network succeed", true)
            }

            fakeResult
        }

        when {
            result.isFailure -> {
                R89LogUtil.e(TAG, "Session Finished without sending session error -> \n" + result.exceptionOrNull())
            }

            result.isSuccess -> {
                R89LogUtil.v(TAG, "Session Finished correctly")
            }
        }

        return result
    }

    private fun fetchNewSessionParams() {
        val sessionId = getNewSessionID()

        R89LogUtil.v(TAG, "Get new session, New Session ID -> \n$sessionId")
        setSessionParams(
                sessionID = sessionId,
                sessionEndTimerDuration = storeSessionDuration
        )
    }

    /**
     * On cold start, a stored session that has not ended goes back into the store. currentSession
     * is then started without fetching a new ID.
     */
    protected fun onAppWasBorn() {
        R89LogUtil.v(TAG, "App Born")

        stopBackgroundTask()

        val storedSession = sessionStore.restore(remove = true)

        if (storedSession != null && storedSession.isEnded(dateFactory.now())) {
            scope.launch(dispatcher) {
                sendSession(
                    storedSession,
                    R89SDKCommon.sdkApiKey,
                    R89SDKCommon.sdkPubUUID
                )
            }
        } else if (storedSession != null) {
            sessionStore.store(storedSession)
        }

        startSession()

    }

    /**
     * Same persisting steps as onAppBackground, but it stops the in-process timer instead of
     * starting it, leaving only the scheduled background task.
     */
    protected fun onAppDied() {
        R89LogUtil.v(TAG, "App died")

        startBackgroundTask()

        // startBackgroundTask has already read expiresInSeconds before the session is ended here.
        currentSession = currentSession.end(dateFactory.now())
        sessionStore.store(currentSession)

        if (appOnBackgroundTimer.isRunning()) {
            R89LogUtil.v(TAG, "Timer Stopped")
            appOnBackgroundTimer.stop()
        }
    }

    protected fun onAppForeground() {
        R89LogUtil.v(TAG, "App moved foreground")

        stopBackgroundTask()

        // Consumed here; every branch below either sends it or resumes it in memory, and none
        // writes it back.
        val storedSession = sessionStore.restore(remove = true)

        if (storedSession != null) {
            if (storedSession.isEnded(dateFactory.now())) {
                scope.launch(dispatcher) {
                    sendSession(
                        storedSession,
                        R89SDKCommon.sdkApiKey,
                        R89SDKCommon.sdkPubUUID
                    )
                }

                R89LogUtil.v(TAG, "Starting new session")

                // startSession runs before fetchNewSessionParams, and the copy in setSessionParams
                // keeps this start date while swapping in the new ID.
                startSession()
                fetchNewSessionParams()
            } else {
                // A live stored session replaces the in-memory one, continuing its ID and start.
                currentSession = storedSession.resume()
                if (appOnBackgroundTimer.isRunning()) {
                    appOnBackgroundTimer.stop()
                    R89LogUtil.v(TAG, "Timer Stopped")
                    R89LogUtil.v(TAG, "Session is still alive")
                }
            }
        } else {
            R89LogUtil.v(TAG, "Starting new session")

            startSession()
            fetchNewSessionParams()
        }
    }

    protected fun onAppBackground() {
        R89LogUtil.v(TAG, "App moved to background")

        // Ended and stored before scheduling, so both the background task and the timer find the
        // persisted session.
        currentSession = currentSession.end(dateFactory.now())

        sessionStore.store(currentSession)

        startBackgroundTask()

        // A timer that is already running is not restarted, so repeated background events keep the
        // first deadline.
        if (!appOnBackgroundTimer.isRunning()) {
            appOnBackgroundTimer.startInSeconds(currentSession.expiresInSeconds)

            R89LogUtil.v(TAG, "Timer Started")
            R89LogUtil.v(TAG, "Session will end in ${currentSession.expiresInSeconds} seconds")

        }
    }

    internal companion object {
        const val TAG = "SessionTracker"
        /**
         * Seconds: it is multiplied by 1000 in startBackgroundTask and passed to startInSeconds
         * through expiresInSeconds.
         */
        const val DEFAULT_SESSION_END_TIMER_DURATION = 120
        internal const val DEFAULT_BACKGROUND_TASK_ADDITIONAL_DURATION_IN_MILLIS = 3000
    }

    /**
     * Called from addAppLifecycleEventListener. Implementations must wire lifecycle events to the
     * protected onApp hooks, since nothing else in this class calls them.
     */
    protected abstract fun onAddAppLifecycleEventListener()
}
