package consent.regulation

/** Ids of the US-regulation purposes: opt-outs, the sensitive-data section and the child-data consent. */
object PurposeDetail {
    val purposeIds = intArrayOf(1, 2, 3)
    val sensitiveIds = intArrayOf(4)
    val childSensitiveIds = intArrayOf(5)
}
