package com.torbenix.module_device.entity

/**
 * Answer of the lock's time-password query (no caller reads its fields).
 */
class LockTimeEntity
