/*
 * Binds automation rows and animates a row's run icon. Each row shows its 1-based position and
 * name, shows the combined badge only when automateType is not 0, and always hides two other
 * badges. The three icons of a row all report to one listener with an option code (0 run, 1 edit,
 * 2 delete) and the row's holder. That holder can be passed back to showLoadingAnimation, which
 * spins the run icon for a time set by the size of the row's executeDeviceState list and shows a
 * toast when the spin ends.
 */
package com.torbenix.module_scene.ui.autolist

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
import com.torbenix.service_scene.db.entity.AutoScene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pers.dpal.common.base.rv.BaseRVAdapter

/** The automation rows: run (0), edit (1) and delete (2) icons, as in the scene list. */
class AutoRVAdapter :
    BaseRVAdapter<AutoScene, AutoRVAdapter.AutoViewHolder>() {

    var onItemOptionsClickListener: ((AutoScene, Int, AutoViewHolder) -> Unit)? = null
        /**
         * The JVM name keeps this setter from clashing with the setOnItemOptionsClickListener
         * function below, whose function-type parameter has the same JVM signature.
         */
        @JvmName("assignOnItemOptionsClickListener") set
    fun setOnItemOptionsClickListener(listener: (AutoScene, Int, AutoViewHolder) -> Unit) { onItemOptionsClickListener = listener }
    /**
     * Bounds for the spin time: a list of TYPE_MAX or more entries spins 3000 ms, TYPE_MIN or
     * fewer spins 1000 ms, and anything between spins 300 ms per entry.
     */
    private var TYPE_MAX = 10
    private var TYPE_MIN = 4
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoViewHolder {
        return AutoViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_smart_scene_list,
                parent,
                false
            )
        )
    }

    inner class AutoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.iv_execute).setOnClickListener {
                // The position is read when the icon is clicked, not when the holder is made, so a
                // recycled holder reports the row it currently shows.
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

    override fun onBindViewHolder(holder: AutoViewHolder, position: Int) {
        val data = getItem(position)
        // The list position is shown 1-based, so the first row reads 1.
        holder.itemView.findViewById<TextView>(R.id.tv_position).text = "${position + 1}"
        holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = data.name
        // Remote (combined) automations carry the "组" badge.
        holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility =
            if (data.automateType == 0) View.GONE else View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
    }

    fun showLoadingAnimation(holder : RecyclerView.ViewHolder){
        if(holder is AutoViewHolder) {
            // 动画时长随执行设备数量变化
            val rotate = RotateAnimation(0f, 540f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
                interpolator = LinearInterpolator()
                // executeDeviceState holds a JSON array that is parsed after removing backslashes.
                // When it is null, an empty string is parsed instead, which gives no entries.
                val list = getItem(holder.position).executeDeviceState?.replace("\\", "") ?: ""
                val type = object : TypeToken<List<Any>>() {}.type
                val executeList = Gson().fromJson<List<Any>>(list, type) ?: emptyList()
                // Example: 7 entries lie between the bounds, so the duration is 7 × 300 = 2100 ms;
                // 12 entries give 3000 ms and 2 entries give 1000 ms.
                if (executeList.size >= TYPE_MAX) {
                    duration = 3000.toLong()
                } else if (executeList.size <= TYPE_MIN) {
                    duration = 1000.toLong()
                } else {
                    duration = (executeList.size * 300).toLong()
                }
                setAnimationListener(object : Animation.AnimationListener {
                    // The success toast appears only after the full spin, 250 px below the top of
                    // the screen.
                    override fun onAnimationEnd(animation: Animation?) {
                        if (holder is AutoViewHolder) {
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
            // The animation runs only on the run icon; the rest of the row stays still.
            holder.itemView.findViewById<ImageView>(R.id.iv_execute).startAnimation(rotate)
        }

    }
}
