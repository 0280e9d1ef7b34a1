package com.torbenix.module_oblatix.widget.timeruler

/** A recorded span on the ruler (ms). */
data class RecordInfo(val startTime: Long, val endTime: Long)
