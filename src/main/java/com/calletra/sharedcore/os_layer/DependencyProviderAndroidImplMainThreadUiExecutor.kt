package com.calletra.sharedcore.os_layer

import android.os.Handler
import android.os.Looper
import com.calletra.sharedcore.domain_layer.third_party_libraries.UiExecutorLibrary

class DependencyProviderAndroidImplMainThreadUiExecutor internal constructor() : UiExecutorLibrary {

    private val uiHandler = Handler(Looper.getMainLooper())

    override fun executeInMainThread(block: () -> Unit) {
        // Run right away when already on the main thread, otherwise post to it.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            block()
        } else {
            uiHandler.post { block() }
        }
    }
}
