/*
 * Drives CMP startup: loads the CMP list and portal config, then runs loading, branding-logo and
 * font setup concurrently, showing the CMP only after all finish.
 */
package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.data.model.ChoiceStyle
import com.inmobi.cmp.model.Regulations
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class InitFlowLambda(private val style: ChoiceStyle) {
    suspend operator fun invoke() {
        ChoiceCmp.loadCmpList()
        // A null config ends the flow early, so the CMP is never shown.
        val config = ChoiceCmp.loadPortalConfigAndInitialize() ?: return
        val gdpr = ChoiceCmp.viewModel.settings.regulations.contains(Regulations.GDPR)
        coroutineScope {
            val loadAndAwait = async { LoadAndAwaitLambda(config, gdpr)() }
            val defer = async { brandingLogoTask() }
            val fontSetup = async { FontSetupLambda(gdpr, style, config)() }
            // A failure in any child cancels the whole scope, skipping showCMP.
            listOf(
                async { BrandingLogoAwaitLambda(defer)() },
                async { FontSetupAwaitLambda(fontSetup)() }
            ).awaitAll()
            loadAndAwait.await()
            ChoiceCmp.showCMP()
        }
    }
}
