/*
 * Shows short toasts through Kue's context, which App.onCreate sets first.
 */
package com.zm.common.util

import android.widget.Toast
import com.zm.common.Kue

object ToastUtils {
    fun toast(msg: String) {
        Toast.makeText(Kue.getKue(), msg, Toast.LENGTH_SHORT).show()
    }
}
