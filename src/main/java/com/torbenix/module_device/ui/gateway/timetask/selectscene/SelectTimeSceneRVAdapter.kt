/*
 * Binds wrapped scenes to rows that show an icon, a name, a check mark and badge icons. The owning
 * screen stores the single checked position in select and redraws the list itself. Each row works
 * out its icon resource from the scene's image name. Its badges are chosen from sceneType and
 * first.
 */
package com.torbenix.module_device.ui.gateway.timetask.selectscene

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_scene.db.entity.Scene

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class SelectTimeSceneRVAdapter : BaseRVAdapter<CheckWrapped<Scene>, RecyclerView.ViewHolder>() {

    /**
     * Adapter position of the checked row, or -1 when none is checked. Only this row's check mark
     * is shown as selected.
     */
    var select = -1

    class SelectSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            mLayoutInflater.inflate(R.layout.item_select_scene_rv, parent, false)
        return SelectSceneViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Looks up the drawable by name. For example, an imgUrl of "x" resolves to the drawable
        // named icon_x in this context's resources.
        val imgRes = ResUtil.getResourceID(context, "drawable", "icon_" + item.o.imgUrl)
        ImageLoader.loadImage(
            imgRes,
            holder.itemView.findViewById<ImageView>(R.id.iv_scene)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = item.o.name
        holder.itemView.findViewById<ImageView>(R.id.iv_check).isSelected =
            select == position
        // There are four cases: sceneType 1 with first "01" shows only iv_zu_or_you. sceneType 1
        // alone shows only iv_scene_zu, and first "01" alone shows only iv_excellent. Each branch
        // sets all three views, because a recycled holder keeps the visibility from its last
        // binding.
        if (item.o.sceneType==1&&item.o.first.equals("01")){
            holder.itemView.findViewById<ImageView>(R.id.iv_scene_zu).visibility =View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility =View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility =View.VISIBLE
        }else if (item.o.sceneType==1){
            holder.itemView.findViewById<ImageView>(R.id.iv_scene_zu).visibility =View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility =View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility =View.GONE

        }else if (item.o.first.equals("01")){
            holder.itemView.findViewById<ImageView>(R.id.iv_scene_zu).visibility =View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility =View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility =View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.iv_scene_zu).visibility =View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility =View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility =View.GONE
        }
    }
}
