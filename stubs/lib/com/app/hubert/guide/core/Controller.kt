// Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, JitPack), not served by the registry here.
package com.app.hubert.guide.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

/** Lays the guide pages over the activity one after another, at most showCounts times per label. */
class Controller(private val builder: Builder) {
    private var overlay: FrameLayout? = null
    private var index = 0

    fun show() {
        val prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE)
        val shown = prefs.getInt(builder.label, 0)
        if (shown >= builder.showCounts || builder.pages.isEmpty()) return
        prefs.edit().putInt(builder.label, shown + 1).apply()
        val decor = builder.activity.window.decorView as ViewGroup
        overlay = FrameLayout(builder.activity).also { decor.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        showPage(0)
    }

    private fun showPage(i: Int) {
        val layer = overlay ?: return
        if (i >= builder.pages.size) {
            remove()
            return
        }
        index = i
        val page = builder.pages[i]
        layer.removeAllViews()
        layer.setBackgroundColor(page.backgroundColor)
        val content = LayoutInflater.from(builder.activity).inflate(page.layoutResId, layer, false)
        layer.addView(content)
        content.findViewById<android.view.View>(page.clickToNextId)?.setOnClickListener { showPage(index + 1) }
        layer.setOnClickListener { if (page.everywhereCancelable) showPage(index + 1) }
    }

    fun remove() {
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlay = null
    }
}
