// Stand-in for com.github.huburt-Hu:NewbieGuide (JitPack, not served): shows each guide page's layout over the
// activity's content, at most setShowCounts times per label; the page's dismiss view (or, if cancelable, any tap)
// goes to the next page. Highlights are kept but not drawn. Only the members the app calls.
package com.app.hubert.guide

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.app.hubert.guide.model.GuidePage

object NewbieGuide {
    @JvmStatic
    fun with(activity: Activity) = Builder(activity)

    @JvmStatic
    fun with(fragment: Fragment) = Builder(fragment.requireActivity())

    class Builder(private val activity: Activity) {
        private var showCounts = 1
        private var label = ""
        private val pages = arrayListOf<GuidePage>()

        fun setShowCounts(count: Int) = apply { showCounts = count }
        fun setLabel(label: String) = apply { this.label = label }
        fun addGuidePage(page: GuidePage) = apply { pages += page }
        fun build() = Controller(activity, label, showCounts, pages)
    }

    class Controller(
        private val activity: Activity,
        private val label: String,
        private val showCounts: Int,
        private val pages: List<GuidePage>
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
            val root = activity.window.decorView as ViewGroup
            val frame = FrameLayout(activity)
            frame.isClickable = true
            LayoutInflater.from(activity).inflate(page.layoutRes, frame, true)
            val next = View.OnClickListener {
                root.removeView(frame)
                showPage(index + 1)
            }
            page.clickIds.forEach { frame.findViewById<View>(it)?.setOnClickListener(next) }
            if (page.everywhereCancelable) frame.setOnClickListener(next)
            root.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
