// Stand-in for NewbieGuide's HighlightOptions (see com.app.hubert.guide.NewbieGuide).
package com.app.hubert.guide.model

import android.graphics.Canvas
import android.graphics.RectF

/** How a highlight is drawn; this stand-in keeps the drawing listener but draws no highlights. */
class HighlightOptions private constructor(val onHighlightDrewListener: OnHighlightDrewListener?) {

    fun interface OnHighlightDrewListener {
        fun onHighlightDrew(canvas: Canvas, rectF: RectF)
    }

    class Builder {
        private var listener: OnHighlightDrewListener? = null
        fun setOnHighlightDrewListener(listener: OnHighlightDrewListener) = apply { this.listener = listener }
        fun build() = HighlightOptions(listener)
    }
}
