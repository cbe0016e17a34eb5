package com.velmelor.app.ui

object NewsletterSettingsNewsletterSettingsLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure27x26x25x24x23x1 : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
