/*
 * Shows a layout whose bottom button bar is hidden when the view is set up and slides into view
 * when editState is called. initData and bindListener do nothing, and newInstance only calls the
 * constructor.
 */
package com.torbenix.module_home.ui.shareduserlist.disable

import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

import com.torbenix.module_home.R

import pers.dpal.common.base.BaseViewModelFragment

class DisableFragment : BaseViewModelFragment<DisableViewModel>() {


    override fun getLayoutId(): Int = R.layout.disable_fragment


    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).visibility = View.GONE
    }

    override fun initData() {

    }

    override fun bindListener() {

    }
    fun editState(){
        // The height is read when editState is called. For a height of 120 px, the bar starts 120
        // px lower and moves to its place over 500 ms. If the layout has not been measured, the
        // height is 0 and the bar does not move.
        val btnHeight = requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).height.toFloat()
        val animation = TranslateAnimation(0f, 0f, btnHeight, 0f)
        animation.duration = 500
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).visibility = View.VISIBLE
        // The same animation is started twice: once right away and once after 100 ms.
        requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).postDelayed({
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).startAnimation(animation)
        }, 100) // 延迟100毫秒后再次开始动画

        requireView().findViewById<LinearLayout>(R.id.ll_bottom_btn).startAnimation(animation)
    }


    companion object {

        fun newInstance(): DisableFragment = DisableFragment()
    }
}
