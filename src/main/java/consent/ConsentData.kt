package consent

/** The consent strings an update event reports. */
data class ConsentData(val tcString: String, val uspString: String)
