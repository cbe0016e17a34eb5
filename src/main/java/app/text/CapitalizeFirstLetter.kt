package app.text

import java.util.Locale

/**
 * Lowercases the whole string, then converts its first character to titlecase if it is a lowercase letter.
 */
class CapitalizeFirstLetter : (String) -> String {
    /**
     * Lowercasing first makes "hELLO" come out as "Hello".
     */
    override fun invoke(str: String): String =
        str.lowercase().let { firstLowercase ->
            if (firstLowercase.isEmpty()) firstLowercase
            else buildString {
                // The empty check above keeps index 0 in range.
                append(
                    firstLowercase[0]
                        .let {
                            // titlecase returns a String, which can be longer than one character.
                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                        }
                )
                append(firstLowercase.substring(1))
            }
        }

    companion object {
        val instance = CapitalizeFirstLetter()
    }
}
