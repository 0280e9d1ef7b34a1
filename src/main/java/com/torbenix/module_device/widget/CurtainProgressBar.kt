/*
 * A seek bar fixed at 0–100 that reports progress through one listener, only when the user lets
 * go.
 */
package com.torbenix.module_device.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * 窗帘开合度条 (0-100 %): reports the position the user lets go at.
 */
class CurtainProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private var onProgress: ((Int) -> Unit)? = null

    /**
     * The bar sets its own seek-bar listener, so a later setOnSeekBarChangeListener call replaces
     * it and the progress listener stops firing.
     */
    init {
        max = 100
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                onProgress?.invoke(seekBar.progress)
            }
        })
    }

    fun setOnProgressListener(listener: (Int) -> Unit) {
        onProgress = listener
    }
}
