package configs

import android.content.Context
import android.content.SharedPreferences

/** The app's settings. */
fun getSp(context: Context): SharedPreferences =
    context.getSharedPreferences("configs", Context.MODE_PRIVATE)
