/*
 * Shows two picker wheels: the first picks a repetition interval from eight fixed options, and the
 * second picks a repeat count from 1 up to the number of times that interval fits in a day. The
 * constructor's title is the starting interval index and count is the starting repeat count.
 * initView fills the interval wheel, maps the index to a daily count and calls refresh to rebuild
 * the second wheel. The interval wheel's selection listener repeats that mapping on every change.
 * The confirm button passes both wheel positions, as zero-based indexes, to positiveListener.
 */
package pers.dpal.common.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import pers.dpal.common.R

@SuppressLint("SetTextI18n")
class RepetitionIntervalDialog(val title: Int = 0, val count: Int = 1) :
    BaseDialogFragment<Any>() {

    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()
    /**
     * Both adapters wrap lists that are still empty at this point: initView fills hours, and
     * refresh refills minutes with the repeat counts.
     */
    private var hourAdapter = ArrayWheelAdapter(hours)
    private var minuteAdapter = ArrayWheelAdapter(minutes)
    /**
     * Daily repeat count for the current interval, which is also the size of the second wheel's
     * list; for example, it is 48 while index 2 is selected.
     */
    var frequency = 0

    public var positiveListener: ((Int, Int) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (Int, Int) -> Unit) { positiveListener = listener }
    public var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId(): Int = R.layout.layout_repetition_interval

    @SuppressLint("CutPasteId")
    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        hours.add("10分钟")
        hours.add("20分钟")
        hours.add("30分钟")
        hours.add("1小时")
        hours.add("4小时")
        hours.add("8小时")
        hours.add("12小时")
        hours.add("24小时")
        requireView().findViewById<WheelView>(R.id.wv_interval).apply {
            setLineSpacingMultiplier(2.5f)
            setTextColorCenter(Color.parseColor("#1651E5"))
            textSize = 15f
            setItemsVisibleCount(5)
            isCenterLabel(true)
            setAdapter(hourAdapter)
            isCyclic = false
            // title is used as a zero-based index into hours, so 0 starts on the first option and
            // 7 on the last.
            currentItem = title
        }
        // Number of repetitions per day for the selected interval
        frequency = when (title) {
            0 -> 144
            1 -> 72
            2 -> 48
            3 -> 24
            4 -> 6
            5 -> 3
            6 -> 2
            7 -> 1
            else -> {
                // An index outside 0..7 keeps the previous value, which is 0 on first run, so
                // refresh(0) leaves the second wheel empty and positioned at 0.
                frequency
            }
        }
        refresh(frequency)
        requireView().findViewById<WheelView>(R.id.wv_interval)
            .setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    // Uses the same index-to-count table as the initialization above, so the two
                    // must be changed together; an index outside 0..7 leaves frequency and the
                    // second wheel untouched.
                    when (index) {
                        0 -> {
                            frequency = 144
                            refresh(frequency)
                        }

                        1 -> {
                            frequency = 72
                            refresh(frequency)
                        }

                        2 -> {
                            frequency = 48
                            refresh(frequency)
                        }

                        3 -> {
                            frequency = 24
                            refresh(frequency)
                        }

                        4 -> {
                            frequency = 6
                            refresh(frequency)
                        }

                        5 -> {
                            frequency = 3
                            refresh(frequency)
                        }

                        6 -> {
                            frequency = 2
                            refresh(frequency)
                        }

                        7 -> {
                            frequency = 1
                            refresh(frequency)
                        }

                        else -> {}
                    }
                }

            })
    }

    /**
     * Rebuilds the second wheel for num repeats by clearing the shared minutes list, refilling it
     * with "1" to num, setting the same adapter again and reapplying the styling; for num = 3 the
     * list becomes "1", "2", "3".
     */
    private fun refresh(num: Int) {

        minutes.clear()
        for (i in 1..num) {
            minutes.add(i.toString())
        }
        requireView().findViewById<WheelView>(R.id.wv_frequency)?.also {
                it.adapter = minuteAdapter
            }?.also {
                it.setTextColorCenter(Color.parseColor("#1651E5"))
            }
            ?.also {
                it.setLineSpacingMultiplier(2.5f)
                it.textSize = 15f
                it.setItemsVisibleCount(5)
                it.isCenterLabel(true)
                it.isCyclic = false
                // Re-applied on every refresh, so switching interval resets the selection to the
                // initial count, not the user's pick, capped at num.
                it.currentItem = (minOf(count, num) - 1).coerceAtLeast(0)
            }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            negativeListener?.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_determine).setOnClickListener {
            dismiss()
            // The listener receives two zero-based positions: the index into hours, and the repeat
            // position, which is the count minus one, so picking "3" sends 2.
            val frequency = requireView().findViewById<WheelView>(R.id.wv_interval).currentItem
            positiveListener?.invoke(
                frequency,
                requireView().findViewById<WheelView>(R.id.wv_frequency).currentItem
            )
        }
    }
}
