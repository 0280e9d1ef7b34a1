/*
 * Binds scenes to list rows showing position, icon, name and one of three badges. Taps on each
 * row's execute, set and delete buttons go through one callback with an option index.
 * showLoadingAnimation spins a row's execute button for a time scaled by the number of entries in
 * the scene's executeDeviceState JSON, then shows a toast at the top of the screen.
 */
package com.torbenix.module_scene.ui.scenelist

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class SceneListRVAdapter :
    BaseRVAdapter<Scene, SceneListRVAdapter.SceneListViewHolder>() {

    var onItemOptionsClickListener: ((Scene, Int, SceneListViewHolder) -> Unit)? = null
        @JvmName("assignOnItemOptionsClickListener") set
    fun setOnItemOptionsClickListener(listener: (Scene, Int, SceneListViewHolder) -> Unit) { onItemOptionsClickListener = listener }
    /**
     * TYPE_MAX and TYPE_MIN are entry-count bounds: at or above TYPE_MAX the spin is capped at
     * 3000 ms, and at or below TYPE_MIN it is fixed at 1000 ms.
     */
    private var TYPE_MAX = 10
    private var TYPE_MIN = 4
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneListViewHolder {
        return SceneListViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_smart_scene_list,
                parent,
                false
            )
        )
    }

    inner class SceneListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are set once per holder and read adapterPosition at click time, so a recycled
         * holder reports the item it currently shows.
         */
        init {
            itemView.findViewById<ImageView>(R.id.iv_execute).setOnClickListener {
                onItemOptionsClickListener?.invoke(getItem(adapterPosition), 0, this)
            }
            itemView.findViewById<ImageView>(R.id.iv_set).setOnClickListener {
                onItemOptionsClickListener?.invoke(getItem(adapterPosition), 1, this)
            }
            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                onItemOptionsClickListener?.invoke(getItem(adapterPosition), 2, this)
            }

        }
    }

    override fun onBindViewHolder(holder: SceneListViewHolder, position: Int) {
        val data = getItem(position)

        // Rows are numbered from 1.
        holder.itemView.findViewById<TextView>(R.id.tv_position).text = "${position + 1}"
        // Icons follow the same "icon_" plus imgUrl naming as the scene header.
        val iconId = ResUtil.getResourceID(
            context,
            "drawable",
            "icon_${data.imgUrl}"
        )

        ImageLoader.loadImage(
            iconId,
            holder.itemView.findViewById(R.id.iv_scene)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = data.name
        // Badge choice: sceneType 1 with first "01" shows iv_zu_or_you, sceneType 1 alone shows
        // iv_combined, first "01" alone shows iv_excellent, otherwise none. Every branch sets all
        // three badges because holders are reused.
        if(data.sceneType==1 && data.first=="01"){
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.VISIBLE
        }else if(data.sceneType==1){
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
        }else if(data.first=="01"){
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
        }
    }

    fun showLoadingAnimation(holder : RecyclerView.ViewHolder){
        if(holder is SceneListViewHolder) {
            // 动画时长随执行设备数量变化
            val rotate = RotateAnimation(0f, 540f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
                interpolator = LinearInterpolator()
                // executeDeviceState holds a JSON array that is parsed after removing backslashes.
                // When it is null, an empty string is parsed instead, which gives no entries.
                val list = getItem(holder.position).executeDeviceState?.replace("\\", "") ?: ""
                val type = object : TypeToken<List<Any>>() {}.type
                val executeList = Gson().fromJson<List<Any>>(list, type) ?: emptyList()
                // For 5 to 9 entries the time grows by 300 ms per entry, e.g. 7 entries give 2100
                // ms.
                if (executeList.size >= TYPE_MAX) {
                    duration = 3000.toLong()
                } else if (executeList.size <= TYPE_MIN) {
                    duration = 1000.toLong()
                } else {
                    duration = (executeList.size * 300).toLong()
                }
                setAnimationListener(object : Animation.AnimationListener {
                    // The toast appears only after the spin ends, so its timing follows the
                    // duration chosen above.
                    override fun onAnimationEnd(animation: Animation?) {
                        if (holder is SceneListViewHolder) {
                            // 弹框提示执行成功
                            val toast = Toast.makeText(holder.itemView.context,"执行成功",Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.TOP,0,250)
                            toast.show()
                        }
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }
                })
            }
            // Only the execute button spins; the rest of the row stays still.
            holder.itemView.findViewById<ImageView>(R.id.iv_execute).startAnimation(rotate)
        }

    }
}
