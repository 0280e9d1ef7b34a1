package com.torbenix.service_device.db.entity

/** A timed task of an AC partner: when (startTime, repeatTime, taskInterval) and what (ac* settings). */
data class TimedTaskReqDTO(
    var id: String,
    var zigbeeMac: String?,
    var taskIndex: Int,
    var status: Int,
    var repeatTime: Int,
    var taskInterval: Int,
    var startTime: String?,
    var controlType: Int,
    var acSwitch: String?,
    var acMode: String?,
    var acWindSpeed: String?,
    var acWindDirection: String?,
    var acTemp: Int,
    var createTime: Long,
    var modifyTime: Long,
)
