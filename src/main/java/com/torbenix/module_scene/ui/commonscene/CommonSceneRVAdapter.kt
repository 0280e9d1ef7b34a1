/*
 * Binds Scene items to grid tiles, giving the last position a separate add view type so the
 * fragment's trailing placeholder renders as the add tile. Scene tiles load their icon by drawable
 * name, show the scene name, and toggle three badge images from sceneType and first.
 * showLoadingAnimation spins a loading overlay on one tile for a time scaled by how many entries
 * the scene's executeDeviceState holds. The attach and detach hooks clear any such spin so a
 * reused view does not show a stale overlay.
 */
package com.torbenix.module_scene.ui.commonscene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Scene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class CommonSceneRVAdapter: BaseRVAdapter<Scene, RecyclerView.ViewHolder>() {

    //类型
    private var TYPE_COMMON_SCENE = 0
    /**
     * Returned for the last position only; every other position is TYPE_COMMON_SCENE.
     */
    private val TYPE_ADD = 1
    private var TYPE_NUMBER = 0
    /**
     * List-size bounds for the spinner length: at or above TYPE_MAX it is capped at 3000 ms, and
     * at or below TYPE_MIN it is 1000 ms.
     */
    private var TYPE_MAX = 10
    private var TYPE_MIN = 4

    /**
     * Chosen by position rather than by item content, so whatever sits last is bound as the add
     * tile; the fragment keeps a placeholder there.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) {
            TYPE_ADD
        } else TYPE_COMMON_SCENE

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == TYPE_ADD){
            // The add tile needs no binding, so onBindViewHolder only handles
            // CommonSceneViewHolder.
            CommonSceneAddViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_scene_add, parent, false))
        }else{
            CommonSceneViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_scene, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is CommonSceneViewHolder){
            val data = getItem(position)
            // The icon is resolved by drawable name; for example, imgUrl scene1 looks up
            // icon_scene1.
            val imgId = "icon_" + data.imgUrl
            ImageLoader.loadImage(ResUtil.getResourceID(this.context, "drawable", imgId), holder.itemView.findViewById(R.id.iv_scene))
            holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = data.name

            // At most one of the three badges shows. Every branch sets all three because recycled
            // holders keep the visibility set for their previous item. sceneType 1 with first 01
            // shows img_zu_or_you, sceneType 1 alone shows img_zu, and first 01 alone shows
            // img_you.
            when {
                data.sceneType == 1 && data.first.equals("01") -> {
                    holder.itemView.findViewById<ImageView>(R.id.img_zu).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.img_you).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.img_zu_or_you).visibility = View.VISIBLE
                }
                data.sceneType == 1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.img_zu).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.img_you).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.img_zu_or_you).visibility = View.GONE
                }
                data.first.equals("01") -> {
                    holder.itemView.findViewById<ImageView>(R.id.img_zu).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.img_you).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.img_zu_or_you).visibility = View.GONE
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(R.id.img_zu).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.img_you).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.img_zu_or_you).visibility = View.GONE
                }
            }
        }
    }

    class CommonSceneViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class CommonSceneAddViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)


    /**
     * 处于加载状态
     */
    fun showLoadingAnimation(holder: RecyclerView.ViewHolder){

        if(holder !is CommonSceneViewHolder) return

        holder.itemView.findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
        /**
         * Turns 540 degrees around the icon's centre at constant speed.
         */
        val animation = RotateAnimation(0f, 540f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            interpolator = LinearInterpolator()
        }
        /**
         * Backslashes are stripped before parsing. Only the element count is used, and a null
         * parse result falls back to an empty list, which gives 1000 ms.
         */
        val jsonString = getItem(holder.position).executeDeviceState.replace("\\","")
        val type = object : TypeToken<List<Any>>() {}.type
        val listBean = Gson().fromJson<List<Any>>(jsonString ?: "", type) ?: emptyList()
        // the spin lasts longer the more actions the scene executes
        if(listBean.size >= TYPE_MAX){
            animation.duration = 3000L
        }else if(listBean.size <= TYPE_MIN){
            animation.duration = 1000L
        }else animation.duration = (listBean.size * 300).toLong()
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(p0: Animation?) {}
            // Hides the overlay once the spin finishes; the attach and detach hooks cover views
            // that leave the screen before that.
            override fun onAnimationEnd(p0: Animation?) {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_loading).visibility = View.INVISIBLE
            }
            override fun onAnimationRepeat(p0: Animation?) {}
        })

        holder.itemView.findViewById<ImageView>(R.id.iv_loading).startAnimation(animation)

    }

    /**
     * A tile scrolled away mid-spin has its animation dropped and its overlay hidden, so the
     * recycled view does not carry the spinner to another item.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder !is CommonSceneViewHolder) return
        if(holder.itemView.findViewById<ImageView>(R.id.iv_loading).animation != null){
            holder.itemView.findViewById<ImageView>(R.id.iv_loading).clearAnimation()
            holder.itemView.findViewById<LinearLayout>(R.id.ll_loading).visibility = View.INVISIBLE
        }
    }


    /**
     * The same reset on attach catches a view that comes back with an animation still set.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if(holder !is CommonSceneViewHolder) return
        if(holder.itemView.findViewById<ImageView>(R.id.iv_loading).animation != null){
            holder.itemView.findViewById<ImageView>(R.id.iv_loading).clearAnimation()
            holder.itemView.findViewById<LinearLayout>(R.id.ll_loading).visibility = View.INVISIBLE
        }
    }

}
