/*
 * Formats seconds as minutes:seconds; 75 gives "01:15", 3600 gives "60:00".
 */
package com.zm.module.walk.core

import java.util.Locale

object SportStepJsonUtils {
    /** Minutes and seconds, "mm:ss". */
    fun getTimeByMinStep(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
