/*
 * Declares the Room schema at version 1 with two tables and hands out one instance per process.
 * The builder adds no migrations, so changing either entity needs a new version and a migration,
 * or Room fails to open the existing file.
 */
package com.torbenix.module_oblatix.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torbenix.module_oblatix.db.dao.OblatixCameraDao
import com.torbenix.module_oblatix.db.dao.OblatixChildAccountDao
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.db.entity.OblatixChildAccount

/**
 * The Room database "oblatix.db": the cameras of the child accounts and the child account of each home.
 */
@Database(entities = [OblatixCamera::class, OblatixChildAccount::class], version = 1, exportSchema = false)
abstract class OblatixDatabase : RoomDatabase() {

    abstract fun cameraDao(): OblatixCameraDao

    abstract fun childAccountDao(): OblatixChildAccountDao

    companion object {
        @Volatile
        private var INSTANCE: OblatixDatabase? = null

        /**
         * Double-checked locking. The volatile field is read first without a lock, then read again
         * inside synchronized so two threads cannot each build a database. Using the application
         * context keeps the instance from holding on to an activity.
         */
        fun getInstance(context: Context): OblatixDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, OblatixDatabase::class.java, "oblatix.db")
                    .build().also { INSTANCE = it }
            }
    }
}
