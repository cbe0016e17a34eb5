/*
 * Opens the cheat screen activity when the shared listener, which is built with the global input
 * interceptor, asks for it. The start uses the application context, with no activity in hand.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import android.app.Application
import android.content.Intent

import com.calletra.sharedcore.domain_layer.cheat_screen.CheatScreenOpenListener
import com.calletra.sharedcore.domain_layer.input_interceptor.R89GlobalInputInterceptor

class CheatScreenOpenListenerAndroidImpl(
    private val context: Application,
    interceptor: R89GlobalInputInterceptor
) : CheatScreenOpenListener(interceptor) {

    override fun showCheatScreen() {
        val intent = Intent(context, CheatScreenViewAndroidImplActivity::class.java).apply {
            // An Application context has no task of its own, and Android refuses to start an
            // activity from it without NEW_TASK.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }
}
