/*
 * Declares a parser that turns a JSON string into some result object.
 */
package choice.portal

interface ConfigParser {
    fun parse(jsonString: String): Any
}
