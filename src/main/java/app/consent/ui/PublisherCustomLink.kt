package app.consent.ui

/**
 * A custom clickable link shown in the premium UI consent screen.
 */
data class PublisherCustomLink(
    val label: String,
    val link: String,
)
