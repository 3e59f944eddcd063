/*
 * Collects named Long timings and renders them as pipe-joined key:value pairs, e.g. "a:1|b:2".
 */
package com.oplus.textintent.common.bean

import androidx.annotation.Keep

@Keep
data class TimingData(
    val timings: MutableMap<String, Long> = mutableMapOf()
) {
    val commitInfo: String get() = timings.entries.joinToString("|") { "${it.key}:${it.value}" }
}
