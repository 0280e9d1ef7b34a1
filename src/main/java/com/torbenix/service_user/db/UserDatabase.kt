/*
 * Room database with the single User table, at version 1 and with no exported schema. It is
 * reached only through getInstance, which builds one shared instance lazily on first use.
 */
package com.torbenix.service_user.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.torbenix.service_user.db.dao.UserDao
import com.torbenix.service_user.db.entity.User

/**
 * The Room database "user.db" holding the signed-in user.
 */
@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class UserDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        /**
         * Volatile makes a thread that skips the lock see a fully built instance written by
         * another thread.
         */
        @Volatile
        private var INSTANCE: UserDatabase? = null

        /**
         * One instance per process, built on the application context.
         */
        fun getInstance(context: Context): UserDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock means that two threads that both saw null
                // build only one database. applicationContext keeps a passed-in Activity from
                // being held.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, UserDatabase::class.java, "user.db")
                    .build().also { INSTANCE = it }
            }
    }
}
