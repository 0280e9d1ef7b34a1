/*
 * Provides the single Room database file scene.db, which holds scenes, auto scenes, groups,
 * geofences and the two group relation tables, and exposes one DAO per table family. Callers reach
 * it only through getInstance, which builds it once under a lock and caches it in a volatile
 * field. The three registered migrations each add the tables or column that their version
 * introduced.
 */
package com.torbenix.service_scene.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torbenix.service_scene.db.dao.AutoSceneDao
import com.torbenix.service_scene.db.dao.GeofencingDao
import com.torbenix.service_scene.db.dao.GroupDao
import com.torbenix.service_scene.db.dao.GroupDeviceRelationDao
import com.torbenix.service_scene.db.dao.GroupQuickRelationDao
import com.torbenix.service_scene.db.dao.SceneDao
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Geofencing
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean
import com.torbenix.service_scene.db.entity.Scene

/**
 * Schema version 6 (AutoScene added) with no 4-to-5 or 5-to-6 migration registered, so an upgrade
 * from version 4 or 5 falls back to the destructive rebuild set in buildDatabase and drops all
 * local rows; they are caches the repos fill again from the server.
 */
@Database(
    entities = [Scene::class, Group::class, Geofencing::class,GroupQuickRelationBean::class,GroupDeviceRelationBean::class, AutoScene::class], version = 6, exportSchema = false

)
abstract class SceneDatabase : RoomDatabase() {

    /**
     * Room generates the bodies of these abstract DAO accessors when it builds the database, so
     * they work only on an instance returned by getInstance.
     */
    abstract fun sceneDao(): SceneDao
    abstract fun autoSceneDao(): AutoSceneDao
    abstract fun groupDao(): GroupDao
    abstract fun geofencingDao(): GeofencingDao

     abstract fun groupQuickRelationDao():GroupQuickRelationDao

    abstract fun groupDeviceRelationDao():GroupDeviceRelationDao

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to the
         * unlocked first read in getInstance on other threads.
         */
        @Volatile
        private var INSTANCE: SceneDatabase? = null

        /**
         * Creates Group and both relation tables when upgrading from version 1. IF NOT EXISTS lets
         * the step run without failing on a file that already has them. Column names, types and
         * nullability must match the entity classes, because Room checks the migrated schema
         * against them and throws on a mismatch.
         */
        private val migration_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Group` (" +
                            "`id` TEXT NOT NULL, " +
                            "`createTime` BIGINT NOT NULL, " +
                            "`homeId` TEXT , " +
                    "`name` TEXT NOT NULL, " +
                            "`type` TEXT NOT NULL, " +
                            "`code` TEXT NOT NULL, " +
                            "`deviceCount` INTEGER NOT NULL, " +
                            "`action` TEXT , " +
                            "`quickCount` INTEGER NOT NULL," +
                            "`groupDeviceRelation` TEXT ," +
                    "`groupQuickRelation` TEXT ," +

                            "PRIMARY KEY(`id`)" + ")"
                )


                // Every column except mode is NOT NULL, so each inserted row must supply them all.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `GroupQuickRelationBean` (" +
                            "`id` TEXT NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`groupId` TEXT NOT NULL, " +
                            "`mode` TEXT , " +
                            "`delayTime` INTEGER NOT NULL, " +
                            "`duration` INTEGER NOT NULL, " +
                            "`brightness` INTEGER NOT NULL, " +
                            "`colorTemperature` INTEGER NOT NULL, " +
                            "`createTime` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`id`)" + ")"
                )


                // Of the non-key columns, only status accepts NULL here.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `GroupDeviceRelationBean` (" +
                            "`id` TEXT NOT NULL, " +
                            "`createTime` INTEGER NOT NULL, " +
                            "`groupId` TEXT NOT NULL,  " +
                       "`deviceId` TEXT NOT NULL," +
                            "`status` TEXT, " +
                     "`deviceAddGroupCount` TEXT NOT NULL," +
                            "PRIMARY KEY(`id`)" + ")"
                )
            }
        }

        /**
         * Every column except the id key is nullable, which matches the optional constructor
         * parameters of the Geofencing entity.
         */
        private val migration_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Geofencing` (" +
                            "`id` TEXT NOT NULL, " +
                            "`createTime` BIGINT , " +
                            "`distance` DOUBLE, " +
                            "`enable` BOOLEAN," +
                            "`gatewayId` TEXT, " +
                            "`homeId` TEXT ," +
                     "`name` TEXT," +
                            "`sceneId` TEXT," +
                            "`sceneImage` TEXT," +
                            "`sceneName` TEXT, " + "`type` TEXT , " +
                            "`time` TEXT ,"
                            + "PRIMARY KEY(`id`)" + ")"
                )
            }
        }


        /**
         * Rows already in Scene get NULL in the new first column, which the entity accepts because
         * first is a String?.
         */
        private val migration_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `Scene` ADD COLUMN `first` TEXT")
            }

        }

        /**
         * The first check reads the volatile field without taking the lock, so every call after
         * the database exists returns at once; only calls that arrive before it is built contend
         * for the lock.
         */
        fun getInstance(context: Context): SceneDatabase{
            // Copies the field into a local so that the null check and the return use the same
            // reference.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Another thread may have built the database while this one waited for the lock
                val existing = INSTANCE
                if (existing != null) {
                    return existing
                }
                // Building stays inside the lock, so two threads racing on first use cannot open
                // two Room instances on the same file.
                val instance = buildDatabase(context)
                INSTANCE = instance
                return instance
            }
        }


        /**
         * Uses the application context so that the cached singleton does not keep an Activity
         * alive. Room runs the registered migrations only when they form a complete chain from the
         * file's version to 6. When no such chain exists, the destructive fallback drops and
         * recreates every table instead.
         */
        private fun buildDatabase(context: Context): SceneDatabase {
            return Room.databaseBuilder(context.applicationContext, SceneDatabase::class.java,
                "scene.db"
            )
                .fallbackToDestructiveMigration()
                .addMigrations(migration_1_2, migration_2_3, migration_3_4)
                .build()
        }
    }


}
