/*
 * Shows a month calendar scrolled to the date in dateString and posts each selected day to the
 * default EventBus as a DateEntity. initView reads year, month and day from fixed character
 * positions, so dateString must have digits at positions 0-3, 5-6 and 8-9, as in yyyy-MM-dd. It
 * also limits the calendar range to today through 2100-01-01 and writes the year and month into
 * the header. bindListener keeps that header in step with the selection and posts the month and
 * day padded to two digits.
 */
package pers.dpal.common.dialog.date

import android.widget.TextView

import com.haibin.calendarview.CalendarView

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.R
import pers.dpal.common.base.BaseFragment
import pers.dpal.common.entity.DateEntity

class DateFragment(var dateString: String) :
    BaseFragment<DateViewModel>() {

    companion object {
        fun newInstance(dateString: String) =
            DateFragment(dateString)
    }

    override fun getLayoutId(): Int = R.layout.date_fragment
    override fun initView() {
        requireView().findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(
            dateString.substring(0, 4).toInt(),
            dateString.substring(5, 7).toInt(),
            dateString.substring(8, 10).toInt()
        )

        val calendar: Calendar = Calendar.getInstance()
        val year: String = SimpleDateFormat("yyyy").format(calendar.time)
        val month: String = SimpleDateFormat("MM").format(calendar.time)
        val day: String = SimpleDateFormat("dd").format(calendar.time)

        // The lower bound of the range is today's date from the system calendar, so days before
        // today fall outside the range even if dateString names one.
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setRange(year.toInt(), month.toInt(), day.toInt(), 2100, 1, 1)
        requireView().findViewById<TextView>(R.id.tv_date).text =
            "${dateString.substring(0, 4)}年${dateString.substring(5, 7)}月"
    }

    override fun initData() {

    }

    override fun bindListener() {
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                requireView().findViewById<TextView>(R.id.tv_date).text =
                    "${calendar?.year}年${calendar?.month}月"
                // Single-digit months and days are padded to two digits, so month 7 is posted as
                // "07" while 12 is posted unchanged as "12".
                val month = if (calendar?.month!! < 10) {
                    DecimalFormat("00").format(calendar.month)
                } else {
                    calendar.month.toString()
                }
                val day = if (calendar.day < 10) {
                    DecimalFormat("00").format(calendar.day)
                } else {
                    calendar.day.toString()
                }
                EventBus.getDefault().post(DateEntity(calendar.year.toString(), month, day))
            }

            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }
        })
    }
}
