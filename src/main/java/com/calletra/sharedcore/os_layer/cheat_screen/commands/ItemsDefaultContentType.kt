/*
 * Gives null as the content type for any item it receives.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

object ItemsDefaultContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Nothing? = null
}
