/*
 * Renders a list of MsgBean items as time-stamped message rows, using one of two row layouts for
 * the whole list. The layout is fixed by the msgType given at construction rather than chosen per
 * item, so onCreateViewHolder ignores viewType and every holder the adapter makes has the same
 * class. onBindViewHolder then checks the holder's class to decide which view ids to fill, so each
 * branch must stay in step with the layout inflated for that class. Both branches format
 * createTime the same way and copy content unchanged.
 */
package com.torbenix.module_user.ui.message.msgdetail

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_user.R
import com.torbenix.module_user.entity.MsgBean

import java.text.SimpleDateFormat
import java.util.Date

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.DisplayUtil

/**
 * msgType is a var, but holders that already exist keep their layout, so changing it affects only
 * holders created afterwards.
 */
class MessageDetailRVAdapter(var msgType: Int) :BaseRVAdapter<MsgBean, RecyclerView.ViewHolder>() {

    class MessageDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class MessageSystemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)



    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Message type 8 is shown with the system message layout
        return if (msgType==8) {
            MessageSystemViewHolder(
                mLayoutInflater.inflate(
                    R.layout.item_msg_system_detail_rv, parent, false
                )
            )
        }else {
            MessageDetailViewHolder(
                mLayoutInflater.inflate(
                    R.layout.item_msg_detail_rv, parent, false
                )
            )
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageDetailViewHolder){
            val data = getItem(position)
            // A message from today shows only its time after the prefix: one at 09:05:03 reads 今天,
            // then two spaces, then 09:05:03. Any other day gets the full year, month and day
            // pattern before the time.
            if (DisplayUtil.isToday(data.createTime)){
              holder.itemView.findViewById<TextView>(R.id.tv_msg_time).text = "今天"+SimpleDateFormat("  HH:mm:ss").format(Date(data.createTime))
                }else{
                val createTime = SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss").format(Date(data.createTime))
               holder.itemView.findViewById<TextView>(R.id.tv_msg_time).text = createTime
            }
            holder.itemView.findViewById<TextView>(R.id.tv_msg_content).text = data.content

        }
        if (holder is MessageSystemViewHolder){
            val data = getItem(position)
            if (DisplayUtil.isToday(data.createTime)){
                holder.itemView.findViewById<TextView>(R.id.tv_msg_system_time).text = "今天"+SimpleDateFormat("  HH:mm:ss").format(Date(data.createTime))
            }else{
                val createTime = SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss").format(Date(data.createTime))
                holder.itemView.findViewById<TextView>(R.id.tv_msg_system_time).text = createTime
            }
            holder.itemView.findViewById<TextView>(R.id.tv_msg_system_content).text = data.content
        }
    }

}
