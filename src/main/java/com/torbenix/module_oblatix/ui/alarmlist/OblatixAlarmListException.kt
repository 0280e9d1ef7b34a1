package com.torbenix.module_oblatix.ui.alarmlist

/** A failed alarm-list step; [code] is one of [OblatixModuleErrorCode]. */
class OblatixAlarmListException(val code: Int, message: String) : Exception(message)
