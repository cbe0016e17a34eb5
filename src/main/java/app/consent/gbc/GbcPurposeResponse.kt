package app.consent.gbc

/** The Google basic consent texts. */
data class GbcPurposeResponse(val content: GbcContent = GbcContent())

data class GbcContent(val description: String = "")
