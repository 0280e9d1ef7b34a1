/*
 * Bottom-anchored, full-width dialog that pairs a DateFragment calendar with cyclic hour and
 * minute wheels. initView parses the start string once by fixed character offsets, seeds year,
 * month, day and both wheels, registers on EventBus and places the calendar. onDateSelected then
 * overwrites the date parts whenever the calendar posts a pick. Confirm reads the wheels' current
 * items and passes all five parts without dismissing. Cancel just dismisses, and onDestroyView
 * unregisters from EventBus.
 */
package pers.dpal.common.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.R
import pers.dpal.common.dialog.date.DateFragment
import pers.dpal.common.entity.DateEntity
import pers.dpal.common.util.DateUtils

/**
 * Date and time picker: the calendar of [DateFragment] (its picks arrive as [DateEntity] on
 * EventBus) over hour and minute wheels. [dateString] ("yyyy年MM月dd日HH:mm", null for now) is
 * the start value. Confirm passes year, month, day, hours and minutes, all zero-padded strings,
 * to the negative listener; the caller closes the dialog once it accepts them.
 */
class DateDialog(var dateString: String? = null) : BaseDialogFragment<Any>() {

    var negativeListener: ((String, String, String, String, String) -> Unit)? = null
        /**
         * Renamed on the JVM so that the setter does not clash with setNegativeListener, which has
         * the same signature.
         */
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: (String, String, String, String, String) -> Unit) { negativeListener = listener }

    private var year = ""
    private var month = ""
    private var day = ""

    override fun getLayoutId() = R.layout.widget_date_dialog

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        val pattern = "yyyy年MM月dd日HH:mm"
        // dateString is used only if it has at least 16 characters and DateUtils.getTime2 does not
        // throw; otherwise the current time is formatted with the same pattern.
        val start = dateString?.takeIf { it.length >= 16 && runCatching { DateUtils.getTime2(it) }.isSuccess }
            ?: SimpleDateFormat(pattern, Locale.CHINA).format(Date())
        // Fixed offsets into the pattern: year at 0-3, 年 at 4, month at 5-6, day at 8-9, hour at
        // 11-12, and minute at 14-15 after the colon at 13.
        year = start.substring(0, 4)
        month = start.substring(5, 7)
        day = start.substring(8, 10)
        // The label at each wheel index is generateSerialNo(index) plus the unit, so the index
        // equals the hour and the parsed hour becomes currentItem.
        wheel(R.id.wv_date_hour, 24, "时", start.substring(11, 13).toInt())
        wheel(R.id.wv_date_minute, 60, "分", start.substring(14, 16).toInt())
        // EventBus throws if the same subscriber registers twice, so this guard covers initView
        // running again on a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // replace rather than add, so a recreated view still holds only one calendar fragment.
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_date_container, DateFragment.newInstance(start))
            .commit()
    }

    private fun wheel(id: Int, count: Int, unit: String, current: Int) {
        requireView().findViewById<WheelView>(id).apply {
            setAdapter(ArrayWheelAdapter((0 until count).map { DateUtils.generateSerialNo(it) + unit }))
            setItemsVisibleCount(5)
            // Cyclic, so scrolling past 23 or 59 wraps back to 0.
            isCyclic = true
            currentItem = current
        }
    }

    /** A day picked in the calendar. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDateSelected(date: DateEntity) {
        // Delivered on the main thread, the same thread that reads these fields on confirm.
        year = date.year
        month = date.month
        day = date.day
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_date_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_date_confirm).setOnClickListener {
            // Confirm leaves the dialog open. The hour and minute come from the wheel indexes,
            // which equal the values shown.
            negativeListener?.invoke(
                year, month, day,
                DateUtils.generateSerialNo(requireView().findViewById<WheelView>(R.id.wv_date_hour).currentItem),
                DateUtils.generateSerialNo(requireView().findViewById<WheelView>(R.id.wv_date_minute).currentItem)
            )
        }
    }

    override fun onDestroyView() {
        // Pairs with the register in initView and runs before super while this is still a valid
        // subscriber.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
