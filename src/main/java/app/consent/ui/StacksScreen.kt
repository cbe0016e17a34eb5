package app.consent.ui

/**
 * UI labels for the stacks/purposes selection screen.
 */
data class StacksScreen(
    val title: String,
    val legalDescriptionTextLabel: String,
    val agreeToAllButton: String,
    val searchBarHint: String,
    val closeLabel: String,
    val backLabel: String,
)
