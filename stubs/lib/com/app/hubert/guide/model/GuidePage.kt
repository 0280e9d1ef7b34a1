// Stand-in for NewbieGuide (com.app.hubert.guide, JitPack huburt-Hu:NewbieGuide), not served by the registry here.
package com.app.hubert.guide.model

/** One guide page: its layout and the views that close it. */
class GuidePage {
    var everywhereCancelable = true
    var layoutRes = 0
    var clickToDismissIds = intArrayOf()

    fun setEverywhereCancelable(cancelable: Boolean) = apply { everywhereCancelable = cancelable }
    fun setLayoutRes(resId: Int, vararg id: Int) = apply { layoutRes = resId; clickToDismissIds = id }
    /** Highlights are not drawn by this stand-in. */
    fun addHighLight(view: android.view.View?, shape: HighLight.Shape, round: Int) = this
    fun addHighLightWithOptions(view: android.view.View?, shape: HighLight.Shape, options: HighlightOptions) = this

    companion object {
        @JvmStatic
        fun newInstance() = GuidePage()
    }
}
