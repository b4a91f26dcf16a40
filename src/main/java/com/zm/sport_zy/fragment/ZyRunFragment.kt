/*
 * Shows a list of exercises, each run as a 60-second countdown, along with a row of check-in
 * cards, a finished/unfinished label and two flip cards. The exercise list is kept as a JSON array
 * in shared preferences under TEMP_DATA_KEY. It is rebuilt from five defaults whenever the first
 * item's "data" stamp differs from g.b.d(). The check-in count is a JSON object under
 * CHECK_IN_DATA_KEY. onFragmentFirstVisible binds the views, loads both stores and wires the
 * listeners. Tapping an idle item starts a Handler loop in which CountdownCallback ticks once per
 * second and pushes the updated list to the adapter until it reaches zero.
 */
package com.zm.sport_zy.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hm.xd.R
import com.mediamain.android.fh.g
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.common.util.ScreenUtils
import com.zm.common.util.StringUtils
import com.zm.common.util.ToastUtils
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.sport_zy.adapter.JbtSportAdapter
import com.zm.sport_zy.bean.JbtSportEntity
import com.zm.sport_zy.util.SpaceItemVerticalDecoration
import configs.getSp

class ZyRunFragment : BaseFragment() {
    companion object {
        const val TAG: String = "ZyRunFragment"

        /**
         * Each exercise counts down from this many seconds, so a run ends after this many
         * one-second ticks.
         */
        const val COUNTDOWN_SECONDS: Long = 60

        private const val TICK_INTERVAL_MS: Long = 1000
        /**
         * Handler message code for one countdown tick. Only messages with this code are handled,
         * and removeMessages uses it to cancel pending ticks.
         */
        private const val MSG_TICK: Int = 3

        fun createInstance(): ZyRunFragment {
            return ZyRunFragment()
        }

        /**
         * Preference key for the JSON array of exercises, with keys time, title, desc, type and
         * data, written by loadEntities and saveTypeAndTime.
         */
        const val TEMP_DATA_KEY = "SPORT_TEMP_DATE"

        /**
         * Preference key for a JSON object holding "data" and "dateSum", the running count of
         * check-ins.
         */
        const val CHECK_IN_DATA_KEY = "SPORT_DK_DATE"
    }


    private var rootView: View? = null

    private var recyclerView: RecyclerView? = null


    private var tvCheckIn: AppCompatTextView? = null

    private var llCheckIn: LinearLayout? = null

    private var llLeftVisible: LinearLayout? = null
    private var llLeftInvisible: LinearLayout? = null

    private var llRightVisible: LinearLayout? = null
    private var llRightInvisible: LinearLayout? = null

    private var tvFinish: AppCompatTextView? = null
    private var ivTask: AppCompatImageView? = null

    /**
     * Time in milliseconds of the last click isDoubleClick accepted; both flip-card pairs share
     * it.
     */
    private var lastClickTime = 0L

    /**
     * List handed to the adapter. loadEntities clears and refills it, and the countdown changes
     * its items in place.
     */
    private var entities: MutableList<JbtSportEntity>? = mutableListOf()

    private var selectedEntity: JbtSportEntity? = null
    /**
     * Index in entities of the exercise counting down; saveTypeAndTime also uses it as the index
     * into the stored JSON array.
     */
    private var position = 0

    val adapter = JbtSportAdapter()
    /**
     * Seconds left for the running exercise, reset to COUNTDOWN_SECONDS on each start.
     */
    private var countdown: Long = COUNTDOWN_SECONDS

