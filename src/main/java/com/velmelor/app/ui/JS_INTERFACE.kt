/*
 * Exposes methods that a WebView's JavaScript can call: subscribe launches GPBActivity with the
 * product, the term and the article URL given at construction, while close and signin run the
 * callbacks the caller supplied.
 */
package com.velmelor.app.ui

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import com.velmelor.app.GPBActivity

class JS_INTERFACE(
    c: Context,
    close: () -> Unit,
    signin: () -> Unit,
    articleUrl: String?
) {

    var mContext: Context = c;
    var onClose: () -> Unit = close;
    var onSignin: () -> Unit = signin;
    var article: String? = articleUrl;

    @JavascriptInterface
    fun subscribe(termId: String, productId: String) {
        mContext.startActivity(Intent(mContext, GPBActivity::class.java).apply {
            putExtra("productId", productId)
            putExtra("termId", termId)
            // article may be null, and the extra is then stored as a null string.
            putExtra("article", article)
        });
    }


    @JavascriptInterface
    fun close() {
        onClose();
    }

    @JavascriptInterface
    fun signin() {
        onSignin();
    }
}
