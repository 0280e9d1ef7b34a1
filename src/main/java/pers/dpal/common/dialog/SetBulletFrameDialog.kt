/*
 * Shows a title and one non-cyclic wheel over the given options, starting on the first option, at
 * bottom gravity and full width. Confirm passes the chosen option and its index to
 * positiveListener. Both buttons call their listener first and then dismiss the dialog.
 */
package pers.dpal.common.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import pers.dpal.common.R

@SuppressLint("SetTextI18n")
class SetBulletFrameDialog(val title: String = "", val options:List<String> = listOf()) : BaseDialogFragment<Any>() {

    /**
     * The adapter wraps the constructor's options directly, so wheel positions are indexes into
     * options.
     */
    private var optionAdapter = ArrayWheelAdapter(options)
    public var positiveListener: ((String ,Int) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (String ,Int) -> Unit) { positiveListener = listener }
    public var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId(): Int = R.layout.layout_set_bullet_frame_dialog

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(title)
        requireView().findViewById<WheelView>(R.id.wv_options).apply {
            setLineSpacingMultiplier(2.5f)
            textSize = 15f
            setAdapter(optionAdapter)
            setTextColorOut(Color.parseColor("#818181"))
            setTextColorCenter(Color.parseColor("#1651E5"))
            isCyclic = false
            currentItem = 0
        }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            negativeListener?.invoke()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // options is indexed by the wheel position, so options must be non-empty when
            // confirming; with three options and the wheel on the last one, the listener gets
            // options[2] and 2.
            positiveListener?.invoke(options[requireView().findViewById<WheelView>(R.id.wv_options).currentItem],requireView().findViewById<WheelView>(R.id.wv_options).currentItem)
            dismiss()
        }
    }
}
