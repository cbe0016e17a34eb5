package events

/** Events the consent tool records about itself. */
enum class CmpEvent { SDK_INIT_SUCCESS }
