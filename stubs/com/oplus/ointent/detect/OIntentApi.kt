package com.oplus.ointent.detect

import android.content.Context
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.OIntent
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.token.regex.WebUrlDetector

/**
 * Stand-in for the intent-detection SDK's entry: init builds the detector chain (its own share-token rule,
 * then the app's WebUrlDetector); detect runs it over the text and returns the spans of the asked types.
 */
object OIntentApi {
    private const val TAG = "OIntentApi"
    private var chain: BaseDetectChain? = null
    private var counter = 0

    fun init(context: Context, isDebug: Boolean = false) {
        IntentLog.init(isDebug)
        chain = TokenDetector(context).apply { setNext(WebUrlDetector(context)) }
    }

    fun detect(context: Context, types: Array<IntentType>, key: String, text: String): List<OIntent>? {
        val head = chain ?: return null
        val input = IntentInput(text, "$key-${++counter}")
        input.options.disabled = IntentType.values().filter { it !in types }
        val output = IntentOutput()
        head.detectAll(input, output)
        IntentLog.d(TAG, "detect [$key] found ${output.intents.size}")
        return output.intents.filter { it.type in types }.map { OIntent(it) }
    }

    /** The SDK's share-token rule: a rule table of patterns, each naming its platform and supplier. */
    class TokenDetector(context: Context) : BaseDetectChain(context, "TokenDetector") {
        private val rules = listOf(
            Triple("[¥￥€\$]([A-Za-z0-9]{8,14})[¥￥€\$]", 11, "token"),
            Triple("https?://v\\.kuaishou\\.com/[A-Za-z0-9]+", 3, "short_video"),
            Triple("#([A-Za-z0-9]{6,12})#", 1, "share_code")
        )

        override fun detectAll(input: IntentInput, output: IntentOutput) {
            if (!checkSkip(input, output) && input.options.disabled?.contains(IntentType.TOKEN) != true) {
                updateThreadName()
                val regulars = rules.map { it.first }
                for ((regular, platform, supplier) in rules) {
                    val match = Regex(regular).find(input.inputText) ?: continue
                    output.addWithFilter(TextIntent(IntentType.TOKEN).apply {
                        startIndex = match.range.first
                        endIndex = match.range.last
                        // the token's whole share text goes to the app, which looks it up as a whole
                        this.text = input.inputText
                        platformType = platform
                        this.supplier = supplier
                        this.regular = regular
                        matchedList = regulars
                    }, true)
                    break
                }
                output.setDetectCode(name, 0)
            }
            super.detectAll(input, output)
        }
    }
}
