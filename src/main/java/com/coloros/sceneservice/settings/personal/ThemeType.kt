package com.coloros.sceneservice.settings.personal

/**
 * How a transparent host draws behind its panel: normal, or "auto" (the theme overlay dims what
 * lies behind).
 */
object ThemeType {
    /**
     * The themeType value that selects the dimming overlay.
     */
    const val auto = 1

    /** The type a host uses when its intent names none (0: normal). */
    var themeType = 0
}
