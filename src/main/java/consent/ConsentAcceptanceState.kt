/*
 * The three outcomes of a consent decision: all accepted, part accepted, or rejected.
 */
package consent

enum class ConsentAcceptanceState { ACCEPT_ALL, ACCEPT_PARTIAL, REJECT }
