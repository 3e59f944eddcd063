package com.oplus.textintent.command

import android.content.Context

/**
 * Takes the token out of a share text of platform 11: the characters between two currency marks.
 */
object AliTokenHandler {
    /**
     * Matches 8 to 14 letters or digits between two marks. The marks need not match, e.g.
     * "¥abc12345€".
     */
    private val TOKEN = Regex("[¥￥€\$][A-Za-z0-9]{8,14}[¥￥€\$]")

    fun getAliToken(context: Context, text: String?): String? = text?.let { TOKEN.find(it)?.value }
}
