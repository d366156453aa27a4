package io.norvaza.core.datasource.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The tables. Categories and playlist channels are stored by field; movies, shows, episodes,
 * sport events and the user as the JSON of their entity, which holds the local state the service
 * knows nothing of: download state and chosen subtitles.
 */
@Entity(tableName = "categories", primaryKeys = ["type", "id"])
data class CategoryRow(
    /** One of CategoryDao's types. */
    val type: String,
    val id: String,
    val title: String,
    val isEnabled: Boolean,
    val position: Int
)

/** A channel of the link mode's playlist. */
@Entity(tableName = "channels")
data class LiveTvRow(
    @PrimaryKey val id: String,
    val categoryId: String,
    val title: String,
    val imageUrl: String?,
    val mediaUrl: String?,
    val position: Int
)

@Entity(tableName = "movies")
data class MovieRow(@PrimaryKey val id: String, val json: String)

@Entity(tableName = "tv_shows")
data class TvShowRow(@PrimaryKey val id: String, val json: String)

@Entity(tableName = "episodes")
data class EpisodeRow(@PrimaryKey val id: String, val tvShowId: String, val json: String)

@Entity(tableName = "sport_events")
data class SportEventRow(@PrimaryKey val id: String, val json: String)

/** The signed-in user: a single row. */
@Entity(tableName = "users")
data class UserRow(@PrimaryKey val id: Int = 0, val json: String)
