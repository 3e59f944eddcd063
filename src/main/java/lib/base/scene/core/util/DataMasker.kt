package lib.base.scene.core.util

/**
 * Masks a value for the logs: its first and last characters stay, the middle becomes stars.
 */
object DataMasker {
    @JvmStatic
    fun mask(value: String?): String {
        if (value == null) return "null"
        if (value.length <= 4) return "*".repeat(value.length)
        // "abcdefghij" has length 10, so keep is 2, giving "ab******ij". Length 5 keeps 1:
        // "a***e".
        val keep = value.length / 4
        return value.take(keep) + "*".repeat(value.length - 2 * keep) + value.takeLast(keep)
    }
}
