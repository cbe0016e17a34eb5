/*
 * Immutable record of five values, with generated content-based equality, hashing and copy.
 */
package app.consent.ui

data class Disclosure(
  val identifier: String,
  val type: String,
  val maxAgeSeconds: Int,
  val domain: String,
  val purposes: List<String>
)
