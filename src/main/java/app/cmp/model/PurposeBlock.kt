package app.cmp.model

enum class PurposeType { REQUIRE_CONSENT, REQUIRE_LI }

/** A purpose under a publisher restriction; key() names it in the vendor filter. */
data class PurposeBlock(val id: Int, val type: PurposeType) {
    fun key(): String = "${type.name}_$id"
}
