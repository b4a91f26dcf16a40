package com.zm.sport_zy.bean

/** An exercise row: `time` is its button text, `type` 0 when idle and 2 while counting down. */
class JbtSportEntity(
    var time: String,
    val title: String,
    val desc: String,
    var type: Int,
    val data: String
)
