/*
 * Adapter for a list of year numbers in a selection popup, reusing the device-log row layout.
 * onBindViewHolder labels each row with the year and a year suffix, then styles the row at
 * position select as chosen. That row gets blue text, a tinted background and a visible check
 * icon, and every other row is reset to black on white without the icon.
 */
package com.torbenix.module_device.popup.selectthreeinonelog.year

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R

import pers.dpal.common.base.rv.BaseRVAdapter

class SelectThreeInOneYearAdapter : BaseRVAdapter<Int, RecyclerView.ViewHolder>() {

    /**
     * Chosen row position; -1 never equals a bound position, so nothing is highlighted at first.
     */
    var select = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.item_pop_select_device_log, parent, false)
        return SelectThreeInOneYearViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            // The year is printed as it is, with no padding.
            findViewById<TextView>(R.id.tv_name).text = "${item}年"
            // Both branches set text colour, background and icon visibility, so recycled rows show
            // the correct state.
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
     * Holds only the item view; child views are found again on every bind.
     */
    class SelectThreeInOneYearViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
