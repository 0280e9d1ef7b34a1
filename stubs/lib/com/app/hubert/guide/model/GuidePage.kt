// Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, JitPack), not served by the registry here.
package com.app.hubert.guide.model

import android.view.View

/** One page of a guide: a layout laid over the screen, with the id of its "next" view. */
class GuidePage private constructor() {
    var layoutResId = 0
    var clickToNextId = 0
    var everywhereCancelable = true
    var backgroundColor = 0xB0000000.toInt()
    val highLights = mutableListOf<HighLight>()

    fun setEverywhereCancelable(cancelable: Boolean) = apply { everywhereCancelable = cancelable }
    fun setLayoutRes(layoutResId: Int, vararg clickToNext: Int) = apply {
        this.layoutResId = layoutResId
        clickToNextId = clickToNext.firstOrNull() ?: 0
    }
    fun addHighLight(view: View, shape: HighLight.Shape, round: Int) = apply { highLights += HighLight(view, shape, round) }
    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

    companion object {
        @JvmStatic
        fun newInstance() = GuidePage()
    }
}
