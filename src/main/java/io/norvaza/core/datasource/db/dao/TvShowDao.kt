/*
 * Keeps shows and their episodes in two tables linked by tvShowId, each row holding the entity's
 * JSON.
 */
package io.norvaza.core.datasource.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.norvaza.core.datasource.db.EpisodeRow
import io.norvaza.core.datasource.db.TvShowRow

/** Shows, and apart from them the episodes that have local state. */
@Dao
interface TvShowDao {

    @Query("SELECT * FROM tv_shows WHERE id = :id")
    fun get(id: String): TvShowRow?

    @Query("SELECT * FROM tv_shows")
    fun getAll(): List<TvShowRow>

    /**
     * REPLACE on the same id, so this also serves as an update of a stored show.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(row: TvShowRow)

    /**
     * Removes only the show row; its episode rows stay in the episodes table.
     */
    @Query("DELETE FROM tv_shows WHERE id = :id")
    fun delete(id: String)

    /**
     * Only the episodes stored under this show's id; an empty list when none have local state.
     */
    @Query("SELECT * FROM episodes WHERE tvShowId = :tvShowId")
    fun getEpisodes(tvShowId: String): List<EpisodeRow>

    @Query("SELECT * FROM episodes WHERE id = :id")
    fun getEpisode(id: String): EpisodeRow?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEpisode(row: EpisodeRow)

    @Query("DELETE FROM episodes WHERE id = :id")
    fun deleteEpisode(id: String)
}
