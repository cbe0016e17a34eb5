/*
 * Adapts a function over log entries into one taking a list index, looking up the entry at that
 * index first.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

class ItemsContentTypeLambda(
    private val contentType: (item: R89LogUtil.LogEntry) -> Any?,
    private val items: List<R89LogUtil.LogEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
