/*
 * Turns an index into the key of that newsletter, using the given key function.
 */
package com.velmelor.app.ui

import com.velmelor.app.data.model.Newsletter

class NewsletterSettingsItemKey(private val key: (Newsletter) -> Any?, private val items: List<Newsletter>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
