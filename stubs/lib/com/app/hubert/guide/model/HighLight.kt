// Stand-in for NewbieGuide's HighLight (see com.app.hubert.guide.NewbieGuide).
package com.app.hubert.guide.model

interface HighLight {
    enum class Shape { CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE }
}
