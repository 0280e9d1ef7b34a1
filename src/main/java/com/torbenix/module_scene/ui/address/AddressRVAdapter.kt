/*
 * Shows geofence rules in a RecyclerView, where each item is a list whose entries at index 0 and 1
 * are the start and end Geofencing records of one rule, and lets the user enable or disable a rule
 * with a switch. onBindViewHolder uses the first record to choose between a configured layout and
 * a placeholder prompt. Both records then fill the start or end scene slot picked by their own
 * type. The switch listener is attached once per holder. It checks location permission and a
 * shared-home flag, sends the change through viewModel as a flow, and puts the switch back on any
 * refusal or failure. The fragment is used only to host the permission dialog.
 */
package com.torbenix.module_scene.ui.address

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Geofencing
import com.kyleduo.switchbutton.SwitchButton
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.dialog.PermissionDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.imageloader.ImageLoader

class AddressRVAdapter(
    val viewModel: AddressListViewModel,
    var fragment: AddressListFragment
) : BaseRVAdapter<ArrayList<Geofencing>, AddressRVAdapter.AddressViewHolder>() {

    /**
     * Listeners are attached once in init and read absoluteAdapterPosition when the event fires,
     * so a recycled holder acts on the row it currently shows.
     */
    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Every refused or failed path calls setCheckedNoEvent(!isChecked), which restores the
            // previous state without calling this listener again, so the switch never shows a
            // state that was not saved.
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { buttonView, isChecked ->
                //开启定位权限
                if (ContextCompat.checkSelfPermission(
                        AppHelper.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Asks the user to grant location in system settings; the toggle is dropped,
                    // not queued, so the user has to toggle again after granting.
                    permissionDialog()
                    itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedNoEvent(!isChecked)
                    return@setOnCheckedChangeListener
                }

                // The preference defaults to false when missing; when it is true, toggling is
                // refused with a toast and the switch is restored.
                if (SPUtil.getBoolean("id_shared_home", false)){
                    ToastUtils.showToast("分享家庭没有该权限")
                    itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedNoEvent(!isChecked)
                    return@setOnCheckedChangeListener
                }

                // Skips holders not bound to a valid row, for example NO_POSITION (-1) while the
                // row is being removed.
                if (absoluteAdapterPosition in 0 until itemCount) {
                    // Runs on Main so the toast and switch revert in catch and collect touch views
                    // on the UI thread.
                    safeLaunch(CoroutineScope(Dispatchers.Main)) {
                        // The whole row list, both records, goes to the view model together with
                        // the new enabled state.
                        viewModel.modifyGeofencingEnable(getItem(absoluteAdapterPosition), isChecked)
                            .catch {
                                itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedNoEvent(!isChecked)
                                ToastUtils.showToast(it.message)
                            }.collect {
                                // A response with success false also restores the switch and shows
                                // the returned msg.
                                if (it.success) {
                                    ToastUtils.showToast(if (isChecked) "启用成功" else "禁用成功")
                                } else {
                                    ToastUtils.showToast(it.msg)
                                    itemView.findViewById<SwitchButton>(R.id.sb_switch)
                                        .setCheckedNoEvent(!isChecked)
                                }
                            }//end collect
                    }//end safeLaunch
                }//end if
            }

            itemView.findViewById<ConstraintLayout>(R.id.cl_bg).setOnClickListener {
                // Passes the current adapter position to the callback set through
                // setOnItemClickListener.
                onItemClickListener?.invoke(absoluteAdapterPosition)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val inflater = mLayoutInflater.inflate(R.layout.layout_item_address, parent, false)
        return AddressViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        // The background is set again on every bind, so a recycled view always gets the same
        // rounded background.
        holder.itemView.setBackgroundResource(R.drawable.bg_rect_radius_12_fefefe)

        // Each row needs at least two entries; a shorter list throws IndexOutOfBoundsException
        // here.
        val startVo = getItem(position)[0]
        val endVo = getItem(position)[1]
        startVo?.run {
            // The title text is set on every bind but is only visible in the placeholder branch
            // below.
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = "例:进入或离开围栏，想做..."
            // A non-empty id on the start record marks the rule as configured; an empty id shows
            // the "set" prompt instead.
            val isSet = id.isNotEmpty()
            if (isSet && id != "") {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_start_seat).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_end_seat).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_alarm_clock).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<View>(R.id.v_view).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_control_type).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_set).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_title).visibility =
                    View.GONE

                // For type "0" or "1" a distance above 0.9 is rounded to whole km, otherwise it is
                // shown in metres: 1.4 gives "1km", 0.95 gives "1km", 0.9 gives "900m", 0.35 gives
                // "350m". distance must be non-null.
                if (type == "0") {
                    if (distance!! > 0.9) {
                        holder.itemView.findViewById<TextView>(R.id.tv_control_type).text =
                            "${distance!!.roundToInt()}km"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_control_type).text =
                            "${(distance!! * 1000).roundToInt()}m"
                    }

                } else if (type == "1") {
                    if (distance!! > 0.9) {
                        holder.itemView.findViewById<TextView>(R.id.tv_control_type).text =
                            "${distance!!.roundToInt()}km"
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_control_type).text =
                            "${(distance!! * 1000).roundToInt()}m"
                    }
                }
                // Sets the saved state without animation and without calling the listener, so
                // binding never triggers modifyGeofencingEnable; enable must be non-null.
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(enable!!)

                // The string "0" means every day. Otherwise the text is built from comma-separated
                // digits 1 to 7, with each comma turned into "、" and each digit turned into a
                // Chinese weekday, 7 becoming "日". For example, "1,3,7" becomes "每周一、三、日". The
                // replacements run per character.
                holder.itemView.findViewById<TextView>(R.id.tv_alarm_clock).text =
                    if (time == "0") {
                        "每天"
                    } else {
                        "每周" + time!!.replace(",", "、")
                            .replace("1", "一")
                            .replace("2", "二")
                            .replace("3", "三")
                            .replace("4", "四")
                            .replace("5", "五")
                            .replace("6", "六")
                            .replace("7", "日")
                    }

                // The start record's own type picks the slot: "0" fills the start scene views and
                // any other value fills the end scene views.
                if (type == "0") {
                    // If the name, id or image is null or empty, the scene counts as deleted: the
                    // icon is hidden and a red label is shown.
                    if (sceneName.isNullOrEmpty() || sceneId.isNullOrEmpty() || sceneImage.isNullOrEmpty()) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_start_scene_img).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name).text =
                            "场景已删除"
                        holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name)
                            .setTextColor(Color.parseColor("#FF3535"))
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_start_scene_img).visibility =
                            View.VISIBLE
                        // The drawable is looked up by name at run time, so sceneImage "3"
                        // resolves to icon_geofencing_3 in the drawable folder.
                        val sceneImg = "icon_geofencing_$sceneImage"
                        val resId = ResUtil.getResourceID(context, "drawable", sceneImg)
                        ImageLoader.loadImage(
                            resId,
                            holder.itemView.findViewById<ImageView>(R.id.iv_start_scene_img)
                        )
                        holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name).text =
                            sceneName
                        // The colour is reset to black explicitly because a recycled view may
                        // still carry the red deleted colour.
                        holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name)
                            .setTextColor(Color.parseColor("#000000"))
                    }
                } else {
                    if (sceneName.isNullOrEmpty() || sceneId.isNullOrEmpty() || sceneImage.isNullOrEmpty()) {
                        holder.itemView.findViewById<ImageView>(R.id.iv_end_scene_img).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name).text =
                            "场景已删除"
                        holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name)
                            .setTextColor(Color.parseColor("#FF3535"))
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.iv_end_scene_img).visibility =
                            View.VISIBLE
                        val sceneImg = "icon_geofencing_$sceneImage"
                        val resId = ResUtil.getResourceID(context, "drawable", sceneImg)
                        ImageLoader.loadImage(
                            resId,
                            holder.itemView.findViewById<ImageView>(R.id.iv_end_scene_img)
                        )
                        holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name).text =
                            sceneName
                        holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name)
                            .setTextColor(Color.parseColor("#000000"))
                    }
                }

            } else {
                // Placeholder state: the scene, schedule, switch and distance rows are hidden and
                // the set prompt and title are shown.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_start_seat).visibility =
                    View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_end_seat).visibility =
                    View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_alarm_clock).visibility =
                    View.GONE
                holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).visibility =
                    View.GONE
                holder.itemView.findViewById<View>(R.id.v_view).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_control_type).visibility =
                    View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_set).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_title).visibility =
                    View.VISIBLE
            }
        }

        // The end record is bound after the start record and does not check id. It also picks its
        // slot by its own type, so if both records share a type, the end record overwrites the
        // start record's slot.
        endVo?.run {
            if (type == "0") {
                if (sceneName.isNullOrEmpty() || sceneId.isNullOrEmpty() || sceneImage.isNullOrEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name).text =
                        "场景已删除"
                    holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name)
                        .setTextColor(Color.parseColor("#FF3535"))
                    holder.itemView.findViewById<ImageView>(R.id.iv_start_scene_img).visibility =
                        View.GONE
                } else {
                    // Same name-based drawable lookup as for the start record.
                    val sceneImg = "icon_geofencing_$sceneImage"
                    val resId = ResUtil.getResourceID(context, "drawable", sceneImg)
                    ImageLoader.loadImage(
                        resId,
                        holder.itemView.findViewById<ImageView>(R.id.iv_start_scene_img)
                    )
                    holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name).text =
                        sceneName
                    holder.itemView.findViewById<TextView>(R.id.tv_start_scene_name)
                        .setTextColor(Color.parseColor("#000000"))
                    // Visibility is restored here because an earlier bind of this recycled view
                    // may have hidden the icon.
                    holder.itemView.findViewById<ImageView>(R.id.iv_start_scene_img).visibility =
                        View.VISIBLE
                }
            } else {
                if (sceneName.isNullOrEmpty() || sceneId.isNullOrEmpty() || sceneImage.isNullOrEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name).text =
                        "场景已删除"
                    holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name)
                        .setTextColor(Color.parseColor("#FF3535"))
                    holder.itemView.findViewById<ImageView>(R.id.iv_end_scene_img).visibility =
                        View.GONE
                } else {
                    val sceneImg = "icon_geofencing_$sceneImage"
                    val resId = ResUtil.getResourceID(context, "drawable", sceneImg)
                    ImageLoader.loadImage(
                        resId,
                        holder.itemView.findViewById<ImageView>(R.id.iv_end_scene_img)
                    )
                    holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name).text =
                        sceneName
                    holder.itemView.findViewById<TextView>(R.id.tv_end_scene_name)
                        .setTextColor(Color.parseColor("#000000"))
                    holder.itemView.findViewById<ImageView>(R.id.iv_end_scene_img).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * The callback receives the adapter position of the clicked row.
     */
    var onItemClickListener: ((channel: Int) -> Unit)? = null
        /**
         * Renames the generated setter on the JVM so it does not clash with the
         * setOnItemClickListener function below, which has the same JVM signature.
         */
        @JvmName("assignOnItemClickListener") set
    /**
     * Lets callers pass the callback as a trailing lambda.
     */
    fun setOnItemClickListener(listener: (channel: Int) -> Unit) { onItemClickListener = listener }

    //没有定位权限弹窗
    fun permissionDialog() {
        // Builds a new dialog on each denied toggle: the negative button only closes it, and the
        // positive button opens this app's system details page, where the user can grant location.
        val dialog = PermissionDialog()
        dialog.setNegativeListener { dialog.dismiss() }
        dialog.setPositiveListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" scheme URI names this app's package so the settings screen opens on
            // this app.
            val uri = Uri.fromParts("package", AppHelper.getApp().packageName, null)
            intent.data = uri;
            dialog.startActivity(intent)
            dialog.dismiss()
        }
        // Shown through the fragment's child FragmentManager with the tag "permission", so the
        // dialog follows the list fragment's lifecycle.
        dialog.show(fragment.childFragmentManager, "permission")
    }

}
