/*
 * Formats a byte as two lowercase hex digits; -1 gives ff.
 */
package app.text

class HexByteFormatter : (Byte) -> String {
    override fun invoke(byte: Byte): String = "%02x".format(byte)

    companion object {
        val instance = HexByteFormatter()
    }
}
