/*
 * Gives a null content type for any item.
 */
package com.velmelor.app.ui

object NewsletterSettingsNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
