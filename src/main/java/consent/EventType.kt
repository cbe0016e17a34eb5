/*
 * The two kinds of consent event: navigation and click.
 */
package consent

enum class EventType { NAVIGATION, CLICK }
