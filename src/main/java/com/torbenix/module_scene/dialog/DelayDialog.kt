/*
 * Shows a delay picker with a minute wheel from 0 to 4 and a second wheel whose range depends on
 * the chosen minute: 0 to 59 normally, and 0 to 15 when the minute is 4, so the longest delay is 4
 * min 15 s. initView fills both wheels from the constructor values, and bindListener sets the
 * minute wheel to rebuild the seconds and hooks the three buttons to their listeners. The confirm
 * button reports the two selected indices, which equal the minute and second values because both
 * lists count up from "0". Each button dismisses the dialog after its callback.
 */
package com.torbenix.module_scene.dialog

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.torbenix.module_scene.R
import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.util.DensityUtil

/**
 * minute and second are the starting wheel positions; the no-argument constructor opens at 0 min 0
 * s.
 */
class DelayDialog(val minute: Int, val second: Int) : BaseDialogFragment<Any?>() {

    constructor() : this(0, 0)

    var positiveListener: ((Int, Int) -> Unit)? = null
        /**
         * The setter is renamed on the JVM because it would otherwise clash with
         * setPositiveListener below, which has the same signature; negativeListener has no such
         * function and needs no rename.
         */
        @JvmName("assignPositiveListener") set
    var negativeListener: (() -> Unit)? = null
    var cancelListener: (() -> Unit)? = null
        @JvmName("assignCancelListener") set

    /**
     * These let callers pass a trailing lambda, for example setPositiveListener { m, s -> }.
     */
    fun setPositiveListener(listener: (Int, Int) -> Unit) { positiveListener = listener }
    fun setCancelListener(listener: () -> Unit) { cancelListener = listener }

    override fun getLayoutId() = R.layout.layout_execute_delay_dialog

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(225f))

        for (i in 0..4) {
            minutes.add(i.toString())
        }
        val wvMinute = view!!.findViewById<WheelView>(R.id.wv_minute)
        if (wvMinute != null) {
            wvMinute.setLineSpacingMultiplier(2.5f)
            wvMinute.setLabel("分")
            wvMinute.setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.app_color))
            wvMinute.setIsOptions(true)
            wvMinute.setItemsVisibleCount(5)
            wvMinute.isCenterLabel(true)
            wvMinute.setTextSize(15f)
            wvMinute.setAdapter(minuteAdapter)
            wvMinute.setCyclic(false)
            wvMinute.currentItem = minute
        }

        // Picks the seconds range for the starting minute, the same rule the minute wheel's
        // listener applies later.
        if (minute == 4) {
            refresh(15)
        } else {
            refresh(59)
        }
    }

    private fun refresh(frequency: Int) {
        // 初始化秒数
        val selected = if (seconds.isEmpty()) second else view!!.findViewById<WheelView>(R.id.wv_second)?.currentItem ?: second
        seconds.clear()
        for (i in 0..frequency) {
            seconds.add(i.toString())
        }
        val wvSecond = view!!.findViewById<WheelView>(R.id.wv_second)
        if (wvSecond != null) {
            wvSecond.setLineSpacingMultiplier(2.5f)
            wvSecond.setLabel("秒")
            wvSecond.setTextColorCenter(ContextCompat.getColor(requireContext(), R.color.app_color))
            wvSecond.setIsOptions(true)
            wvSecond.setItemsVisibleCount(5)
            wvSecond.isCenterLabel(true)
            wvSecond.setTextSize(15f)
            // The adapter is set again after the list is rebuilt so that the wheel shows the new
            // item count.
            wvSecond.setAdapter(secondAdapter)
            wvSecond.setCyclic(false)
            // Keeps the current selection (the constructor's second on first fill), capped to the
            // last index of the rebuilt list.
            wvSecond.currentItem = minOf(selected, frequency)
        }
    }

    override fun bindListener() {
        view!!.findViewById<WheelView>(R.id.wv_minute)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    if (index == 4) {
                        refresh(15)
                    } else {
                        refresh(59)
                    }
                }
            })
        view!!.findViewById<TextView>(R.id.tv_cancel_delay)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    cancelListener?.invoke()
                    dismiss()
                }
            })
        view!!.findViewById<TextView>(R.id.tv_negative)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    negativeListener?.invoke()
                    dismiss()
                }
            })
        view!!.findViewById<TextView>(R.id.tv_positive)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    positiveListener?.invoke(
                        view!!.findViewById<WheelView>(R.id.wv_minute).getCurrentItem(),
                        view!!.findViewById<WheelView>(R.id.wv_second).getCurrentItem()
                    )
                    dismiss()
                }
            })
    }

    /**
     * Each adapter is built once over its list; refresh clears and refills seconds in place rather
     * than replacing the list.
     */
    private val minutes = ArrayList<String>()
    private val seconds = ArrayList<String>()
    private val minuteAdapter = ArrayWheelAdapter(minutes)
    private val secondAdapter = ArrayWheelAdapter(seconds)
}
