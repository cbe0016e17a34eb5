package app.consent.ui

/**
 * A stack's id, label and state.
 * Not a data class: the constructor takes the label first, while equality,
 * hashing and the string form put the id first.
 */
class StackInfo(
    val label: String,
    val id: Int,
    val state: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StackInfo) return false
        return id == other.id && label == other.label && state == other.state
    }

    /**
     * Hashes the same three fields that equals compares, so equal stacks always get equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + label.hashCode()
        return result * 31 + state.hashCode()
    }

    /**
     * Prints the id before the label, unlike the constructor order.
     */
    override fun toString(): String = "StackInfo(id=$id, label=$label, state=$state)"
}
