/*
 * Binds exercise rows to a RecyclerView, showing each entity's description and its time as a
 * button. setData replaces the whole list and redraws every row. A tap on a row's button goes to
 * the handler with the row's current position and entity. The running flag is only stored and
 * returned here, and binding never reads it, so callers keep it and the rows in step.
 */
package com.zm.sport_zy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hm.xd.R
import com.zm.sport_zy.bean.JbtSportEntity

class JbtSportAdapter : RecyclerView.Adapter<JbtSportAdapter.Holder>() {
    private var list: List<JbtSportEntity> = emptyList()
    private var onClick: ((Int, JbtSportEntity) -> Unit)? = null
    private var running = false

    /** Shows the list. */
    fun setData(list: List<JbtSportEntity>?) {
        // A null list shows no rows instead of failing.
        this.list = list ?: emptyList()
        notifyDataSetChanged()
    }

    /** Sets the handler of a row's button. */
    fun setOnItemClickListener(onClick: (position: Int, entity: JbtSportEntity) -> Unit) {
        this.onClick = onClick
    }

    /** Sets whether a countdown runs. */
    fun setRunning(running: Boolean) {
        this.running = running
    }

    /** Whether a countdown runs. */
    fun isRunning(): Boolean = running

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.hw_sport_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entity = list[position]
        holder.desc.text = entity.desc
        holder.time.text = entity.time
        holder.time.setOnClickListener {
            // Read at tap time, not captured at bind time, so a row that moved reports its current
            // place and a removed one reports nothing.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onClick?.invoke(at, list[at])
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val desc: TextView = view.findViewById(R.id.tv_desc)!!
        val time: TextView = view.findViewById(R.id.tv_time)!!
    }
}
