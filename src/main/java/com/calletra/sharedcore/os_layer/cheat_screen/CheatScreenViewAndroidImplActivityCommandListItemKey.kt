package com.calletra.sharedcore.os_layer.cheat_screen

// Maps an item index to the key computed for that item.
class CheatScreenViewAndroidImplActivityCommandListItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
