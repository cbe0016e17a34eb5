/*
 * Which of the two action buttons are enabled; both are off by default.
 */
package consent.portal.config

data class ActionButtonSettings(
    val action1Enabled: Boolean = false,
    val action2Enabled: Boolean = false
)
