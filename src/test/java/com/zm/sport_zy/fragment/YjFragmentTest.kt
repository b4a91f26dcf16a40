/*
 * Drives the step guide, YjFragment, through the real app. Each test launches the list screen,
 * taps its task image, then reads and taps views on the guide while advancing the main looper. The
 * dateSum record under SPORT_SUM_KEY chooses the opening step, but only when it is dated today.
 * The tests check each step's title, countdown text and visible button, saving on finish, and
 * leaving the guide.
 */
package com.zm.sport_zy.fragment

import android.view.View
import android.widget.TextView
import com.hm.xd.MainActivity
import com.hm.xd.R
import com.zm.sport_zy.fragment.Screens.find
import com.zm.sport_zy.fragment.Screens.idle
import com.zm.sport_zy.fragment.Screens.launch
import com.zm.sport_zy.fragment.Screens.store
import com.zm.sport_zy.fragment.Screens.stored
import com.zm.sport_zy.fragment.Screens.today
import com.zm.sport_zy.fragment.Screens.top
import com.zm.sport_zy.fragment.YjFragment.Companion.SPORT_SUM_KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YjFragmentTest {
    /** Opens the step guide from the list screen, as its task image does. */
    private fun openGuide(): MainActivity = launch().also {
        it.find<View>(R.id.iv_task).performClick()
        idle(20)
    }

    /**
     * Looked up on every call because finishing or going back can change the top fragment; the
     * cast fails once the list is on top.
     */
    private fun guide(activity: MainActivity): View = (top(activity) as YjFragment).requireView()

    private fun text(activity: MainActivity, id: Int): String = guide(activity).findViewById<TextView>(id)!!.text.toString()

    private fun tap(activity: MainActivity, id: Int) {
        guide(activity).findViewById<View>(id)!!.performClick()
        // Twenty milliseconds lets posted transactions and redraws run before the next read.
        idle(20)
    }

    @Test
    fun theGuideShowsTheFirstStepWhenNothingIsSaved() {
        val activity = openGuide()
        assertEquals("Step1：颈部回缩运动", text(activity, com.zm.sport_zy.R.id.tv_title))
        assertTrue(text(activity, com.zm.sport_zy.R.id.tv_content).startsWith("眼睛平视前方"))
        assertEquals("00:00:30", text(activity, R.id.tv_time))
        val image = guide(activity).findViewById<View>(R.id.iv_content)!!.background
        assertEquals(R.mipmap.xd_sport_one, shadowOf(image).createdFromResId)
    }

    @Test
    fun theGuideOpensAtTheSavedStepAndOnALaterDayAtTheFirst() {
        // A record of step 8 dated today opens step 8; the same record with a past date opens step
        // 1, so progress lasts one day.
        store(SPORT_SUM_KEY, today, 8)
        val activity = openGuide()
        assertEquals("Step8、胸大肌拉伸运动", text(activity, com.zm.sport_zy.R.id.tv_title))
        assertEquals("00:02:30", text(activity, R.id.tv_time))

        store(SPORT_SUM_KEY, "2000-01-01", 8)
        assertEquals("Step1：颈部回缩运动", text(openGuide(), com.zm.sport_zy.R.id.tv_title))
    }

    @Test
    fun startCountsDownPauseStopsAndRefreshRestoresTheLength() {
        val activity = openGuide()
        tap(activity, R.id.iv_start)
        assertEquals(View.VISIBLE, guide(activity).findViewById<View>(R.id.iv_pause)!!.visibility)
        // Each redraw moves Robolectric's clock on a little, so each wait is half a second longer.
        idle(3500)
        assertEquals("00:00:27", text(activity, R.id.tv_time))
        // Pausing freezes the text at 27 seconds through three more seconds; refresh puts back the
        // step's full 30 at once.
        tap(activity, R.id.iv_pause)
        idle(3000)
        assertEquals("00:00:27", text(activity, R.id.tv_time))
        tap(activity, R.id.iv_refresh)
        assertEquals("00:00:30", text(activity, R.id.tv_time))
    }

    @Test
    fun aCountdownAtZeroRestoresTheLengthAndStops() {
        // Step 9 lasts 15 seconds. After 15.5 seconds of looper time it has reached zero, shows
        // its full length and the start button again, and three more seconds change nothing.
        store(SPORT_SUM_KEY, today, 9)
        val activity = openGuide()
        tap(activity, R.id.iv_start)
        idle(15_500)
        assertEquals("00:00:15", text(activity, R.id.tv_time))
        assertEquals(View.VISIBLE, guide(activity).findViewById<View>(R.id.iv_start)!!.visibility)
        idle(3000)
        assertEquals("00:00:15", text(activity, R.id.tv_time))
    }

    @Test
    fun finishingGoesToTheNextStepAndSavesIt() {
        // Finishing from step 3 shows step 4 with its minute and writes today's record with
        // dateSum 4.
        store(SPORT_SUM_KEY, today, 3)
        val activity = openGuide()
        tap(activity, R.id.tv_finish)
        assertEquals("Step4、绕肩运动", text(activity, com.zm.sport_zy.R.id.tv_title))
        assertEquals("00:01:00", text(activity, R.id.tv_time))
        assertEquals("""{"data":"$today","dateSum":4}""", stored(SPORT_SUM_KEY))
    }

    @Test
    fun finishingTheLastStepLeavesTheGuideAndTheListShowsItDone() {
        store(SPORT_SUM_KEY, today, 8)
        val activity = openGuide()
        // From step 8 the first finish reaches step 9, the last; the second closes the guide, and
        // the list then shows the done status.
        tap(activity, R.id.tv_finish)
        tap(activity, R.id.tv_finish)
        assertTrue(top(activity) is ZyRunFragment)
        assertEquals("今日已完成", activity.find<TextView>(R.id.tv_finish).text)
    }

    @Test
    fun backGoesToThePreviousStepAndFromTheFirstLeavesTheGuide() {
        store(SPORT_SUM_KEY, today, 2)
        val activity = openGuide()
        tap(activity, R.id.iv_start)
        // Back from step 2 during a countdown shows step 1 at full length with the start button;
        // back again from step 1 pops the guide, leaving only the list.
        tap(activity, R.id.ll_back)
        assertEquals("Step1：颈部回缩运动", text(activity, com.zm.sport_zy.R.id.tv_title))
        assertEquals("00:00:30", text(activity, R.id.tv_time))
        assertEquals(View.VISIBLE, guide(activity).findViewById<View>(R.id.iv_start)!!.visibility)
        tap(activity, R.id.ll_back)
        assertTrue(top(activity) is ZyRunFragment)
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }
}
