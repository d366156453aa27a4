/*
 * Declares the Room database over the seven row tables and hands out one DAO per group of tables.
 * Episodes are reached through TvShowDao rather than a DAO of their own.
 */
package io.norvaza.core.datasource.db

import androidx.room.Database
import androidx.room.RoomDatabase
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.LiveTvDao
import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.db.dao.SportEventDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.db.dao.UserDao

/**
 * version stays 1 with no schema export, so a change to any row class needs the version raised, or
 * Room refuses to open an existing database.
 */
@Database(
    entities = [CategoryRow::class, LiveTvRow::class, MovieRow::class, TvShowRow::class, EpisodeRow::class,
        SportEventRow::class, UserRow::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun liveTvDao(): LiveTvDao
    abstract fun movieDao(): MovieDao
    abstract fun tvShowDao(): TvShowDao
    abstract fun sportEventDao(): SportEventDao
    abstract fun userDao(): UserDao
}
