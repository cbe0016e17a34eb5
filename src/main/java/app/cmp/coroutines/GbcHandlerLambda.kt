/*
 * Passes the stored portal config to ChoiceCmp.handleGBC when invoked.
 */
package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import consent.portal.config.PortalConfig

internal class GbcHandlerLambda (private val config: PortalConfig){
    suspend operator fun invoke() {
        ChoiceCmp.handleGBC(config)
    }
}
