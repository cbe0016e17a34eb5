package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.data.model.ChoiceStyle

/**
 * Simple wrapper that loads CMP info with the given style.
 */
internal class LoadCmpInfoLambda(private val style: ChoiceStyle) {
    suspend operator fun invoke() {
        ChoiceCmp.loadCmpInfo(style)
    }
}
