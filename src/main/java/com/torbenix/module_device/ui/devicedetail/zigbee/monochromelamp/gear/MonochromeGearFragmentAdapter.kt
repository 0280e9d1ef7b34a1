/*
 * Lists gear entries, with each row's label taken from textName. The row at selectPosition is
 * coloured with the highlight colour and every other row with the muted colour. Clicks are
 * forwarded to the registered listener with the holder and its bound position. The adapter never
 * changes selectPosition itself, so the caller must update it and rebind the rows.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp.gear

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.GearClass
import pers.dpal.common.base.rv.BaseRVAdapter

class MonochromeGearFragmentAdapter :
  BaseRVAdapter<GearClass, RecyclerView.ViewHolder>() {

  private var onItemClickListener: OnItemClickListener? = null

  /**
   * Index of the highlighted row, starting at the first row. A change shows only after the
   * affected rows are rebound.
   */
  var selectPosition = 0


  fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
    this.onItemClickListener = onItemClickListener
  }

  override fun getItemCount(): Int {
    return super.getItemCount()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.fragment_scene_item, parent, false)
    return MonochromeGearViewModel(view)
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    // A full bind happens only when there are no payloads. A payload-only update leaves the row's
    // text and colours as they were.
    if (payloads.isEmpty()) {
      onBindViewHolder(holder, position)
    }

  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)= with(holder) {
    Log.d("onBindViewHolder: ","我来了"+position)
    val item = getItem(position)
    //处理数据
    val tvGear = itemView.findViewById<TextView>(R.id.tv_gear_value)
    tvGear.text = item.textName


    // Both branches set colours because holders are recycled. Without the else branch, a reused
    // view would keep the highlight.
    if (selectPosition == position) {
      selectRvStyle(holder)
    } else {
      clearRvStyle(holder)
    }
    //处理点击事件
    this.itemView.setOnClickListener {
      // The position captured at bind time is passed, so it can be stale if items move without a
      // rebind.
      onItemClickListener?.onItemClick(holder, position)
    }
  }

  private fun clearRvStyle(holder: RecyclerView.ViewHolder) {
    holder.itemView.findViewById<TextView>(R.id.tv_gear_value)
      .setTextColor(Color.parseColor("#B9CDE4"))
    holder.itemView.findViewById<TextView>(R.id.tv_gear_text)
      .setTextColor(Color.parseColor("#B9CDE4"))
  }

  private fun selectRvStyle(holder: RecyclerView.ViewHolder) {
    holder.itemView.findViewById<TextView>(R.id.tv_gear_value)
      .setTextColor(Color.parseColor("#2D58C9"))
    holder.itemView.findViewById<TextView>(R.id.tv_gear_text)
      .setTextColor(Color.parseColor("#2D58C9"))
  }

  interface OnItemClickListener {
    fun onItemClick(parent: RecyclerView.ViewHolder, position: Int)
  }

  class MonochromeGearViewModel(itemView: View) : RecyclerView.ViewHolder(itemView) {

  }
}
