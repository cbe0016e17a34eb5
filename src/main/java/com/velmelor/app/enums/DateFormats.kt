package com.velmelor.app.enums

/**
 * Patterns for parsing/formatting dates
 */

enum class DateFormats(val pattern: String) {

    /** Formats like "28 May 2022" */
    DATE_PATTERN_HOME(pattern = "dd MMMM yyyy"),

    /** Formats like "2023-04-02 10:05:11" */
    DATE_PATTERN_COMMENTS(pattern = "yyyy-MM-dd HH:mm:ss"),

    /** Formats like "2 Apr 2023 10:05" */
    DATE_PATTERN_COMMENTS_ABSOLUTE(pattern = "d MMM yyyy HH:mm"),

    /** Formats like "2023-02-06T20:19:11.000000+0000" */
    DATE_PATTERN1_ISO(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ"),

    /** Formats like "2023-02-06T20:19:11Z" */
    DATE_PATTERN2_ISO(pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"),

    /** Formats like "Jul 20, 2022 07:40:56" */
    DATE_PATTERN3_NON_ISO(pattern = "MMM d, yyyy HH:mm:ss")

}
