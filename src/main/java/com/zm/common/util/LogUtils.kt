/*
 * Writes debug-level messages to logcat through android.util.Log.
 */
package com.zm.common.util

import android.util.Log

object LogUtils {
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
