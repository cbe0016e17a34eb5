package consent

/** Recorded (identifier, value) pairs sent in one post. */
class EventBatch(val events: List<Pair<String, String>>)
