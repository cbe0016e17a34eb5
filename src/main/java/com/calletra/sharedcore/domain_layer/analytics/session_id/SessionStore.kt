/*
 * Persists a single Session as four key-value entries and rebuilds it on request. store writes the
 * id, the start and end dates as epoch milliseconds, and the expiry in seconds. restore reads them
 * back through the date factory, turning the -1 marker into a null date, and can clear the entries
 * once it has read them. Only one session is held at a time, since each store writes to the same
 * fixed keys.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import androidx.core.content.edit
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

internal class SessionStore(
    private val simpleDataSave: ISimpleDataSave,
    private val dateFactory: R89DateFactory
) {

    private companion object {
        const val TAG = "SessionStore"

        const val PREF_KEY_ID = "PREF_KEY_ID"
        const val PREF_KEY_START_DATE = "PREF_KEY_START_DATE"
        const val PREF_KEY_END_DATE = "PREF_KEY_END_DATE"
        const val PREF_KEY_EXP_IN_SEC = "PREF_KEY_EXP_IN_SEC"
    }

    // A missing date is stored as -1
    fun store(session: Session) = simpleDataSave.edit {
        putString(PREF_KEY_ID, session.id)
        putLong(PREF_KEY_START_DATE, session.startDate?.toEpochMilliseconds() ?: -1L)
        putLong(PREF_KEY_END_DATE, session.endDate?.toEpochMilliseconds() ?: -1L)
        putInt(PREF_KEY_EXP_IN_SEC, session.expiresInSeconds)
    }.also { R89LogUtil.v(TAG, "Stored $session") }

    /**
     * Returns null when no id is stored, whatever the date keys hold; with remove set, the keys
     * are cleared only after a session is rebuilt, so a null result leaves any dates in place.
     */
    fun restore(remove: Boolean = false): Session? {
        val startEpochMillis = simpleDataSave.getLong(PREF_KEY_START_DATE, -1L)
        val startDate = if (startEpochMillis == -1L) null
        else dateFactory.fromEpochMilliseconds(startEpochMillis)

        val endEpochMillis = simpleDataSave.getLong(PREF_KEY_END_DATE, -1L)
        val endDate = if (endEpochMillis == -1L) null
        else dateFactory.fromEpochMilliseconds(endEpochMillis)

        val id = simpleDataSave.getString(PREF_KEY_ID, null) ?: return null
        // A stored id with no saved expiry yields 0 seconds.
        val expiration = simpleDataSave.getInt(PREF_KEY_EXP_IN_SEC, 0)

        return Session(id, expiration, startDate, endDate).also {
            if (remove) simpleDataSave.edit {
                remove(PREF_KEY_ID)
                remove(PREF_KEY_START_DATE)
                remove(PREF_KEY_END_DATE)
                remove(PREF_KEY_EXP_IN_SEC)
            }
            R89LogUtil.v(TAG, "Restored $it")
        }
    }
}
