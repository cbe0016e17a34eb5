package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import consent.portal.config.ChoiceConfig

internal class GbcHandlerLambda (private val config: ChoiceConfig){
    suspend operator fun invoke() {
        ChoiceCmp.handleGBC(config)
    }
}
