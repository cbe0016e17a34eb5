package com.velmelor.app.enums

/**
 * Represents theme modes available
 */

enum class Theme(val themeModeName: String) {

    LIGHT("Light"), DARK("Dark"),

    /** Follows system theme */
    SYSTEM("System")

}
