package app.text

/**
 * A count of 0 still prints, as "Name (0 items)"; only null drops the parentheses.
 */
object LabelFormatter {

    /**
     * Appends the count and the lowercased noun in parentheses, like "Name (3 items)". Returns the name alone when
     * there is no count.
     */
    fun formatWithCount(count: Int?, name: String, noun: String): String = if (count == null) name
    else "$name (${count} ${noun.lowercase()})"
}
