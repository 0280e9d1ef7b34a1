// Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, JitPack), not served by the registry here.
package com.app.hubert.guide.model

import android.view.View

/** A view the guide points at, with the shape of its frame. */
class HighLight(val view: View, val shape: Shape, val round: Int) {
    enum class Shape { CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE }
}
