/*
 * Finds web addresses in the input text with a regular expression and reports each one to the
 * output as a WEB_URL TextIntent. detectAll and detectOnce both run process, then hand the same
 * input and output on to the base chain. process returns early when checkSkip says so or WEB_URL
 * is disabled. It skips any match whose preceding character passes isInvalid. setRegex replaces
 * the pattern used by later calls.
 */
package com.oplus.ointent.token.regex

import android.content.Context
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * @Description: 网址识别
 */
class WebUrlDetector(context: Context) : BaseDetectChain(context, TAG) {

    companion object {
        private const val TAG = "WebUrlDetector"

        // 增加s? 兼容Https以及Http;
        private const val WEB_URL =
            "((https?|ftp|rtspu?|news|file):(//|///|////))?([a-zA-Z0-9-]{1,30}\\.){1,4}" +
                    "(com|cn|top|net|wang|xin|shop|beer|art|luxe|ltd|co|cc|club|vip|fun|online" +
                    "|tech|store|red|pro|kim|ink|group|work|ren|link|" +
                    "biz|mobi|site|org|gov.cn|name|info|tv|chat|zone|company|live|wiki|edu|edu.cn|fit|中文网" +
                    "|me)(/[_a-zA-Z0-9-#.]+)*((/{1,2})|(\\?(\\w+=([_a-zA-Z0-9-.#%]+)?&?)+)*)"
    }

    private var webPattern: Pattern = Pattern.compile(WEB_URL)

    /**
     * 过滤无效字符
     */
    private fun isInvalid(c: Char): Boolean {
        // True for a letter, digit, '-', '/' or '_'. For example, in "foo_bar.com" the match
        // starts at "bar.com" because the pattern has no '_', so the preceding '_' makes process
        // skip it.
        return Character.isUpperCase(c) || Character.isLowerCase(c) || Character.isDigit(c)
                || c.toString().contains("(-|/|_)".toRegex())
    }

    private fun process(input: IntentInput, output: IntentOutput, detectAll: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        if (input.options.disabled?.contains(IntentType.WEB_URL) == true) {
            IntentLog.w(TAG, "process skip [${IntentType.WEB_URL}] for disable.")
            return
        }

        val inputText = input.inputText
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")

        val start = System.currentTimeMillis()

        val matcher: Matcher = webPattern.matcher(inputText)
        while (matcher.find()) {
            var matchContent = matcher.group()
            matchContent = matchContent.trim()
            val startIdx = matcher.start()
            val url = TextIntent(IntentType.WEB_URL)
            url.startIndex = startIdx
            // endIndex is inclusive and is set before the slashes are collapsed, so it still
            // points into inputText; a 7-character match at 5 gives endIndex 11.
            url.endIndex = startIdx + matchContent.length - 1
            // "////" must be collapsed first, because replacing "///" in "////" leaves "///".
            matchContent = matchContent.replace("////", "//")
            matchContent = matchContent.replace("///", "//")
            url.text = matchContent
            // 检查前一个字符
            if (startIdx > 0 && isInvalid(inputText[startIdx - 1])) {
                continue
            }
            output.addWithFilter(url, detectAll)
            // In detectOnce mode this stops after the first match passed to the output, so
            // setDetectCode and the cost record are skipped.
            if (!detectAll) {
                return
            }
        }
        val end = System.currentTimeMillis()
        output.setDetectCode(name, 0)
        output.addCostForDebug(IntentType.WEB_URL, end - start)
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] end. cost [${end - start}].")
    }

    override fun detectAll(input: IntentInput, output: IntentOutput) {
        process(input, output, true)
        super.detectAll(input, output)
    }

    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        process(input, output, false)
        super.detectOnce(input, output)
    }

    /**
     * Pattern.compile throws PatternSyntaxException on a malformed regex, leaving the old pattern
     * in place.
     */
    fun setRegex(regex: String) {
        webPattern = Pattern.compile(regex)
    }

}
