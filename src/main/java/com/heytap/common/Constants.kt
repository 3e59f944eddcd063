/*
 * Holds fixed text as byte arrays built one character at a time, exposed through the companion
 * object so callers read them as Constants.NAME.
 */
package com.heytap.common

class Constants {
    companion object {
        /**
         * Char.toByte() keeps the low 8 bits, so each ASCII letter becomes one byte and the case
         * chosen here is fixed at build time.
         */
        val OS_NAME = byteArrayOf(
            Character.toUpperCase('c').toByte(),
            'o'.toByte(),
            'l'.toByte(),
            'o'.toByte(),
            'r'.toByte(),
            Character.toUpperCase('o').toByte(),
            Character.toUpperCase('s').toByte()
        )

        /**
         * This array and the next hold the same letters in upper and lower case, so no case
         * conversion is needed at runtime.
         */
        val WHO_IS_YOUR_CAPITAL = byteArrayOf(
                'O'.toByte(),
                'P'.toByte(),
                'P'.toByte(),
                'O'.toByte()
        )

        val WHO_IS_YOUR_LOWER = byteArrayOf(
                'o'.toByte(),
                'p'.toByte(),
                'p'.toByte(),
                'o'.toByte()
        )

        /**
         * Each Unicode escape goes through Character.toLowerCase, so letters are stored as
         * lowercase bytes whatever case the escape names.
         */
        val PBRAND_MANUFACTUBER = byteArrayOf(
                Character.toLowerCase('\u006f').toByte(),
                Character.toLowerCase('\u006e').toByte(),
                Character.toLowerCase('\u0065').toByte(),
                Character.toLowerCase('\u0070').toByte(),
                Character.toLowerCase('\u006c').toByte(),
                Character.toLowerCase('\u0075').toByte(),
                Character.toLowerCase('\u0073').toByte()
        )
    }
}
