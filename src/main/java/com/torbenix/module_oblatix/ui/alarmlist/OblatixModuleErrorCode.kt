/*
 * Three distinct codes, 1001 to 1003, one for each kind of failed alarm-list step.
 */
package com.torbenix.module_oblatix.ui.alarmlist

object OblatixModuleErrorCode {
    const val ERROR_CODE_INVALID_VIDEO_CODE = 1001
    const val ERROR_CODE_ALARM_STATUS_SET_FAILED = 1002
    const val ERROR_CODE_ALARM_LIST_DELETE_FAILED = 1003
}
