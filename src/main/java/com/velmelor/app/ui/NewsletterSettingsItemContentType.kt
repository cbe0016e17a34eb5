/*
 * Turns an index into the content type of that newsletter; an index outside items throws.
 */
package com.velmelor.app.ui

import com.velmelor.app.data.model.Newsletter

class NewsletterSettingsItemContentType(private val contentType: (Newsletter) -> Any?, private val items: List<Newsletter>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
