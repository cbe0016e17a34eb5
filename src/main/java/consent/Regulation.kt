/*
 * Regulations an event is tagged with; the name goes into the JSON.
 */
package consent

enum class Regulation { GDPR, MSPA }
