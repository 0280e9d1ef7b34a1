@file:JvmName("NewVoiceHomeActivityKt")

package com.torbenix.module_user.ui.newvoicehome

/**
 * voicehome类型
 */
const val VOICE_ASSISTANT_TYPE = "assistant_type"

/**
 * 方舟
 */
const val ROKID = 0

/**
 * 思必驰
 */
const val SBK = 1

/**
 * 度秘
 */
const val DUEROS = 2

/**
 * 天猫精灵
 */
const val TMALL = 3

/**
 * k8音乐
 */
const val K8 = 4
