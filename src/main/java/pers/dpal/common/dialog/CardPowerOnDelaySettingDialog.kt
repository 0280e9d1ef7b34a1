/*
 * Shows a bottom-anchored wheel picker of whole seconds from 0 to 255 and reports the chosen value
 * on confirm. initView fills the shared seconds list, configures the wheel and preselects the
 * entry from time; bindListener wires the cancel and confirm buttons, which dismiss first and then
 * call the matching listener.
 */
package pers.dpal.common.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import pers.dpal.common.R

class CardPowerOnDelaySettingDialog(var time: String = "") : BaseDialogFragment<Any>() {

    private val seconds = ArrayList<String>()

    /**
     * Built over the list while it is still empty; initView adds the entries before the adapter is
     * attached to the wheel.
     */
    private var secondAdapter = ArrayWheelAdapter(seconds)

    var positiveListener: ((Int) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (Int) -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId() = R.layout.layout_card_power_on_delay_setting_dialog

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(WindowManager.LayoutParams.MATCH_PARENT)
        // 256 entries where each index equals its number of seconds, so the wheel position can be
        // used directly as the value (position 30 is "30秒").
        for (second in 0..255) {
            seconds.add("${second}秒")
        }

        requireView().findViewById<WheelView>(R.id.wv_time).apply {
            setLineSpacingMultiplier(2.5f)
            setTextSize(15f)
            setItemsVisibleCount(5)
            setCyclic(false)
            setIsOptions(true)
            setTextColorOut(Color.parseColor("#818181"))
            setTextColorCenter(Color.parseColor("#1651E5"))
            isCenterLabel(true)
            adapter = secondAdapter
            // Empty time selects position 0; "12" selects position 12, "12秒". Text that is not a
            // plain integer makes toInt throw.
            currentItem = if (time == "")
                0
            else
                time.toInt()

        }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            negativeListener?.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_determine).setOnClickListener {
            dismiss()
            // The listener gets the wheel position, which is the number of seconds chosen.
            positiveListener?.let { listener ->
                listener(requireView().findViewById<WheelView>(R.id.wv_time).currentItem)
            }
        }
    }
}
