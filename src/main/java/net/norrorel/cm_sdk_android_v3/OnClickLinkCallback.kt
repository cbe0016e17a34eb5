package net.norrorel.cm_sdk_android_v3

/**
 * Gets the links clicked in the consent layer; returns true when it opened the link itself.
 */
fun interface OnClickLinkCallback {
    fun onClickLink(url: String): Boolean
}
