/*
 * Shows a bottom-anchored dialog for picking a lower and an upper limit. Each limit has a text
 * field paired with a wheel of values from 0 to 90 in steps of ten, and the two are kept in sync.
 * initView fills the fields from bottom and top and scrolls each wheel to the matching row.
 * bindListener then makes wheel scrolls write into the fields, and field edits move the wheels,
 * clamp large values and trim extra decimals. On confirm, both fields must parse and edit_down
 * must exceed edit_up before the dialog closes and positiveListener receives edit_up's text and
 * then edit_down's.
 */
package com.torbenix.module_device.dialog

import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.torbenix.module_device.R
import com.torbenix.module_device.util.DeviceUtil
import java.util.regex.Matcher
import java.util.regex.Pattern
import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.util.ToastUtils

/**
 * 底部弹出的上下限值选择弹框
 */
class NewTempAndHumiDialog(val title: String, val unit: String, val bottom: String, val top: String) :
    BaseDialogFragment<Any>() {

    /**
     * Rows shared by both wheels. The row at index k holds the text of 10*k, and both the text
     * watchers (value 10*k selects row k) and getPostion rely on this layout.
     */
    private val seconds = arrayListOf<String>("0", "10", "20", "30", "40", "50", "60", "70", "80", "90")

    /**
     * Assigned in init rather than at declaration. It must exist before initView hands it to both
     * wheels, so one adapter backs both and an index means the same row in either wheel.
     */
    private var secondAdapter: ArrayWheelAdapter<String>

    /**
     * Called after a successful confirm with edit_up's text first and edit_down's text second, as
     * raw strings rather than parsed numbers.
     */
    var positiveListener: ((String, String) -> Unit)? = null
    /**
     * Called when cancel is tapped, just before the dialog dismisses.
     */
    var negativeListener: (() -> Unit)? = null

    /**
     * Maximum digits allowed after the decimal point in either field; each afterTextChanged
     * deletes any digit past this count.
     */
    private val DECIMAL_DIGITS = 1

    init {
        secondAdapter = ArrayWheelAdapter(seconds)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_new_temp_humi_range_dialog
    }

    override fun initView() {
        view.findViewById<TextView>(R.id.tv_title).text = title
        // Anchors the dialog to the bottom of the screen and stretches it to full width.
        setGravity(Gravity.BOTTOM)
        setDialogWidth(WindowManager.LayoutParams.MATCH_PARENT)

        // Label texts meaning "upper limit" and "lower limit". The span below shrinks them for use
        // as field hints.
        val string = SpannableString("上限值")
        val string1 = SpannableString("下限值")

        val absoluteSizeSpan = AbsoluteSizeSpan(10, true) //true表示dp，false表示px

        string.setSpan(absoluteSizeSpan, 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string1.setSpan(absoluteSizeSpan, 0, string1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // edit_up gets the lower-limit hint and the value bottom. edit_down gets the upper-limit
        // hint and the value top. rv_wheel_mode pairs with edit_up and rv_wheel_minute with
        // edit_down.
        view.findViewById<EditText>(R.id.edit_up).hint = SpannableString(string1)
        view.findViewById<EditText>(R.id.edit_up).setText(bottom)

        view.findViewById<EditText>(R.id.edit_down).hint = SpannableString(string)
        view.findViewById<EditText>(R.id.edit_down).setText(top)

        // Both unit labels show the same unit text.
        view.findViewById<TextView>(R.id.tv_up_company).text = unit
        view.findViewById<TextView>(R.id.tv_down_company).text = unit


        //下限值
        view.findViewById<WheelView>(R.id.rv_wheel_mode).run {
            // Both wheels get identical styling and are non-cyclic, so scrolling stops at rows 0
            // and 9.
            this.setLineSpacingMultiplier(2.5f)
            this.setTextSize(15f)
            this.isCenterLabel(true)
            this.setAdapter(secondAdapter)
            this.setCyclic(false)

            // Scrolls to the row equal to bottom. A value that is not one of the rows, e.g. "15",
            // lands on row 0.
            setCurrentItem(getPostion(this@NewTempAndHumiDialog.bottom))
        }

        //上限值
        view.findViewById<WheelView>(R.id.rv_wheel_minute).run {
            this.setLineSpacingMultiplier(2.5f)
            this.setTextSize(15f)
            this.isCenterLabel(true)
            this.setAdapter(secondAdapter)
            this.setCyclic(false)
            // Same lookup for top. Both bottom and top must parse as numbers, because getPostion
            // converts them with toFloat.
            setCurrentItem(getPostion(this@NewTempAndHumiDialog.top))
        }


    }

    /**
     * Wires two-way sync for each wheel and field pair, plus the cancel and confirm buttons.
     */
    override fun bindListener() {
        //滑动切换
        view.findViewById<WheelView>(R.id.rv_wheel_mode).setOnItemSelectedListener(object :
            OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Writes the picked row's text into edit_up. Index 3 gives "30", which fires
                // edit_up's watcher, and that watcher selects row 3 again.
                view.findViewById<EditText>(R.id.edit_up).setText(seconds[index])
            }

        })

        view.findViewById<WheelView>(R.id.rv_wheel_minute).setOnItemSelectedListener(object :
            OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Same for the upper pair: the row text goes into edit_down, whose watcher moves
                // rv_wheel_minute back to that row.
                view.findViewById<EditText>(R.id.edit_down).setText(seconds[index])
            }

        })


        //输入切换滚动效果
        view.findViewById<EditText>(R.id.edit_up).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every change to edit_up and skips empty text entirely.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Matches only whole numbers from 0 to 99 without a leading zero. "7" and "42"
                    // match, while "07", "100" and "4.5" fall through to the else branch.
                    val p = Pattern.compile("^(99|[1-9]\\d|\\d)\$")
                    val m: Matcher = p.matcher(s.toString())
                    if (m.find() || "" == s.toString()) {

                        // Only exact multiples of ten move the wheel, with value 10*k selecting
                        // row k. A matching integer such as 42 leaves rv_wheel_mode where it is.
                        when {
                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 90f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 90f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(9)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 80f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 80f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(8)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 70f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 70f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(7)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 60f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 60f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(6)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 50f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 50f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(5)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 40f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 40f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(4)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 30f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 30f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(3)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 20f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 20f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(2)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 10f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 10f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(1)
                            }
                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 0f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 0f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_mode)
                                    .setCurrentItem(0)
                            }
                        }

                    } else {
                        // Text that fails the pattern, such as decimals or numbers of three or
                        // more digits, is clamped only when it exceeds 99.9.
                        val float = DeviceUtil.convertToFloat(s.toString(), 0.0f)
                        if (float > 99.9f) {
                            // Replacing the text re-enters this watcher. "99.9" fails the pattern
                            // and is not above 99.9, so the second pass changes nothing. Typing
                            // "100" becomes "99.9" with the cursor at index 3.
                            view.findViewById<EditText>(R.id.edit_up).setText("99.9")
                            view.findViewById<EditText>(R.id.edit_up)
                                .setSelection(3)
                        }
                    }
                }

            }

            // Trims extra decimals by deleting the character just before the cursor, which is
            // normally the one just typed.
            override fun afterTextChanged(s: Editable?) {
                if (s == null)
                    return
                val temp = s.toString()
                val posDot = temp.indexOf(".")
                val selectionStart = view.findViewById<EditText>(R.id.edit_up).selectionStart
                if (posDot >= 0) {
                    // For example, typing "4" after "12.3" gives "12.34". posDot is 2 and 5 - 2 -
                    // 1 = 2, which exceeds 1, so the "4" is removed.
                    if (temp.length - posDot - 1 > DECIMAL_DIGITS) {
                        // Deleting re-fires this watcher on the shorter text, which then passes
                        // the check.
                        s.delete(selectionStart - 1, selectionStart)
                        return
                    }
                }
            }

        })
        //输入切换滚动效果
        view.findViewById<EditText>(R.id.edit_down).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Mirrors edit_up's watcher but drives rv_wheel_minute. The same pattern and ten-step
            // mapping apply, so "60" selects row 6.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // Same 0-to-99 whole-number pattern as edit_up.
                    val p = Pattern.compile("^(99|[1-9]\\d|\\d)\$")
                    val m: Matcher = p.matcher(s.toString())
                    if (m.find() || "" == s.toString()) {

                        // Multiples of ten choose the wheel row; other matching integers leave
                        // rv_wheel_minute unchanged.
                        when {
                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 90f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 90f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(9)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 80f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 80f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(8)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 70f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 70f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(7)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 60f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 60f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(6)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 50f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 50f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(5)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 40f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 40f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(4)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 30f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 30f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(3)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 20f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 20f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(2)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 10f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 10f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(1)
                            }

                            DeviceUtil.convertToFloat(s.toString(), 0.0f) == 0f ||
                                    DeviceUtil.convertToFloat(
                                        s.toString(),
                                        0.0f
                                    ) == 0f -> {
                                view.findViewById<WheelView>(R.id.rv_wheel_minute)
                                    .setCurrentItem(0)
                            }
                        }
                    } else {
                        // Clamps edit_down to 99.9 under the same rule as edit_up. The re-entrant
                        // pass on "99.9" again changes nothing.
                        val float = DeviceUtil.convertToFloat(s.toString(), 0.0f)
                        if (float > 99.9f) {
                            view.findViewById<EditText>(R.id.edit_down).setText("99.9")
                            view.findViewById<EditText>(R.id.edit_down)
                                .setSelection(3)
                        }
                    }
                }
            }

            // Same decimal trimming as edit_up, using edit_down's cursor position to find the
            // character to delete.
            override fun afterTextChanged(s: Editable?) {
                if (s == null)
                    return
                val temp = s.toString()
                val posDot = temp.indexOf(".")
                val selectionStart =
                    view.findViewById<EditText>(R.id.edit_down).selectionStart
                if (posDot >= 0) {
                    // More than DECIMAL_DIGITS characters after the dot removes the character
                    // before the cursor and stops.
                    if (temp.length - posDot - 1 > DECIMAL_DIGITS) {
                        s.delete(selectionStart - 1, selectionStart)
                        return
                    }
                }
            }

        })

        // Cancel notifies and closes without reading or checking either field.
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            negativeListener?.invoke()
            dismiss()
        }

        // Confirm checks in order: edit_down parses, edit_up parses, then their order. Each
        // failure shows a toast and keeps the dialog open.
        view.findViewById<TextView>(R.id.tv_determine).setOnClickListener {
            if (view.findViewById<EditText>(R.id.edit_down).text.toString().toFloatOrNull() == null) {
                // Toast meaning the upper limit cannot be empty. It appears for any text that
                // fails to parse, not only empty text.
                ToastUtils.showToast("上限值不能为空")
                return@setOnClickListener
            }
            if (view.findViewById<EditText>(R.id.edit_up).text.toString().toFloatOrNull() == null) {
                // Toast meaning the lower limit cannot be empty, raised when edit_up does not
                // parse.
                ToastUtils.showToast("下限值不能为空")
                return@setOnClickListener
            }
            // Submission requires edit_down to be strictly greater than edit_up, so equal bounds
            // are rejected. toFloat() here only sees text that parsed in the checks above.
            if (view.findViewById<EditText>(R.id.edit_down).text.toString().toFloat() <=
                view.findViewById<EditText>(R.id.edit_up).text.toString().toFloat()
            ) {
                // Toast meaning the lower limit must be less than the upper limit. For example,
                // edit_up "30" and edit_down "30" land here.
                ToastUtils.showToast("下限值必须小于上限值")
                return@setOnClickListener
            }
            // Dismisses first, then reads both fields' current text for the listener, lower value
            // then upper.
            dismiss()
            positiveListener?.invoke(
                view.findViewById<EditText>(R.id.edit_up).text.toString(),
                view.findViewById<EditText>(R.id.edit_down).text.toString()
            )

        }
    }

    /**
     * Returns the index of the first row numerically equal to number, so "30.0" and "30" both give
     * 3. Any value not in the rows gives 0. String.toFloat throws NumberFormatException on text
     * that is not a number.
     */
    private fun getPostion(number: String): Int {

        seconds.forEachIndexed { index, s ->
            if (s.toFloat() == number.toFloat()) {
                // This non-local return leaves getPostion from inside forEachIndexed at the first
                // match.
                return index
            }
        }

        // Reached only when no row matches, so the wheel falls back to its first row, "0".
        return 0
    }


}
