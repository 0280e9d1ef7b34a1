// Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, JitPack), not served by the registry here.
package com.app.hubert.guide.core

import android.app.Activity
import com.app.hubert.guide.model.GuidePage

class Builder(val activity: Activity) {
    var label = ""
    var showCounts = 1
    val pages = mutableListOf<GuidePage>()

    fun setLabel(label: String) = apply { this.label = label }
    fun setShowCounts(count: Int) = apply { showCounts = count }
    fun addGuidePage(page: GuidePage) = apply { pages += page }
    fun build() = Controller(this)
}
