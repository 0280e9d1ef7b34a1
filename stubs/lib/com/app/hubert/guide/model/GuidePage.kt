// Stand-in for NewbieGuide's GuidePage (see com.app.hubert.guide.NewbieGuide).
package com.app.hubert.guide.model

import android.view.View

class GuidePage {
    var layoutRes = 0
        private set
    var clickIds = intArrayOf()
        private set
    var everywhereCancelable = true
        private set
    val highLights = arrayListOf<View>()

    fun setEverywhereCancelable(cancelable: Boolean) = apply { everywhereCancelable = cancelable }

    fun setLayoutRes(layoutRes: Int, vararg ids: Int) = apply {
        this.layoutRes = layoutRes
        clickIds = ids
    }

    fun addHighLight(view: View?, shape: HighLight.Shape, round: Int) = apply { view?.let { highLights += it } }

    fun addHighLight(view: View?) = apply { view?.let { highLights += it } }

    companion object {
        @JvmStatic
        fun newInstance() = GuidePage()
    }
}
