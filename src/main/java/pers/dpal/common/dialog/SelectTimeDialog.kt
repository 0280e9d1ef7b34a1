/*
 * Shows a fixed-width time picker with cyclic 24-hour and 60-minute wheels. Each wheel starts on
 * the constructor's hour or minute string, or on the current device time when that string is
 * empty. None of the three buttons dismisses the dialog; they only invoke their listeners, so
 * callers must close it themselves.
 */
package pers.dpal.common.dialog

import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import java.util.Calendar
import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

class SelectTimeDialog(
    var hour: String,
    var minute: String
) : BaseDialogFragment<Any>() {


    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()
    private var hourAdapter = ArrayWheelAdapter(hours)
    private var minuteAdapter = ArrayWheelAdapter(minutes)
    public var positiveListener: ((Int, Int) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (Int, Int) -> Unit) { positiveListener = listener }
    public var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }
    /**
     * A third action, bound to tv_cancel_timing, kept separate from the negative button.
     */
    public var cancelListener: (() -> Unit)? = null
        @JvmName("cancelListener") set
    fun setCancelListener(listener: () -> Unit) { cancelListener = listener }

    override fun getLayoutId(): Int {
        return R.layout.layout_select_time_dialog
    }

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(225f))
        // The lists start at 0, so a wheel position equals the hour or minute it shows;
        // positiveListener relies on this to pass positions as the chosen time.
        for (i in 0..23) {
            hours.add("${i}时")
        }
        for (i in 0..59) {
            minutes.add("${i}分")
        }

        val curCalendar: Calendar = Calendar.getInstance()
        // These locals shadow the constructor properties, which is why the wheels below reach the
        // properties through this@SelectTimeDialog.
        var hour = curCalendar.get(Calendar.HOUR_OF_DAY)
        requireView().findViewById<WheelView>(R.id.wv_hour).apply {
            setLineSpacingMultiplier(2.5f)
            textSize = 15f
            setItemsVisibleCount(5)
            isCenterLabel(true)
            setAdapter(hourAdapter)
            isCyclic = true
            // A non-empty hour is parsed with toInt, so it must be a plain integer string such as
            // "7"; anything else throws NumberFormatException.
            currentItem = if (this@SelectTimeDialog.hour.isEmpty()) hour else this@SelectTimeDialog.hour.toInt()
        }
        var minute = curCalendar.get(Calendar.MINUTE)
        requireView().findViewById<WheelView>(R.id.wv_minute).apply {
            setLineSpacingMultiplier(2.5f)
            textSize = 15f
            setItemsVisibleCount(5)
            isCenterLabel(true)
            setAdapter(minuteAdapter)
            isCyclic = true
            currentItem = if (this@SelectTimeDialog.minute.isEmpty()) minute else this@SelectTimeDialog.minute.toInt()
        }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel_timing).setOnClickListener {
            cancelListener?.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {

            negativeListener?.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            positiveListener?.invoke(
                requireView().findViewById<WheelView>(R.id.wv_hour).currentItem,
                requireView().findViewById<WheelView>(R.id.wv_minute).currentItem
            )
        }
    }


}
