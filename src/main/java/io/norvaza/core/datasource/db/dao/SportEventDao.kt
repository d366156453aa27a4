/*
 * Stores sport events as JSON rows keyed by id. Unlike movies and shows, they are cleared all at
 * once rather than by id.
 */
package io.norvaza.core.datasource.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.norvaza.core.datasource.db.SportEventRow

@Dao
interface SportEventDao {

    @Query("SELECT * FROM sport_events WHERE id = :id")
    fun get(id: String): SportEventRow?

    @Query("SELECT * FROM sport_events")
    fun getAll(): List<SportEventRow>

    /**
     * Overwrites a row with the same id, so saving an edited event replaces its JSON.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(row: SportEventRow)

    @Query("DELETE FROM sport_events")
    fun deleteAll()
}
