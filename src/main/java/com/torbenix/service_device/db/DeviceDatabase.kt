/*
 * Keeps one shared Room database over six entity tables and hands out one DAO per table;
 * getInstance builds it on first use under a lock, so every caller gets the same instance and the
 * same invalidation tracker that the Flow queries and DevicePagingSource listen to.
 */
package com.torbenix.service_device.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.torbenix.service_device.db.dao.CombinedControlDao
import com.torbenix.service_device.db.dao.DeviceDao
import com.torbenix.service_device.db.dao.GatewayDao
import com.torbenix.service_device.db.dao.IRCodeBtnDao
import com.torbenix.service_device.db.dao.ScenePanelButtonDao
import com.torbenix.service_device.db.dao.UserUnreadMsgDao
import com.torbenix.service_device.db.entity.CombinedControl
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.IRCodeBtn
import com.torbenix.service_device.db.entity.ProdInforConverter
import com.torbenix.service_device.db.entity.ScenePanelButton
import com.torbenix.service_device.db.entity.UserUnreadMsg

/**
 * The Room database of devices, gateways, IR buttons, scene-panel buttons, combined controls and unread
 * message counts: a local cache of the cloud, so the lists read it.
 */
@Database(
    entities = [Device::class, Gateway::class, IRCodeBtn::class, ScenePanelButton::class, CombinedControl::class, UserUnreadMsg::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(ProdInforConverter::class)
abstract class DeviceDatabase : RoomDatabase() {

    abstract fun deviceDao(): DeviceDao
    abstract fun gatewayDao(): GatewayDao
    abstract fun irCodeBtnDao(): IRCodeBtnDao
    abstract fun combinedControlDao(): CombinedControlDao
    abstract fun scenePanelButtonDao(): ScenePanelButtonDao
    abstract fun userUnreadMsgDao(): UserUnreadMsgDao

    companion object {
        /**
         * Volatile lets a thread see an instance another thread has just published without taking
         * the lock on the fast path.
         */
        @Volatile
        private var INSTANCE: DeviceDatabase? = null

        fun getInstance(context: Context): DeviceDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock: a thread that waited while another built the
                // database returns that one instead of opening a second. With
                // fallbackToDestructiveMigration, a version change without a migration drops all
                // tables and their rows.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, DeviceDatabase::class.java, "device.db")
                    .fallbackToDestructiveMigration()
                    .build().also { INSTANCE = it }
            }
    }
}