    /**
     * When nothing is stored, writes five default items, each with type 0 and a "data" stamp of
     * g.b.d(). When the first stored item's stamp differs from g.b.d(), blanks the key and calls
     * itself once, which then takes the empty branch. Otherwise each stored object becomes a
     * JbtSportEntity, and a missing key makes org.json throw.
     */
    private fun loadEntities() {
        val jsonData = getSp(Kue.getKue()).getString(TEMP_DATA_KEY, "")
        entities?.clear()
        LogUtils.debug(TAG, "===${jsonData}")
        if (StringUtils.isEmpty(jsonData)) {
            // This local list shadows the field; it is serialized first and then copied into the
            // field.
            val entities = mutableListOf<JbtSportEntity>()
            entities.add(
                JbtSportEntity(
                    "开始",
                    "",
                    "动作一：拉伸颈部前侧肌肉先仰头，再缓慢向左右转动嘴巴死死闭好，舌头顶住上颚建议60S，2组",
                    0,
                    g.b.d()
                )
            )
            entities.add(
                JbtSportEntity(
                    "开始",
                    "",
                    "动作二：拉伸颈部两侧肌肉躯干挺直，一侧手臂抓住凳子让肩胛骨下沉，转头再看腋下，有拉伸感后同侧旋转建议60S，3组",
                    0,
                    g.b.d()
                )
            )
            entities.add(
                JbtSportEntity(
                    "开始",
                    "",
                    "动作三：推头眼睛目视前方一手去推头并保持颈部稳定建议60S,四组",
                    0,
                    g.b.d()
                )
            )
            entities.add(
                JbtSportEntity(
                    "开始",
                    "",
                    "动作四：“缩头乌龟”双手拿一个弹力带，调整到合适阻力这里注意，颈部是前后水平移动20个一组，三组",
                    0,
                    g.b.d()
                )
            )
            entities.add(
                JbtSportEntity(
                    "开始",
                    "",
                    "动作五：俯身抬头看趴在一个长凳上，让颈部以上悬空抬头向上以及侧后方去看20个一组，三组",
                    0,
                    g.b.d()
                )
            )
            val jsonStr: String = Gson().toJson(entities)
            this.entities?.addAll(entities)
            LogUtils.debug(TAG, "初始化数据===${jsonStr}")
            val edit = getSp(Kue.getKue()).edit()
            edit.putString(TEMP_DATA_KEY, jsonStr)
            edit.apply()
        } else {
            val jsonArray = org.json.JSONArray(jsonData)
            val sum = jsonArray.length()

            var date = ""
            // Only the first item's stamp is checked; an empty array skips the check and leaves
            // entities empty.
            if (sum > 0) {
                date = jsonArray.getJSONObject(0).getString("data")
                if (g.b.d() != date) {
                    val edit = getSp(Kue.getKue()).edit()
                    edit.putString(TEMP_DATA_KEY, "")
                    edit.apply()

                    LogUtils.debug(TAG, "当天第一次，清空数据")
                    loadEntities()
                    return
                }
            }

            for (i in 0..<jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val time = jsonObject.getString("time")
                val title = jsonObject.getString("title")
                val desc = jsonObject.getString("desc")
                val type = jsonObject.getInt("type")
                val date = jsonObject.getString("data")
                val entity = JbtSportEntity(time, title, desc, type, date)
                entities?.add(entity)
            }
        }
    }

    /**
     * Rewrites "type" and "time" of the stored item at position and leaves the other items
     * unchanged. Does nothing when the key is empty; a position past the array's end makes
     * getJSONObject throw.
     */
    private fun saveTypeAndTime(type: Int) {
        val jsonData = getSp(Kue.getKue()).getString(TEMP_DATA_KEY, "")
        if (!StringUtils.isEmpty(jsonData)) {
            val timeByMinStep = SportStepJsonUtils.getTimeByMinStep(countdown)
            val jsonArray = org.json.JSONArray(jsonData)
            jsonArray.getJSONObject(position).put("type", type).put("time", timeByMinStep)

            val edit = getSp(Kue.getKue()).edit()
            edit.putString(TEMP_DATA_KEY, jsonArray.toString())
            edit.apply()
        }
    }

    /**
     * Counts one check-in per distinct g.b.d() value. Example: stored dateSum 3 with a different
     * "data" becomes 4 and four cards light up; with an equal value a toast shows and the cards
     * are redrawn with 3. With nothing stored, the count starts at 1.
     */
    private fun checkIn() {
        var sum = 1
        val jsonData = getSp(Kue.getKue()).getString(CHECK_IN_DATA_KEY, "")
        if (!StringUtils.isEmpty(jsonData)) {
            val jsonObject = org.json.JSONObject(jsonData)
            sum = jsonObject.getInt("dateSum")
            val date = jsonObject.getString("data")

            if (g.b.d() != date) {
                sum++
                jsonObject.put("dateSum", sum)
                jsonObject.put("data", g.b.d())

                val edit = getSp(Kue.getKue()).edit()
                edit.putString(CHECK_IN_DATA_KEY, jsonObject.toString())
                edit.apply()
            }else{
                ToastUtils.toast("今日已打卡")
            }
        } else {
            val jsonObject = org.json.JSONObject()
            jsonObject.put("data", g.b.d())
            jsonObject.put("dateSum", sum)

            val edit = getSp(Kue.getKue()).edit()
            edit.putString(CHECK_IN_DATA_KEY, jsonObject.toString())
            edit.apply()
        }
        restoreCheckInCards(sum)
    }

    /**
     * Redraws the cards from the stored count, or from 0 when nothing is stored, which highlights
     * nothing.
     */
    private fun loadCheckInCards() {
        val jsonData = getSp(Kue.getKue()).getString(CHECK_IN_DATA_KEY, "")
        val sum = if (!StringUtils.isEmpty(jsonData)) {
            org.json.JSONObject(jsonData).getInt("dateSum")
        } else {
            0
        }
        restoreCheckInCards(sum)
    }

