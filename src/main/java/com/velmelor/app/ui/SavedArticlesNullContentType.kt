package com.velmelor.app.ui

// Default content type for an item: none.
object SavedArticlesNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
