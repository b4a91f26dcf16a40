/*
 * Converts dp to pixels by system density: 10 dp at 2.0 gives 20.
 */
package com.zm.common.util

import android.content.res.Resources

object ScreenUtils {
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
