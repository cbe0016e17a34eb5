package app.debug

/** Debug switches of the consent screens; off in the app. */
object DebugFlags {
    var enabled = false
}
