package com.torbenix.module_oblatix.bean

/** A camera's state from EZVIZ; no caller reads its fields. */
class EzDeviceStatusBean
