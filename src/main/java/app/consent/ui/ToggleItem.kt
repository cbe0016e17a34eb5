/*
 * Holds a toggle's name, id and default label, with value equality.
 */
package app.consent.ui

data class ToggleItem(val itemName: String, val itemId: Int, val defaultToggleLabel: String)
