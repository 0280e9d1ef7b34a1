/*
 * Shows a month calendar dialog near the top of the screen, opened at the year, month and day
 * passed in and limited to the dates from 1 January 2020 through today. onStart positions the
 * window, and initView styles the arrow cards for the opening month, sets the range and wires the
 * listeners. Choosing a day zero-pads the month and day and hands year, month and day as strings
 * to negativeListener. Each month change repeats the arrow styling check and rewrites the tv_date
 * header, and the arrow cards scroll one month back or forward.
 */
package pers.dpal.common.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.text.DecimalFormat
import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

class CalendarDialog(var year: Int, var month: Int, var day: Int) :
    BaseDialogFragment<Any>() {
    val calendar: java.util.Calendar? = null

    override fun onStart() {
        super.onStart()
        // dialog is null until the dialog has been created, so each step here is null-guarded.
        val window = dialog?.window
        window?.setGravity(Gravity.TOP) //设置Dialog居于顶部
        val params = window?.attributes
        // With gravity TOP, y is a pixel offset down from the top edge of the screen.
        params?.y = 450 //设置Dialog距离顶部的偏移量
        if (window != null && params != null) {
            window?.attributes = params
        }
        dialog?.setCanceledOnTouchOutside(
            true
        ) // 点击空白处消失
    }

    override fun getLayoutId() = R.layout.layout_calendar


    override fun initView() {
        val calendarGet = java.util.Calendar.getInstance()
        // month is 1-based, hence MONTH + 1 against java.util.Calendar's 0-based field. January
        // 2020 greys the left arrow, the current month greys the right one, and any other month
        // resets both to white; the first two branches leave the other arrow as it was.
        if (year == 2020 && month == 1) {
            requireView().findViewById<CardView>(R.id.card_img_left)
                .setCardBackgroundColor(Color.parseColor("#EFEFEF"))
            requireView().findViewById<ImageView>(R.id.img_left)
                .setImageResource(R.drawable.icon_date_left_top)
        } else if (year == calendarGet.get(java.util.Calendar.YEAR) && month == calendarGet.get(
                java.util.Calendar.MONTH
            ) + 1
        ) {
            requireView().findViewById<CardView>(R.id.card_img_right)
                .setCardBackgroundColor(Color.parseColor("#EFEFEF"))
            requireView().findViewById<ImageView>(R.id.img_right)
                .setImageResource(R.drawable.icon_date_right_top)
        } else {
            requireView().findViewById<CardView>(R.id.card_img_right)
                .setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<ImageView>(R.id.img_right)
                .setImageResource(R.drawable.icon_date_right)

            requireView().findViewById<CardView>(R.id.card_img_left)
                .setCardBackgroundColor(Color.parseColor("#FFFFFF"))
            requireView().findViewById<ImageView>(R.id.img_left)
                .setImageResource(R.drawable.icon_date_left)
        }
        setDialogWidth(DensityUtil.dp2px(300f))
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .scrollToCalendar(year, month, day)


        // The upper bound is today, e.g. on 15 March 2024 MONTH is 2, so the range ends at 2024,
        // 3, 15.
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setRange(2020, 1, 1, calendarGet.get(java.util.Calendar.YEAR), calendarGet.get(
                java.util.Calendar.MONTH) + 1, calendarGet.get(
                java.util.Calendar.DAY_OF_MONTH)
            )

        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
                /**
                 * 日历选择事件
                 *
                 * @param calendar 当前选择的日期
                 * @param isClick  是否点击触发，滚动触发为false
                 */
                override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                    var month = ""
                    var dayOfMonth = ""
                    // calendar!! throws if the library passes null. DecimalFormat("00") pads
                    // single digits, e.g. month 3 becomes "03" and day 9 becomes "09"; values from
                    // 10 up are already two digits, so toString is used.
                    month =
                        if (calendar!!.month < 10) DecimalFormat("00").format(calendar.month.toLong()) else calendar.month.toString()
                    dayOfMonth =
                        if (calendar.day < 10) DecimalFormat("00").format(calendar.day.toLong()) else calendar.day.toString()
                    // With no listener set, the selection is simply dropped.
                    negativeListener?.let {
                        it(calendar.year.toString(), month, dayOfMonth)
                    }

                }

                // Taps on dates outside the range are ignored.
                override fun onCalendarOutOfRange(calendar: Calendar?) {
                }
            })

        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
                override fun onMonthChange(year: Int, month: Int) {
                    val calendar = java.util.Calendar.getInstance()
                    // Same arrow styling rule as in initView, applied to the month just scrolled
                    // to.
                    if (year == 2020 && month == 1) {
                        requireView().findViewById<CardView>(R.id.card_img_left)
                            .setCardBackgroundColor(Color.parseColor("#EFEFEF"))
                        requireView().findViewById<ImageView>(R.id.img_left)
                            .setImageResource(R.drawable.icon_date_left_top)
                    } else if (year == calendar.get(java.util.Calendar.YEAR) && month == calendar.get(
                            java.util.Calendar.MONTH
                        ) + 1
                    ) {
                        requireView().findViewById<CardView>(R.id.card_img_right)
                            .setCardBackgroundColor(Color.parseColor("#EFEFEF"))
                        requireView().findViewById<ImageView>(R.id.img_right)
                            .setImageResource(R.drawable.icon_date_right_top)
                    } else {
                        requireView().findViewById<CardView>(R.id.card_img_right)
                            .setCardBackgroundColor(Color.parseColor("#FFFFFF"))
                        requireView().findViewById<ImageView>(R.id.img_right)
                            .setImageResource(R.drawable.icon_date_right)
                        requireView().findViewById<CardView>(R.id.card_img_left)
                            .setCardBackgroundColor(Color.parseColor("#FFFFFF"))
                        requireView().findViewById<ImageView>(R.id.img_left)
                            .setImageResource(R.drawable.icon_date_left)
                    }
                    // The month is not padded here, e.g. year 2021 and month 7 give "2021年7月".
                    requireView().findViewById<TextView>(R.id.tv_date).text =
                        year.toString() + "年" + month.toString() + "月"
                }
            })

        requireView().findViewById<CardView>(R.id.card_img_left).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Moves one month back; the month change this causes is handled by the listener
                // above.
                requireView().findViewById<CalendarView>(R.id.calendarView)
                    .scrollToPre()
            }
        })

        requireView().findViewById<CardView>(R.id.card_img_right).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<CalendarView>(R.id.calendarView)
                    .scrollToNext()
            }
        })
    }

    var negativeListener: ((year: String, month: String, day: String) -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: (year: String, month: String, day: String) -> Unit) { negativeListener = listener }

}
