/*
 * Defines the callback that receives a result code with optional display data.
 */
package com.oplus.textintent.detect.callback

import com.oplus.textintent.common.bean.DisplayData

interface OnTextEvent {
    fun textIntent(code:Int, data: DisplayData?)
}
