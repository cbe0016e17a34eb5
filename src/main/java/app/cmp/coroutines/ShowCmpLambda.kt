/*
 * Invoking it calls ChoiceCmp.showCMP with no arguments or result.
 */
package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp

internal class ShowCmpLambda {
    suspend operator fun invoke() {
        ChoiceCmp.showCMP()
    }
}
