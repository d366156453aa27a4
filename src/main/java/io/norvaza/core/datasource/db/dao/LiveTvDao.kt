/*
 * Keeps the playlist's channels as one ordered set, read in position order and swapped whole by
 * replace.
 */
package io.norvaza.core.datasource.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.norvaza.core.datasource.db.LiveTvRow

/** The channels of the link mode's playlist. */
@Dao
abstract class LiveTvDao {

    @Query("SELECT * FROM channels ORDER BY position")
    abstract fun getAll(): List<LiveTvRow>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(rows: List<LiveTvRow>)

    @Query("DELETE FROM channels")
    abstract fun deleteAll()

    /**
     * One transaction, so a failed insert leaves the previous channels rather than none, and a
     * reader never sees the empty table in between.
     */
    @Transaction
    open fun replace(rows: List<LiveTvRow>) {
        deleteAll()
        insert(rows)
    }
}
