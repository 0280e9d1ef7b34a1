package com.torbenix.module_oblatix.util

import com.videogo.util.SDCardUtil

/** The storage checks before a recording. */
object EZOpenUtils {
    fun isSDCardUseable(): Boolean = SDCardUtil.isSDCardUseable()

    fun getSDCardRemainSize(): Long = SDCardUtil.getSDCardRemainSize()
}
