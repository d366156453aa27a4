/*
 * Reads and writes movies stored as whole JSON rows keyed by id.
 */
package io.norvaza.core.datasource.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.norvaza.core.datasource.db.MovieRow

@Dao
interface MovieDao {

    @Query("SELECT * FROM movies WHERE id = :id")
    fun get(id: String): MovieRow?

    @Query("SELECT * FROM movies")
    fun getAll(): List<MovieRow>

    /**
     * REPLACE makes this an update too: a row with the same id is overwritten with the new JSON.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(row: MovieRow)

    @Query("DELETE FROM movies WHERE id = :id")
    fun delete(id: String)
}
