package com.alvatec.applock.voicelock.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.alvatec.applock.voicelock.model.DataModelTheme

@Database(entities = [DataModelTheme::class], version = 1, exportSchema = false)
abstract class ThemeDatabase : RoomDatabase() {

    companion object {
        private const val DB_NAME = "db_theme"

        @Volatile
        private var INSTANCE: ThemeDatabase? = null

        /**
         * Returns one shared instance built on the application context, so an activity context
         * passed in is not kept.
         */
        fun getInstance(context: Context): ThemeDatabase {
            if (INSTANCE == null) {
                synchronized(this) {
                    // Queries may run on the main thread, and a version change without a migration
                    // drops the tables and the stored themes. The second check keeps a thread that
                    // waited here from building another instance.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                            context.applicationContext, ThemeDatabase::class.java, DB_NAME
                        )
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }
            return INSTANCE!!
        }
    }
    abstract fun themeDao() : ThemeDao
}
