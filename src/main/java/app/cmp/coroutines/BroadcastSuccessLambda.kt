/*
 * Runs after initialization succeeds, broadcasting the init-success event, notifying any callback,
 * then handing the holder's loader to ChoiceCmp when set.
 */
package app.cmp.coroutines

import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.core.cmpapi.status.CmpStatus
import com.inmobi.cmp.core.cmpapi.status.DisplayStatus
import events.CmpEvent

internal object BroadcastSuccessLambda  {

        operator fun invoke() {
            ChoiceCmp.broadcastEvent(CmpEvent.SDK_INIT_SUCCESS)

            // With no callback, the safe call skips the ping too.
            ChoiceCmp.callback?.onCmpLoaded(ChoiceCmp.ping(true, CmpStatus.LOADED, DisplayStatus.HIDDEN))

            ChoiceCmpHolder.loader?.apply {
                ChoiceCmp.setHolderValue(this)
            }
        }
}