    /**
     * Highlights the first count children of llCheckIn, capped at childCount; count 10 with 7
     * children marks 7. Index 0 gets the left shape, index 6 the right shape, and all others the
     * center shape. Cards beyond count are never reset, so a call can only add highlights.
     */
    private fun restoreCheckInCards(count: Int) {
        llCheckIn?.apply {
            val sumContent = childCount

            var sum = count
            if (sumContent < count) sum = sumContent
            for (i in 0..<sum) {
                val childAt: View? = getChildAt(i)
                if (i == 0) {
                    childAt?.setBackgroundResource(R.drawable.shape_dk_left_select)
                } else if (i == 6) {
                    childAt?.setBackgroundResource(R.drawable.shape_dk_right_select)
                } else {
                    childAt?.setBackgroundResource(R.drawable.shape_dk_center_select)
                }
            }
        }
    }

    private fun refreshFinishStatus() {
        // The key belongs to YjFragment; its value holds "data" and "dateSum".
        val jsonData = getSp(Kue.getKue()).getString(YjFragment.SPORT_SUM_KEY, "")
        if (!StringUtils.isEmpty(jsonData)) {
            val jsonObject = org.json.JSONObject(jsonData)
            val date = jsonObject.getString("data")
            val dateSum = jsonObject.getInt("dateSum")

            // A different stored date resets dateSum to step 1 and shows the unfinished state. On
            // the same date, the finished state needs dateSum ≥ 9. Otherwise the text is left as
            // it was. Nothing changes when the key is empty.
            if (g.b.d() != date) {
                jsonObject.put("dateSum", 1)
                jsonObject.put("data", g.b.d())

                val edit = getSp(Kue.getKue()).edit()
                edit.putString(YjFragment.SPORT_SUM_KEY, jsonObject.toString())
                edit.apply()

                tvFinish?.text = "今日未完成"
                tvFinish?.setTextColor(Color.parseColor("#FF1F1F"))
            } else if (dateSum >= 9) {
                tvFinish?.text = "今日已完成"
                tvFinish?.setTextColor(Color.parseColor("#01C0CB"))
            }
        }
    }

