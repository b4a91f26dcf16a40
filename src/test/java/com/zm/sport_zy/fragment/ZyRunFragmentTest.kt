/*
 * Checks the list screen, ZyRunFragment, by launching the app and reading its views and stored
 * settings. Three records drive it. TEMP_DATA_KEY holds the exercise rows as a JSON array whose
 * rows carry a date. CHECK_IN_DATA_KEY holds the check-in count. YjFragment's SPORT_SUM_KEY holds
 * guide progress, which sets the status text. The tests cover seeding and renewal by date, one
 * countdown at a time, the seven check-in cells, the flipping cards, and opening the guide over
 * the list.
 */
package com.zm.sport_zy.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hm.xd.MainActivity
import com.hm.xd.R
import com.zm.sport_zy.fragment.Screens.find
import com.zm.sport_zy.fragment.Screens.idle
import com.zm.sport_zy.fragment.Screens.launch
import com.zm.sport_zy.fragment.Screens.store
import com.zm.sport_zy.fragment.Screens.stored
import com.zm.sport_zy.fragment.Screens.today
import com.zm.sport_zy.fragment.Screens.top
import com.zm.sport_zy.fragment.ZyRunFragment.Companion.CHECK_IN_DATA_KEY
import com.zm.sport_zy.fragment.ZyRunFragment.Companion.TEMP_DATA_KEY
import com.zm.common.Kue
import configs.getSp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ZyRunFragmentTest {
    /**
     * findViewHolderForAdapterPosition finds only laid-out rows, so the row must be on screen.
     */
    private fun rowButton(activity: MainActivity, position: Int): TextView =
        activity.find<RecyclerView>(R.id.rv_sport).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<TextView>(R.id.tv_time)!!

    /** The drawable ids of the check-in cells, 0 for a cell not checked in. */
    private fun cells(activity: MainActivity): List<Int> = activity.find<LinearLayout>(R.id.ll_dk).let { row ->
        (0 until row.childCount).map { shadowOf(row.getChildAt(it).background).createdFromResId }
    }

    @Test
    fun startShowsTheListWithFiveExercisesSeededForToday() {
        val activity = launch()
        assertTrue(top(activity) is ZyRunFragment)
        assertEquals(5, activity.find<RecyclerView>(R.id.rv_sport).adapter!!.itemCount)
        assertEquals("开始", rowButton(activity, 0).text)
        val stored = JSONArray(stored(TEMP_DATA_KEY))
        assertEquals(5, stored.length())
        // Every seeded row carries today's date; index 4 is the last of five.
        assertEquals(today, stored.getJSONObject(4).getString("data"))
        assertEquals("今日未完成", activity.find<TextView>(R.id.tv_finish).text)
    }

    @Test
    fun aStoredListIsShownAsStoredTodayAndRenewedOnALaterDay() {
        // One row in the stored format, with the date filled in later, so the same row is stored
        // first as today and then as a past day.
        val row = """{"time":"00:30","title":"","desc":"stored","type":0,"data":"%s"}"""
        getSp(Kue.getKue()).edit().putString(TEMP_DATA_KEY, "[${row.format(today)}]").commit()
        val activity = launch()
        assertEquals("00:30", rowButton(activity, 0).text)
        assertEquals(1, activity.find<RecyclerView>(R.id.rv_sport).adapter!!.itemCount)

        getSp(Kue.getKue()).edit().putString(TEMP_DATA_KEY, "[${row.format("2000-01-01")}]").commit()
        val later = launch()
        // A list dated before today is dropped for the five seeded rows, restamped with today's
        // date.
        assertEquals(5, later.find<RecyclerView>(R.id.rv_sport).adapter!!.itemCount)
        assertEquals(today, JSONArray(stored(TEMP_DATA_KEY)).getJSONObject(0).getString("data"))
    }

    @Test
    fun aCountdownRunsInItsRowBlocksTheOthersAndEndsIdle() {
        val activity = launch()
        // Tapping row 1 starts its one-minute countdown, and the stored row takes the same time
        // text at once.
        rowButton(activity, 1).performClick()
        idle(20)
        assertEquals("01:00", rowButton(activity, 1).text)
        assertEquals("01:00", JSONArray(stored(TEMP_DATA_KEY)).getJSONObject(1).getString("time"))
        idle(1000)
        assertEquals("00:59", rowButton(activity, 1).text)

        // While row 1 counts down, another row's tap only shows a toast and keeps that row's text.
        rowButton(activity, 0).performClick()
        assertEquals("其他任务进行中，请先完成任务", ShadowToast.getTextOfLatestToast())
        assertEquals("开始", rowButton(activity, 0).text)

        // After the remaining 59 seconds the row reads 00:00 and is stored idle with type 0, so
        // another row can start.
        idle(59_000)
        assertEquals("00:00", rowButton(activity, 1).text)
        val saved = JSONArray(stored(TEMP_DATA_KEY)).getJSONObject(1)
        assertEquals(0, saved.getInt("type"))
        assertEquals("00:00", saved.getString("time"))
        rowButton(activity, 0).performClick()
        idle(20)
        assertEquals("01:00", rowButton(activity, 0).text)
    }

    @Test
    fun checkInCountsOnceADayAndPaintsThatManyCells() {
        val activity = launch()
        // A fresh start has seven unpainted cells.
        assertEquals(List(7) { 0 }, cells(activity))
        activity.find<View>(R.id.tv_dk).performClick()
        assertEquals(R.drawable.shape_dk_left_select, cells(activity)[0])
        assertEquals(0, cells(activity)[1])

        // A second check-in the same day only toasts, and the stored count stays 1.
        activity.find<View>(R.id.tv_dk).performClick()
        assertEquals("今日已打卡", ShadowToast.getTextOfLatestToast())
        assertEquals(1, JSONObject(stored(CHECK_IN_DATA_KEY)).getInt("dateSum"))
    }

    @Test
    fun checkInOnALaterDayAddsOneAndOpeningPaintsTheStoredCount() {
        // Six past check-ins paint the first six cells on opening. Checking in today fills the
        // seventh with the right-end shape and stores count 7 dated today.
        store(CHECK_IN_DATA_KEY, "2000-01-01", 6)
        val activity = launch()
        assertEquals(R.drawable.shape_dk_center_select, cells(activity)[5])
        assertEquals(0, cells(activity)[6])
        activity.find<View>(R.id.tv_dk).performClick()
        assertEquals(R.drawable.shape_dk_right_select, cells(activity)[6])
        assertEquals("""{"data":"$today","dateSum":7}""", stored(CHECK_IN_DATA_KEY))
    }

    @Test
    fun aCardFlipsToItsOtherFaceAndASecondTapWithinASecondIsIgnored() {
        val activity = launch()
        val front = activity.find<View>(R.id.ll_right_visibility)
        val back = activity.find<View>(R.id.ll_right_invisibility)
        // The app times taps by the wall clock, the animations by the looper's.
        front.performClick()
        idle(1100)
        assertEquals(View.GONE, front.visibility)
        assertEquals(View.VISIBLE, back.visibility)
        // Five milliseconds after the first tap falls inside the one-second window, so this tap is
        // ignored.
        Thread.sleep(5)
        back.performClick()
        idle(1100)
        assertEquals(View.VISIBLE, back.visibility)

        // One more second clears the window, so this tap flips the card back.
        Thread.sleep(1000)
        back.performClick()
        idle(1100)
        assertEquals(View.VISIBLE, front.visibility)
        assertEquals(View.GONE, back.visibility)
    }

    @Test
    fun statusIsResetOnANewDayAndFinishedAfterNineSteps() {
        // A nine-step record from a past day is reset on opening to today with dateSum 1, showing
        // unfinished; nine steps dated today show finished.
        store(YjFragment.SPORT_SUM_KEY, "2000-01-01", 9)
        assertEquals("今日未完成", launch().find<TextView>(R.id.tv_finish).text)
        assertEquals("""{"data":"$today","dateSum":1}""", stored(YjFragment.SPORT_SUM_KEY))

        store(YjFragment.SPORT_SUM_KEY, today, 9)
        assertEquals("今日已完成", launch().find<TextView>(R.id.tv_finish).text)
    }

    @Test
    fun theTaskImageAndTheStatusOpenTheStepGuideOverTheList() {
        val activity = launch()
        activity.find<View>(R.id.iv_task).performClick()
        idle(20)
        assertTrue(top(activity) is YjFragment)
        // The guide is added over the list, not in place of it, so both fragments exist.
        assertEquals(2, activity.supportFragmentManager.fragments.size)

        // Popping immediately brings the list back, so the status text can be tapped in the same
        // test.
        activity.supportFragmentManager.popBackStackImmediate()
        activity.find<View>(R.id.tv_finish).performClick()
        idle(20)
        assertTrue(top(activity) is YjFragment)
    }
}
