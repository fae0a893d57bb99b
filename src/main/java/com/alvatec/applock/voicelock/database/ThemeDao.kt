/*
 * Room access interface that bulk-inserts, reads all and updates DataModelTheme rows in
 * theme_table.
 */
package com.alvatec.applock.voicelock.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.alvatec.applock.voicelock.model.DataModelTheme

@Dao
interface ThemeDao {

    /**
     * A row whose primary key already exists is overwritten, so the insert does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllTheme(theme: List<DataModelTheme>)

    @Query("SELECT * FROM theme_table ")
    fun getAll(): List<DataModelTheme>

    @Update
    fun updateTheme(theme: DataModelTheme)
}
