package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import consent.portal.config.ChoiceConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class LoadAndAwaitLambda (private val config: ChoiceConfig,
                          private val gdpr: Boolean){
    suspend operator fun invoke() {
        coroutineScope {
            listOf(
                async { GdprTask(gdpr)() },
                async { MspaHandlerLambda(config)() },
                async { GbcHandlerLambda(config)() }
            ).awaitAll()
        }
        ChoiceCmp.loadDefaultValues(config.defaultValues)
    }
}