    /**
     * Re-runs the finish check on every back-stack change, so the label updates after returning
     * from a pushed route.
     */
    override fun onBackStackChanged() {
        super.onBackStackChanged()
        refreshFinishStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.hw_run_fragment, container, false)
        return rootView
    }

    /**
     * Flips the left pair for type 0, or the right pair for any other type: the side showing
     * rotates out, then the other rotates in. Clicks that isDoubleClick rejects are ignored, which
     * keeps a second flip from starting mid-animation.
     */
    private fun animateFlip(type: Int) {
        if (isDoubleClick()) {
            return
        }

        var outView: View? = null
        var inView: View? = null

        // The "visible" view counts as hidden only when it is GONE; in any other state it is
        // treated as the side showing.
        if (type == 0) {
            if (llLeftVisible?.visibility == View.GONE) {
                outView = llLeftInvisible
                inView = llLeftVisible
            } else {
                outView = llLeftVisible
                inView = llLeftInvisible
            }
        } else {
            if (llRightVisible?.visibility == View.GONE) {
                outView = llRightInvisible
                inView = llRightVisible
            } else {
                outView = llRightVisible
                inView = llRightInvisible
            }
        }

        // At 90 degrees the view is edge-on after 500 ms of speeding up. The incoming view starts
        // at -90 so it appears from the opposite edge.
        val outAnimator =
            ObjectAnimator.ofFloat(outView, "rotationY", 0f, 90f)
        outAnimator.setDuration(500)
        outAnimator.interpolator = AccelerateInterpolator()


        val inAnimator = ObjectAnimator.ofFloat(
            inView,
            "rotationY",
            -90f,
            0f
        )
        inAnimator.setDuration(500)
        inAnimator.interpolator = DecelerateInterpolator()

        outAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // The swap happens at the edge-on point: the outgoing view is hidden before the
                // incoming one starts its own 500 ms turn.
                outView?.visibility = View.GONE
                // 第一个动画完成后，开始第二个动画
                inAnimator.start()
                // 设置控件b可见
                inView?.visibility = View.VISIBLE
            }
        })

        // 启动第一个动画
        outAnimator.start()
    }

    /**
     * Handles one second per MSG_TICK. It lowers countdown and rewrites the item's time text. It
     * then either schedules the next tick with type 2 or, at zero, sets type 0, clears the running
     * flag, stores the item and stops. Starting from 60, the 60th tick reaches 0. The adapter gets
     * the whole list after each tick.
     */
    inner class CountdownCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == MSG_TICK) {
                countdown--
                adapter.setRunning(true)
                entities!![position].time = SportStepJsonUtils.getTimeByMinStep(countdown)
                if (countdown <= 0) {
                    adapter.setRunning(false)
                    entities!![position].type = 0
                    saveTypeAndTime(0)
                    LogUtils.debug(TAG, "倒计时完成")
                    handler.removeMessages(MSG_TICK)
                } else {
                    entities!![position].type = 2
                    handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS)
                    LogUtils.debug(TAG, "倒计时===$countdown")
                }
                adapter.setData(entities)
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the fragment, so ticks run
     * on that thread.
     */
    private var handler: Handler = Handler(
        CountdownCallback()
    )


    /**
     * Returns true, without touching lastClickTime, when the last accepted click was 1 to 999 ms
     * ago. Otherwise it records the current time and returns false. Example: after a click
     * accepted at 1000, a click at 1500 gives 500 and true. A click at 2100 gives 1100 and false,
     * and 2100 becomes the new reference. An interval of 0 or less also counts as a fresh click.
     */
    fun isDoubleClick(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        val timeInterval = currentTimeMillis - lastClickTime
        if (1L > timeInterval || 999 < timeInterval) {
            lastClickTime = currentTimeMillis
            return false
        } else {
            return true
        }
    }

    /**
     * Dropping pending ticks here stops CountdownCallback from touching entities and the adapter
     * once the view is gone.
     */
    override fun onDestroyView() {
        handler.removeMessages(MSG_TICK)
        super.onDestroyView()
    }

    /**
     * Relies on rootView from onCreateView. Every lookup is null-safe, so a missing view only
     * skips its own setup. Exercises load before the adapter gets the list.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        recyclerView = rootView?.findViewById(R.id.rv_sport)

        tvCheckIn = rootView?.findViewById(R.id.tv_dk)
        llCheckIn = rootView?.findViewById(R.id.ll_dk)

        llLeftVisible = rootView?.findViewById(R.id.ll_left_visibility)
        llLeftInvisible = rootView?.findViewById(R.id.ll_left_invisibility)


        llRightVisible = rootView?.findViewById(R.id.ll_right_visibility)
        llRightInvisible = rootView?.findViewById(R.id.ll_right_invisibility)

        ivTask = rootView?.findViewById(R.id.iv_task)
        tvFinish = rootView?.findViewById(R.id.tv_finish)


        //初始化数据
        loadEntities()
        adapter.setData(entities)
        recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView?.addItemDecoration(
            SpaceItemVerticalDecoration(ScreenUtils.dpToPx(10f).toInt(), true)
        )

        // A tap starts a countdown only when nothing is running and the tapped item's type is 0;
        // while a countdown runs, a tap only shows a toast.
        adapter.setOnItemClickListener { position, data ->
            if (adapter.isRunning()) {
                ToastUtils.toast("其他任务进行中，请先完成任务")
            } else {
                if (data.type == 0) {
                    this.position = position
                    adapter.setRunning(true)
                    entities!![position].type = 2

                    adapter.setData(entities)
                    countdown = COUNTDOWN_SECONDS
                    entities!![this.position].time = SportStepJsonUtils.getTimeByMinStep(countdown)
                    selectedEntity = data
                    // The stored item gets type 0 and the full 60-second time, while the in-memory
                    // item shows type 2.
                    saveTypeAndTime(0)

                    // Clearing queued ticks first keeps a single tick chain running.
                    handler.removeMessages(MSG_TICK)
                    handler.sendEmptyMessageDelayed(
                        MSG_TICK,
                        TICK_INTERVAL_MS
                    )
                }
            }
        }
        recyclerView?.adapter = adapter

        loadCheckInCards()
        refreshFinishStatus()

        // The hidden left card starts at -90 degrees, the same angle the incoming animation starts
        // from.
        llLeftInvisible?.setRotationY(-90f)


        tvCheckIn?.setOnClickListener {
            checkIn()
        }
        llLeftVisible?.setOnClickListener {
            animateFlip(0)
        }

        llLeftInvisible?.setOnClickListener {
            animateFlip(0)
        }
        llRightVisible?.setOnClickListener {
            animateFlip(1)
        }
        llRightInvisible?.setOnClickListener {
            animateFlip(1)
        }
        ivTask?.setOnClickListener {

            router.push("/hw/yj")
        }

        tvFinish?.setOnClickListener {
            router.push("/hw/yj")
        }
    }
}
