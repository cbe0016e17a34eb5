/*
 * Holds sixteen nullable Int colour values for dividers, tabs, the search bar, toggles, the
 * background, text and buttons. As a data class it gets generated equals, hashCode and copy over
 * all sixteen fields. Only toString is overridden, to print every field under the ChoiceStyleSheet
 * label.
 */
package app.consent.ui

data class ThemeConfig(
    val dividerColor: Int?,
    val tabBackgroundColor: Int?,
    val searchBarBackgroundColor: Int?,
    val searchBarForegroundColor: Int?,
    val toggleActiveColor: Int?,
    val toggleInactiveColor: Int?,
    val globalBackgroundColor: Int?,
    val titleTextColor: Int?,
    val bodyTextColor: Int?,
    val tabTextColor: Int?,
    val menuTextColor: Int?,
    val linkTextColor: Int?,
    val buttonTextColor: Int?,
    val buttonDisabledTextColor: Int?,
    val buttonBackgroundColor: Int?,
    val buttonDisabledBackgroundColor: Int?,
) {
    /**
     * Lists all sixteen fields in declaration order; an unset colour prints as the text null, as
     * in dividerColor=null.
     */
    override fun toString(): String {
        return "ChoiceStyleSheet(" +
                "dividerColor=$dividerColor, " +
                "tabBackgroundColor=$tabBackgroundColor, " +
                "searchBarBackgroundColor=$searchBarBackgroundColor, " +
                "searchBarForegroundColor=$searchBarForegroundColor, " +
                "toggleActiveColor=$toggleActiveColor, " +
                "toggleInactiveColor=$toggleInactiveColor, " +
                "globalBackgroundColor=$globalBackgroundColor, " +
                "titleTextColor=$titleTextColor, " +
                "bodyTextColor=$bodyTextColor, " +
                "tabTextColor=$tabTextColor, " +
                "menuTextColor=$menuTextColor, " +
                "linkTextColor=$linkTextColor, " +
                "buttonTextColor=$buttonTextColor, " +
                "buttonDisabledTextColor=$buttonDisabledTextColor, " +
                "buttonBackgroundColor=$buttonBackgroundColor, " +
                "buttonDisabledBackgroundColor=$buttonDisabledBackgroundColor" +
                ")"
    }
}
