/*
 * Guides the user through nine numbered exercises, each with an image, a title, instructions and
 * its own countdown. The step lives in currentStep: loadProgress restores it from a JSON record in
 * shared preferences, showStep draws it, and resetTimer copies that step's length from durations
 * into remainingSeconds. Start posts a delayed MSG_TICK to handler, and CountdownCallback
 * decrements the seconds and reposts itself each second until zero. Pause and reset remove the
 * pending tick. Advancing with the finish button writes the new step back through saveProgress, so
 * a later visit resumes there.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.hm.xd.R
import com.mediamain.android.fh.g
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.common.util.StringUtils
import configs.getSp
import org.json.JSONObject

@Route(path = "/hw/yj")
class YjFragment : BaseFragment() {

    /**
     * 1-based step number, kept between 1 and 9 by the click handlers; the back button drops it to
     * 0 just before leaving the screen.
     */
    private var currentStep = 1

    /**
     * Seconds left for the current step; resetTimer refills it from durations and each tick takes
     * one away.
     */
    private var remainingSeconds: Long = 30

    /**
     * Built without a Looper, so it posts to the looper of the thread that creates the fragment,
     * and every tick runs on that thread.
     */
    private var handler: Handler = Handler(CountdownCallback())
    companion object {
        const val SPORT_SUM_KEY = "sport_sum_num"

        private const val DELAY_MS = 1000L
        // Message id of a countdown tick; removeMessages with this id cancels any tick still
        // pending.
        private const val MSG_TICK = 3
    }

    /**
     * Length in seconds of each step, indexed by currentStep - 1; step 8 gets 150, shown as
     * 00:02:30.
     */
    private var durations: List<Long> = listOf(30, 25, 35, 60, 60, 50, 60, 150, 15)


    private var rootView: View? = null
    private var backLayout: LinearLayout? = null
    private var titleView: AppCompatTextView? = null
    private var contentView: AppCompatTextView? = null
    private var contentImage: AppCompatImageView? = null
    private var finishButton: AppCompatTextView? = null
    private var startButton: AppCompatImageView? = null
    private var refreshButton: AppCompatImageView? = null
    private var pauseButton: AppCompatImageView? = null
    private var timeView: AppCompatTextView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.hw_yj_fragment, container, false)
        return rootView
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        //初始化
        backLayout = rootView?.findViewById(R.id.ll_back)
        titleView = rootView?.findViewById(com.zm.sport_zy.R.id.tv_title)
        contentView = rootView?.findViewById(com.zm.sport_zy.R.id.tv_content)
        contentImage = rootView?.findViewById(R.id.iv_content)
        finishButton = rootView?.findViewById(R.id.tv_finish)
        startButton = rootView?.findViewById(R.id.iv_start)
        pauseButton = rootView?.findViewById(R.id.iv_pause)
        refreshButton = rootView?.findViewById(R.id.iv_refresh)
        timeView = rootView?.findViewById(R.id.tv_time)

        // Must run before the timer is set, because it replaces currentStep with the saved step;
        // the next line then picks that step's duration.
        loadProgress()

        // Step 1 or lower uses index 0; a saved step 3 gives durations[2] = 35, shown as 00:00:35.
        remainingSeconds = durations[if (currentStep - 1 <= 0) 0 else currentStep - 1]
        timeView?.text = formatTime(remainingSeconds)

        backLayout?.setOnClickListener {
            // Going back is not saved; only the finish button writes progress, so the stored step
            // can be ahead of the one shown.
            currentStep -= 1
            if (currentStep <= 0) {
                // Leaves the screen when the user steps back past step 1.
                router.back()
            } else {
                showStep()
                resetTimer()
            }
        }

        //已完成，下一步
        finishButton?.setOnClickListener {

            // On the last step, finishing closes the screen without writing progress.
            if (currentStep >= 9) {
                router.back()
            } else {
                currentStep++
                if (currentStep >= 9) {
                    currentStep = 9
                }
                // The advanced step is saved as dateSum, in a new record if none exists.
                saveProgress()
                showStep()
                resetTimer()
            }
        }
        // 刷新处理点击事件
        refreshButton?.setOnClickListener {
            resetTimer()
        }
        //开始处理点击事件
        startButton?.setOnClickListener {
            startButton?.visibility = View.GONE
            pauseButton?.visibility = View.VISIBLE
            // Clearing any pending tick first stops repeated taps from queuing two ticks, which
            // would make the clock run twice as fast.
            handler.removeMessages(MSG_TICK)
            handler.sendEmptyMessageDelayed(MSG_TICK,DELAY_MS)
        }

        // 暂停处理点击事件
        pauseButton?.setOnClickListener {
            startButton?.visibility = View.VISIBLE
            pauseButton?.visibility = View.GONE
            // Cancelling the tick freezes remainingSeconds, so start resumes from there rather
            // than from the full duration.
            handler.removeMessages(MSG_TICK)
        }
    }

    private fun loadProgress() {
        // The empty default means no record yet; currentStep then keeps its value, 1 on a first
        // open.
        val sportSumStr = getSp(Kue.kue).getString(SPORT_SUM_KEY, "")
        if (!StringUtils.isEmpty(sportSumStr)) {
            val sportSumIns = JSONObject(sportSumStr)
            // The record must hold an integer dateSum, or getInt throws a JSONException.
            currentStep = sportSumIns.getInt("dateSum")
        }
        LogUtils.debug("测试", "===" + sportSumStr + "==" + currentStep)
        // Draws the restored step, so the views must already be found by then.
        showStep()
    }

    private fun resetTimer() {
        // Also stops a running countdown and shows the start button again, so a reset clock always
        // waits for start.
        handler.removeMessages(MSG_TICK)
        startButton?.visibility = View.VISIBLE
        pauseButton?.visibility = View.GONE
        remainingSeconds = durations[if (currentStep - 1 <= 0) 0 else currentStep - 1]
        timeView?.text = formatTime(remainingSeconds)
    }

    private fun saveProgress() {
        val sportSumStr = getSp(Kue.kue).getString(SPORT_SUM_KEY, "")
        if (!StringUtils.isEmpty(sportSumStr)) {
            // Updating the parsed object keeps any other keys in the record; only dateSum and data
            // are overwritten.
            val sportSumIns = JSONObject(sportSumStr)
            sportSumIns.put("dateSum", currentStep)
            sportSumIns.put("data", g.b.d())
            val edit = getSp(Kue.kue).edit()
            edit.putString(SPORT_SUM_KEY, sportSumIns.toString())
            // apply updates the in-memory preferences at once and writes to disk later;
            // loadProgress reads that in-memory value on the next visit.
            edit.apply()
        } else {
            val objInstance = JSONObject()
            objInstance.put("data", g.b.d())
            objInstance.put("dateSum", currentStep)
            val edit = getSp(Kue.kue).edit()
            edit.putString(SPORT_SUM_KEY, objInstance.toString())
            edit.apply()
        }
    }


    private fun showStep() {
        // A value outside 1 to 9 matches no branch and leaves the views as they were.
        when (currentStep) {
            1 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_one)
                contentView?.text = """
            眼睛平视前方，缓慢且平稳地向后移动你的头，直到不能移动为止，保持3秒，10次为一组，共做二组。注意再移动过程中下巴保持在水平面上移动。
        """.trimIndent()
                titleView?.text = "Step1：颈部回缩运动"
            }

            2 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_two)
                contentView?.text = """
            保持颈部回缩的姿势，抬头并尽量把头后仰，像仰望星空，然后进行小幅度的左右旋转，做5-6个来回即可回到原始位置。
        """.trimIndent()
                titleView?.text = "Step2、颈部伸展运动"
            }

            3 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_three)
                contentView?.text = """
            端坐位，左手抓住椅边或坐在大腿下方固定左侧肩膀稳住躯干，将右手绕过头顶放在左侧颞部，右手稍微用力使头往右边侧弯牵伸，保持5至10秒，放松后缓慢回到起始位，左右交替进行各10次/组。
        """.trimIndent()
                titleView?.text = "Step3、颈部侧弯运动"
            }

            4 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_four)
                contentView?.text = """
            手指放在肩峰位置，以肩为轴心，旋转手臂做圆周运动，绕肩划圈，幅度尽可能大，15个为一组，前后交替，前后各一组。
        """.trimIndent()
                titleView?.text = "Step4、绕肩运动"
            }

            5 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_five)
                contentView?.text = """
            把左腿放于右腿膝盖上方，适当前倾躯体，注意不要弯腰，直到臀部有紧绷牵伸感即可，保持5-10s为一个动作，10个动作为1组，左右交替各1组。
        """.trimIndent()
                titleView?.text = "Step5、梨状肌拉伸运动"
            }

            6 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_six)
                contentView?.text = """
            双脚打开与肩同宽，双手抵在腰骶部两侧，身体向外倾斜，五个动作为一组，一共做两组。
        """.trimIndent()
                titleView?.text = "Step6、躯干后伸运动"
            }

            7 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_seven)
                contentView?.text = """
            保持颈部回缩的姿势，抬头并尽量把头后仰，像仰望星空，然后进行小幅度的左右旋转，做5-6个来回即可回到原始位置。
        """.trimIndent()
                titleView?.text = "Step7、躯干旋转运动"
            }

            8 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_eight)
                contentView?.text = """
            站在一堵墙或者门框旁边，把前臂抵在墙或门框上，两腿前后弓步站立，然后将前臂用适当的力往前推但不移动前臂，保持动作15秒，10个为一组,左右个一组。
        """.trimIndent()
                titleView?.text = "Step8、胸大肌拉伸运动"
            }

            9 -> {
                contentImage?.setBackgroundResource(R.mipmap.xd_sport_nine)
                contentView?.text = """
            双手抵在与胸膛等高的墙上，双脚打开与肩同宽，下压胸部，注意背部不要弯曲，保持动作15秒，做一组。
        """.trimIndent()
                titleView?.text = "Step9、胸背拉伸运动"
            }
        }
    }

    //用来格式化时间
    fun formatTime(time: Long): String {
        // Hours are dropped: only the part under one hour is shown, behind a fixed "00:" prefix.
        val remainder = time % 3600
        val minute = remainder / 60
        val second = remainder % 60
        // Each part is padded to two digits; 150 seconds gives minute 2, second 30 and the string
        // 00:02:30.
        return ("00:" + (if (minute >= 10) "$minute" else "0$minute") + ":" + if (second >= 10) {
            "$second"
        } else {
            "0$second"
        })
    }

    override fun onDestroyView() {
        // Cancels the pending tick so none fires after the view is torn down.
        handler.removeMessages(MSG_TICK)
        super.onDestroyView()
    }

    /**
     * Inner class, so it can change the fragment's countdown fields and repost through handler.
     */
    inner class CountdownCallback : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_TICK -> {
                    // Decrements before it displays; from 30 the first tick shows 00:00:29.
                    remainingSeconds--
                    timeView?.text = formatTime(remainingSeconds)
                    if (remainingSeconds <= 0) {
                        // Reaching zero does not advance the step; the same step's duration is
                        // reloaded and the clock waits for start.
                        resetTimer()
                    }else{
                        handler.sendEmptyMessageDelayed(MSG_TICK, DELAY_MS)
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false
        }
    }
}
