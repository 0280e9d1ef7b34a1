// Stand-in for NewbieGuide (com.app.hubert.guide, JitPack huburt-Hu:NewbieGuide), not served by the registry here.
package com.app.hubert.guide

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.hubert.guide.model.GuidePage

/** Shows guide pages as an overlay on the activity, at most [Builder.setShowCounts] times per label. */
object NewbieGuide {
    @JvmStatic
    fun with(activity: Activity) = Builder(activity)

    @JvmStatic
    fun with(fragment: androidx.fragment.app.Fragment) = Builder(fragment.requireActivity())

    class Builder(private val activity: Activity) {
        private var showCounts = 1
        private var label = ""
        private val pages = ArrayList<GuidePage>()
        fun setShowCounts(count: Int) = apply { showCounts = count }
        fun setLabel(label: String) = apply { this.label = label }
        /** Shows the guide every time, whatever the count. */
        fun alwaysShow(always: Boolean) = apply { if (always) showCounts = Int.MAX_VALUE }
        fun addGuidePage(page: GuidePage) = apply { pages += page }
        fun build() = Controller(activity, showCounts, label, pages)
    }

    class Controller(
        private val activity: Activity, private val showCounts: Int,
        private val label: String, private val pages: List<GuidePage>
    ) {
        fun show() {
            val sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE)
            val shown = sp.getInt(label, 0)
            if (shown >= showCounts || pages.isEmpty()) return
            sp.edit().putInt(label, shown + 1).apply()
            showPage(0)
        }

        private fun showPage(index: Int) {
            if (index >= pages.size) return
            val page = pages[index]
            val decor = activity.window.decorView as ViewGroup
            val overlay = FrameLayout(activity)
            LayoutInflater.from(activity).inflate(page.layoutRes, overlay, true)
            val close = { decor.removeView(overlay); showPage(index + 1) }
            page.clickToDismissIds.forEach { id -> overlay.findViewById<android.view.View>(id)?.setOnClickListener { close() } }
            overlay.isClickable = true
            if (page.everywhereCancelable) overlay.setOnClickListener { close() }
            decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
