// Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, JitPack), not served by the registry here.
package com.app.hubert.guide

import android.app.Activity
import com.app.hubert.guide.core.Builder

object NewbieGuide {
    @JvmStatic
    fun with(activity: Activity) = Builder(activity)
}
