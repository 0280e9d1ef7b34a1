/*
 * A bottom-anchored dialog that lets the user pick a duration in minutes from a wheel for one of
 * four modes, then hands the chosen number back. initView sets the title and hint from mode, fills
 * times, and derives the wheel's labels in options from times, which optionAdapter shows.
 * bindListener wires the two buttons. Confirming reads the wheel's selected position as an index
 * into times, so options and times must keep the same order and length.
 */
package com.torbenix.module_device.dialog

import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.torbenix.module_device.R
import pers.dpal.common.dialog.BaseDialogFragment

/**
 * mode values other than 1 to 4 set no title or hint text and add no durations.
 */
class ClothesHangerModeDialog(val mode: Int) : BaseDialogFragment<Any?>() {

    val times = arrayListOf<Int>()
    val options = arrayListOf<String>()
    private val optionAdapter = ArrayWheelAdapter(options)

    var negativeListener: (() -> Unit)? = null
    var positiveListener: ((Time: Int) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.layout_clothes_hanger_mode_dialog_new

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(LinearLayout.LayoutParams.MATCH_PARENT)
        when (mode) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.clothes_hanger_mode_dry)
                // Modes 1 and 2 offer four durations, 30 to 120 in 30-minute steps, while modes 3
                // and 4 offer only 20.
                times.addAll(arrayListOf(30, 60, 90, 120))
                requireView().findViewById<TextView>(R.id.tv_mode_hint).setText(R.string.clothes_hanger_mode_notice1)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.clothes_hanger_mode_air_dry)
                times.addAll(arrayListOf(30, 60, 90, 120))
                requireView().findViewById<TextView>(R.id.tv_mode_hint).setText(R.string.clothes_hanger_mode_notice1)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.clothes_hanger_mode_disinfect)
                times.add(20)
                requireView().findViewById<TextView>(R.id.tv_mode_hint).setText(R.string.clothes_hanger_mode_notice2)
            }
            4 -> {
                requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.clothes_hanger_mode_anion)
                times.add(20)
                requireView().findViewById<TextView>(R.id.tv_mode_hint).setText(R.string.clothes_hanger_mode_notice2)
            }
        }
        // Labels are built in the same order as times, so position 0 in mode 1 shows "30分钟" and
        // maps back to 30.
        options.addAll(times.map { "$it" + "分钟" })
        requireView().findViewById<WheelView>(R.id.wv_time).apply {
            setLineSpacingMultiplier(2.5f)
            setTextSize(15.0f)
            setItemsVisibleCount(5)
            setAdapter(optionAdapter)
            setTextColorOut(Color.parseColor("#818181"))
            setTextColorCenter(Color.parseColor("#1651E5"))
            setCyclic(false)
            // Starting at position 0 means confirming without scrolling returns times[0], such as
            // 30 for mode 1.
            currentItem = 0
        }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            // The dialog closes whether or not a listener is set.
            negativeListener?.invoke()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // With no positive listener, the wheel is not read, and the dialog still closes.
            positiveListener?.let {
                val wheelView = requireView().findViewById<WheelView>(R.id.wv_time)
                it(times[wheelView.currentItem])
            }
            dismiss()
        }
    }

}
