/*
 * Null and zero-length strings count as empty; spaces count as text.
 */
package com.zm.common.util

object StringUtils {
    fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()
}
