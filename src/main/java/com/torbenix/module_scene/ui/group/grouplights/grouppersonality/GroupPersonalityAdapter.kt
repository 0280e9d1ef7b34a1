/*
 * Shows group quick-relation entries as colored cards, followed by an add button, in a
 * RecyclerView. getItemViewType marks the last position as the add slot, onCreateViewHolder
 * inflates the layout for that type, and onBindViewHolder fills in only the entry cards. The entry
 * whose position equals defItem, set through setDefSelect, shows an icon on a white card. Every
 * other entry shows its name on a card tinted by its colorTemperature level, which is turned into
 * Kelvin and then into RGB.
 */
package com.torbenix.module_scene.ui.group.grouplights.grouppersonality

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.custom.convertKelvinToRgb
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean

import pers.dpal.common.base.rv.BaseRVAdapter

class GroupPersonalityAdapter : BaseRVAdapter<GroupQuickRelationBean, RecyclerView.ViewHolder>() {

    class GroupPersonalityViewModel(itemView: View) : RecyclerView.ViewHolder(itemView)

    class CommonSceneAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * View type ids returned by getItemViewType and checked again in onCreateViewHolder.
     */
    private var TYPE_COMMON_SCENE = 0
    private val TYPE_ADD = 1

    /**
     * -1 matches no position, so no card is drawn as selected until setDefSelect is called.
     */
    private var defItem = -1//是否默认选择灯光

    override fun getItemViewType(position: Int): Int {
        // The final position is always the add button, whatever data sits there. With a single
        // item, that item is shown as the add button.
        return if (position == itemCount - 1) TYPE_ADD else TYPE_COMMON_SCENE//最后增加添加按钮
    }

    fun setDefSelect(position: Int) {
        this.defItem = position
        // The whole list is rebound because both the old and the new selected cards must change. A
        // position outside the list leaves no card selected.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ADD) {
            //常用情景 添加按钮
            val view = LayoutInflater
                .from(context)
                .inflate(R.layout.icon_group_add, parent, false)
            CommonSceneAddViewHolder(view)
        } else {//常用情景
            val view = LayoutInflater
                .from(context)
                .inflate(R.layout.fragment_group_personality_item, parent, false)
            GroupPersonalityViewModel(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add button holder gets no binding and keeps its layout as inflated.
        if (holder is GroupPersonalityViewModel) {
            // A null item leaves the card as it was last bound.
            getItem(position)?.let {
                // Each branch sets both the icon and the text visibility, because a recycled card
                // may come from the other state.
                if (defItem == position) {
                    holder.itemView.findViewById<ImageView>(R.id.tv_img).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_text).visibility = View.GONE
                    holder.itemView.findViewById<CardView>(R.id.card_item)
                        .setCardBackgroundColor(Color.parseColor("#ffffff"))
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.tv_img).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_text).text = it.name
                    //色温: 2700K 起, 每级 30K
                    val tmp =
                        convertKelvinToRgb(it.colorTemperature * 30 + 2700)//高位 red,中位 green,低位 blue
                    holder.itemView.findViewById<CardView>(R.id.card_item)
                        .setCardBackgroundColor(
                            Color.argb(
                                255,
                                tmp.first.toInt(),//高位 red
                                tmp.second.toInt(),//中位 green
                                tmp.third.toInt()//低位 blue
                            )
                        )
                }
            }
        }
    }

    /**
     * Both attach and detach overrides only call the superclass.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
