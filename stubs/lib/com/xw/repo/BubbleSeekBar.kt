/*
 * Runs BubbleSeekBar calls on a SeekBar: setProgress(Float) drops fractions (2.7 gives 2), and
 * touch release fires getProgressOnActionUp and getProgressOnFinally together, where the library
 * reports the latter once the thumb settles.
 */
package com.xw.repo

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.SeekBar

/**
 * Stand-in for com.xw.repo.BubbleSeekBar (com.xw.repo:bubbleseekbar, not served): a plain SeekBar
 * (0..100, 4 sections) with the members the app calls; no bubble, section labels are kept only.
 */
class BubbleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {

    fun interface CustomSectionTextArray {
        fun onCustomize(sectionCount: Int, array: SparseArray<String>): SparseArray<String>
    }

    interface OnProgressChangedListener {
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float)
        fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float)
        fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float)
    }

    private val sectionCount = 4
    var sectionTexts = SparseArray<String>()
        private set

    init {
        max = 100
    }

    fun setProgress(progress: Float) {
        setProgress(progress.toInt())
    }

    fun setCustomSectionTextArray(customSectionTextArray: CustomSectionTextArray) {
        sectionTexts = customSectionTextArray.onCustomize(sectionCount, SparseArray())
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener.onProgressChanged(this@BubbleSeekBar, progress, progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener.getProgressOnActionUp(this@BubbleSeekBar, progress, progress.toFloat())
                listener.getProgressOnFinally(this@BubbleSeekBar, progress, progress.toFloat())
            }
        })
    }
}
