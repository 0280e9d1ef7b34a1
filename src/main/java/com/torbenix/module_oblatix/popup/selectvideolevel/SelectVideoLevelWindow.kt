/*
 * A focusable drop-down window built entirely in code: a white vertical list of three text rows.
 * Tapping a row closes the window and passes the row's index to the listener set through
 * setListener.
 */
package com.torbenix.module_oblatix.popup.selectvideolevel

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.torbenix.module_oblatix.R

/**
 * The picture quality choices (0 smooth, 1 balanced, 2 high), shown under the quality button.
 */
class SelectVideoLevelWindow(activity: Activity) : PopupWindow(
    LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    /**
     * Null until setListener is called. A tap before then only closes the window.
     */
    private var listener: ((Int) -> Unit)? = null

    init {
        val layout = contentView as LinearLayout
        layout.orientation = LinearLayout.VERTICAL
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // A row's index in this list is the level it sends, so reordering the strings changes
        // which level each row reports.
        listOf(R.string.video_level_0, R.string.video_level_1, R.string.video_level_2).forEachIndexed { level, text ->
            val item = TextView(activity)
            item.setText(text)
            item.setTextColor(Color.BLACK)
            item.setPadding(40, 24, 40, 24)
            item.setOnClickListener {
                dismiss()
                listener?.invoke(level)
            }
            layout.addView(item)
        }
    }

    fun setListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun show(anchor: View) = showAsDropDown(anchor)
}
