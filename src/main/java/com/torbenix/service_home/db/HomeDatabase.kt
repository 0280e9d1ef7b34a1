/*
 * Declares a Room database over four entity tables at schema version 7, hands out one shared
 * instance per process, and upgrades older files on disk one version at a time. getInstance reads
 * the volatile field and builds the database only on first use. buildDatabase registers six
 * migrations, and each one moves the schema exactly one version forward. So a version 1 file runs
 * all six, in order, when it is opened. The DAO accessors are implemented by code that Room
 * generates.
 */
package com.torbenix.service_home.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.torbenix.service_home.db.dao.HomeDao
import com.torbenix.service_home.db.dao.RoomDao
import com.torbenix.service_home.db.dao.RoomStateDao
import com.torbenix.service_home.db.dao.UserFamilyAssociationDao
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.RoomState
import com.torbenix.service_home.db.entity.UserFamilyAssociation

/**
 * The Room database that contains the Home, Room, RoomState and UserFamilyAssociation tables.
 * **/
@Database(
    entities = [Home::class, com.torbenix.service_home.db.entity.Room::class, RoomState::class, UserFamilyAssociation::class],
    version = 7,
    exportSchema = true
)

abstract class HomeDatabase : RoomDatabase() {

    abstract fun homeDao(): HomeDao
    abstract fun roomDao(): RoomDao
    abstract fun roomStateDao(): RoomStateDao
    abstract fun userFamilyAssociationDao(): UserFamilyAssociationDao

    companion object {
        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var INSTANCE: HomeDatabase? = null

        /**
         * This is double-checked locking. The first read skips the lock once the instance is set.
         * The second read, inside synchronized, stops two threads that both saw null from each
         * building a database.
         */
        fun getInstance(context: Context): HomeDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context): HomeDatabase {
            // The application context is used, so the singleton does not hold on to the caller's
            // Activity or Service. The file name home.db is the file whose stored version the
            // migrations compare against.
            return Room.databaseBuilder(context.applicationContext, HomeDatabase::class.java, "home.db")
                .addCallback(object : RoomDatabase.Callback() {})
                .addMigrations(migration_1_2)
                .addMigrations(migration_2_3)
                .addMigrations(migration_3_4)
                .addMigrations(migration_4_5)
                .addMigrations(migration_5_6)
                .addMigrations(migration_6_7)
                .build()
        }

        /**
         * Adds two nullable text columns, so rows that already exist read null for both.
         */
        private val migration_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `Home` ADD COLUMN `location` TEXT")
                database.execSQL("ALTER TABLE `Home` ADD COLUMN `address` TEXT")
            }
        }

        private val migration_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is added as nullable because SQLite's ADD COLUMN cannot add NOT NULL
                // without a default, and existing rows get null. migration_3_4 later rebuilds the
                // table to make the column non-null.
                database.execSQL("ALTER TABLE `Room` ADD COLUMN `sort` INTEGER ")
            }
        }

        /**
         * 重建 Room 表，使 sort 列为 NOT NULL
         */
        private val migration_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite cannot change a column to NOT NULL in place, so the table is copied into
                // a new one, the old one dropped and the copy renamed; a row whose sort is still
                // null from version 3 is copied with sort 0.
                database.execSQL("CREATE TABLE Room_new (id TEXT NOT NULL,homeId TEXT NOT NULL, name TEXT NOT NULL,imgUrl TEXT NOT NULL,createTime INTEGER NOT NULL,modifyTime INTEGER NOT NULL,  deviceCount INTEGER NOT NULL,sort INTEGER NOT NULL, PRIMARY KEY(id))")
                // The column lists are spelled out on both sides, so the copy does not depend on
                // the column order in the old table.
                database.execSQL("INSERT INTO Room_new (id, homeId, name,imgUrl,createTime,modifyTime,deviceCount,sort) SELECT id, homeId, name,imgUrl,createTime,modifyTime,deviceCount,IFNULL(sort, 0) FROM Room")
                database.execSQL("DROP TABLE Room")
                // The rename comes after the drop so that the name Room is free again. Room then
                // checks this table against the entity's expected schema.
                database.execSQL("ALTER TABLE Room_new RENAME TO Room")

            }
        }

        private val migration_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // DOUBLE gets REAL affinity in SQLite. Both columns are nullable, matching the
                // Double? longitude and latitude in Home.
                database.execSQL("ALTER TABLE `Home` ADD COLUMN `longitude` DOUBLE")
                database.execSQL("ALTER TABLE `Home` ADD COLUMN `latitude` DOUBLE")
            }
        }

        private val migration_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This column is nullable, like Home's Int? sort. None of these migrations
                // rebuilds it to NOT NULL the way Room.sort was.
                database.execSQL("ALTER TABLE `Home` ADD COLUMN `sort` INTEGER ")
            }
        }


        private val migration_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The nullability here must match UserFamilyAssociation's fields, with appUserId
                // and homeId nullable and relationType and sort non-null, or Room's schema check
                // fails after the migration.
                database.execSQL("CREATE TABLE UserFamilyAssociation (id TEXT NOT NULL,appUserId TEXT,homeId TEXT ,relationType INTEGER NOT NULL,sort INTEGER NOT NULL, PRIMARY KEY(id))")
            }
        }
    }
}
