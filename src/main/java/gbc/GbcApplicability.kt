package gbc

/** Whether the portal configuration applies Google basic consent. */
object GbcApplicability {
    var applicable: Boolean = false
}
