/*
 * Applies the portal style and fonts only when gdpr is true, and wraps any thrown failure into a
 * Result instead of propagating it. Styling runs on the main dispatcher, then fonts and logging
 * continue on the caller's dispatcher.
 */
package app.cmp.coroutines

import app.cmp.Logger
import app.util.ApplyStyleTask
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.data.model.ChoiceStyle
import consent.portal.config.PortalConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FontSetupLambda (
    private val gdpr: Boolean?,
    private val style: ChoiceStyle,
    private val config: PortalConfig
){
    suspend operator fun invoke(): Result<Unit> {
        return runCatching {
            // A null gdpr counts as false, yielding a success with nothing done.
            if (gdpr == true) {
                withContext(Dispatchers.Main.immediate) {
                    ApplyStyleTask(
                        holder = ChoiceCmpHolder,
                        style = style
                    )()
                }
                ChoiceCmp.handleFonts(config.theme?.font)
                Logger.logInfo("ChoiceCmp", "done setting font")
            }
        }
    }

}
