/*
 * Immutable set of screen texts: a title, three link labels, a back label and body paragraphs.
 * hashCode and toString replace the generated ones to place body right after title, while the
 * generated equals still compares all six fields, so equal values keep equal hashes.
 */
package app.consent.ui

data class ScreenTexts(
    val title: String,
    val deleteDataLinkText: String,
    val accessDataLinkText: String,
    val privacyPolicyLinkText: String,
    val backLabel: String,
    val body: List<String>
) {
    // Hashes the body right after the title, in the same order as toString
    override fun hashCode(): Int {
        // Folds each field in with the multiplier 31; Int overflow wraps around, so the result
        // stays a valid Int.
        var result = title.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + deleteDataLinkText.hashCode()
        result = 31 * result + accessDataLinkText.hashCode()
        result = 31 * result + privacyPolicyLinkText.hashCode()
        result = 31 * result + backLabel.hashCode()
        return result
    }

    override fun toString(): String {
        // The output starts with CCPAScreen rather than the class name, so that prefix is what
        // shows up in logs.
        return "CCPAScreen(" +
                "title=$title, " +
                "body=$body, " +
                "deleteDataLinkText=$deleteDataLinkText, " +
                "accessDataLinkText=$accessDataLinkText, " +
                "privacyPolicyLinkText=$privacyPolicyLinkText, " +
                "backLabel=$backLabel" +
                ")"
    }
}
