package com.zm.sport_zy.fragment

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.hm.xd.MainActivity
import com.mediamain.android.fh.g
import com.zm.common.Kue
import configs.getSp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app from its launcher activity and drives its main looper, for the screens' tests. */
object Screens {
    val today: String get() = g.b.d()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(20) }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : View> MainActivity.find(id: Int): T = findViewById<T>(id)!!

    fun top(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    /** Stores a dateSum record, as the app keeps check-ins and guide progress. */
    fun store(key: String, date: String, dateSum: Int) =
        getSp(Kue.getKue()).edit().putString(key, """{"data":"$date","dateSum":$dateSum}""").commit()

    fun stored(key: String): String? = getSp(Kue.getKue()).getString(key, "")
}
