/*
 * Mutable record linking an app user to a home, with integer flag fields that default to 0.
 */
package com.torbenix.module_user.entity

data class VoiceHome(
    var id: String,
    var appUserId: String,
    var homeId: String,
    var relationType:Int = 0 ,
    var isRokid: Int = 0,
    var isAISpeak: Int = 0,
    var isDueros: Int = 0,
    var isTmall: Int = 0,
    var isXwMusic: Int = 0,
    var homeName: String? = null,
    var createTime:Long = 0,
    var modifyTime:String? = null)
