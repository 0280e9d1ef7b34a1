/*
 * Curtain controls: the open, close and stop buttons call the matching view-model commands.
 * Dragging the bar stores the target in viewModel.controlPosition, animates the panels, updates
 * the label and sends the percentage. onDeviceChanged reads the reported hex position from the
 * actions JSON and uses controlPosition to decide whether to show it. currentProgress chains the
 * animations.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.curtain

import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.ZigbeeDeviceDetailFragment
import com.torbenix.module_device.widget.CurtainProgressBar
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CurtainAction
import com.google.gson.Gson

class CurtainFragment(device: Device): ZigbeeDeviceDetailFragment<CurtainViewModel>(device) {

    companion object {
        fun newInstance(device: Device): CurtainFragment {
            return CurtainFragment(device)
        }
    }

    var progressNumber = 0
    /**
     * This is the panel X scale after the last animation, where 1 means fully drawn, and it is the
     * start value of the next animation.
     */
    private var currentProgress = 1F


    override fun getChildLayoutId(): Int = R.layout.fragment_curtain

    override fun initChildView() {
        requireView().findViewById<TextView>(R.id.tv_kaihedu).text = "开合度$progressNumber%"
    }

    override fun initChildData() {

    }

    override fun bindChildListener() {
        requireView().findViewById<CardView>(R.id.cv_open).setOnClickListener {
            vibrate()
            viewModel.openCurtain()
        }
        requireView().findViewById<CardView>(R.id.cv_close).setOnClickListener {
            vibrate()
            viewModel.closeCurtain()
        }
        requireView().findViewById<CardView>(R.id.cv_stop).setOnClickListener {
            vibrate()
            viewModel.stopCurtain()
        }

        requireView().findViewById<CurtainProgressBar>(R.id.pb_curtain).setOnProgressListener {
            viewModel.controlPosition = it
            setCurtainAnim(it)
            requireView().findViewById<TextView>(R.id.tv_kaihedu).text = "开合度$it%"
            viewModel.controlCurtainPercent(it)
        }
    }


    override fun onDeviceChanged(device: Device) {
        super.onDeviceChanged(device)
        val actions = device.actions ?: ""
        if(device.actions != null){
            val curtainAction: CurtainAction = Gson().fromJson(actions, CurtainAction::class.java)
            if(curtainAction.position.isNotEmpty()){
                // The position is parsed as base 16, so "32" gives 50.
                val progress = Integer.parseInt(curtainAction.position, 16)
                // A non-negative controlPosition means a drag set a target. A report that differs
                // from it clears the target to -1 and leaves the bar unchanged, while a report
                // that matches it is shown.
                if (viewModel.controlPosition >= 0) {
                    if (progress != viewModel.controlPosition) {
                        viewModel.controlPosition = -1
                    } else {
                        requireView().findViewById<CurtainProgressBar>(R.id.pb_curtain).setProgress(progress)
                        requireView().findViewById<TextView>(R.id.tv_kaihedu).text = "开合度$progress" + "%"
                        setCurtainAnim(progress)
                    }
                } else {
                    requireView().findViewById<CurtainProgressBar>(R.id.pb_curtain).setProgress(progress)
                    requireView().findViewById<TextView>(R.id.tv_kaihedu).text = "开合度$progress" + "%"
                    setCurtainAnim(progress)
                }
            }
        }
    }

    private fun setCurtainAnim(p: Int){
        // The scale is the uncovered fraction, so p=40 gives 0.6, and p=100 gives 0, which is
        // raised to 0.1.
        var f = 1 - p.toFloat()/100
        if(f == 0F) f = 0.1f
        // The animation scales X only. The left panel pivots on its left edge and the right panel
        // (pivot 1f) on its right, so both shrink toward the outer sides.
        val leftAni = ScaleAnimation(currentProgress, f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0f)
        leftAni.duration = 1500
        val rightAni = ScaleAnimation(currentProgress, f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0f)
        rightAni.duration = 1500
        // fillAfter holds the final scale after the 1.5 s run instead of snapping back.
        leftAni.fillAfter = true
        rightAni.fillAfter = true
        requireView().findViewById<ImageView>(R.id.iv_left_curtain).startAnimation(leftAni)
        requireView().findViewById<ImageView>(R.id.iv_right_curtain).startAnimation(rightAni)
        currentProgress = f
    }

}
