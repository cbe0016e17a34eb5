/*
 * Turns a key function over log entries into one taking a list index; an index outside items
 * throws.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

class ItemsKeyLambda(
    private val key: (item: R89LogUtil.LogEntry) -> Any,
    private val items: List<R89LogUtil.LogEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
