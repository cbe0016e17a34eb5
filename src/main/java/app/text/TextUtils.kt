/*
 * Adds two String extensions that reuse this package's shared formatter instances.
 */
package app.text

import java.security.MessageDigest

/**
 * Splitting on single spaces keeps runs of spaces, because empty pieces pass through unchanged;
 * "hELLO wORLD" gives "Hello World".
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ", transform = CapitalizeFirstLetter.instance)

/**
 * Hashes the UTF-8 bytes; the 16 digest bytes become 32 lowercase hex characters.
 */
fun String.md5Hex(): String =
    MessageDigest
        .getInstance("MD5")
        .digest(toByteArray())
        .joinToString(separator = "", transform = HexByteFormatter.instance)
