/*
 * Adapter for a list of month numbers in a selection popup, reusing the device-log row layout.
 * onBindViewHolder shows each month as a two-digit label with a month suffix and draws the row at
 * position select as chosen. It uses blue text, a tinted background and a visible check icon for
 * that row. Assigning select does not redraw anything by itself, so the caller must notify the
 * adapter afterwards.
 */
package com.torbenix.module_device.popup.selectthreeinonelog.month

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import java.text.DecimalFormat

import pers.dpal.common.base.rv.BaseRVAdapter

class SelectThreeInOneMonthAdapter : BaseRVAdapter<Int, RecyclerView.ViewHolder>() {

    /**
     * Position of the chosen row; -1 matches no position, so no row is highlighted until it is
     * set.
     */
    var select = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.item_pop_select_device_log, parent, false)
        return SelectThreeInOneMonthViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Months below 10 are zero-padded, so 3 becomes "03", while 12 stays "12".
        val text = if (item < 10){
            val f = DecimalFormat("00")
            f.format(item)
        }else{
            item.toString()
        }
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = "${text}月"
            // All three visual properties are set in both branches, because a recycled row could
            // otherwise keep the selected look.
            if (select == position){
                findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#2D77FB"))
                findViewById<ConstraintLayout>(R.id.ll_bg).setBackgroundColor(Color.parseColor("#2E2D77FB"))
                findViewById<ImageView>(R.id.img_select).visibility = View.VISIBLE
            } else{
                findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#000000"))
                findViewById<ConstraintLayout>(R.id.ll_bg).setBackgroundColor(Color.parseColor("#FFFFFF"))
                findViewById<ImageView>(R.id.img_select).visibility = View.GONE
            }
        }
    }

    /**
     * Plain holder with no cached views; onBindViewHolder looks child views up with findViewById
     * on every bind.
     */
    class SelectThreeInOneMonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
