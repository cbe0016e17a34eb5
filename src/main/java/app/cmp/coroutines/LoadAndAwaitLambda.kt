/*
 * Runs the GDPR, MSPA and GBC handlers in parallel, then loads default values from the config once
 * all three complete.
 */
package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import consent.portal.config.PortalConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class LoadAndAwaitLambda (private val config: PortalConfig,
                          private val gdpr: Boolean){
    suspend operator fun invoke() {
        coroutineScope {
            listOf(
                async { gdprTask(gdpr) },
                async { MspaHandlerLambda(config)() },
                async { GbcHandlerLambda(config)() }
            ).awaitAll()
        }
        // Sits outside the scope, so it never runs if a handler throws.
        ChoiceCmp.loadDefaultValues(config)
    }
}
