/*
 * Stores each section's categories in one table keyed by type and id, so the sections never
 * overwrite each other's rows.
 */
package io.norvaza.core.datasource.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.norvaza.core.datasource.db.CategoryRow

@Dao
abstract class CategoryDao {

    /**
     * The values stored in CategoryRow.type; each section reads and replaces only its own.
     */
    companion object {
        const val MOVIE = "movie"
        const val TV_SHOW = "tvshow"
        const val SPORT_EVENT = "sport"
        const val LIVE_TV = "livetv"
    }

    /**
     * position keeps the service's order; an unknown type gives an empty list.
     */
    @Query("SELECT * FROM categories WHERE type = :type ORDER BY position")
    abstract fun get(type: String): List<CategoryRow>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(rows: List<CategoryRow>)

    @Query("DELETE FROM categories WHERE type = :type")
    abstract fun delete(type: String)

    @Query("DELETE FROM categories")
    abstract fun deleteAll()

    /**
     * Open so that Room can wrap it: delete and insert run as one transaction, so a failed insert
     * leaves the old rows.
     */
    @Transaction
    open fun replace(type: String, rows: List<CategoryRow>) {
        delete(type)
        insert(rows)
    }
}
