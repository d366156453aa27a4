/*
 * Provides one Room AppDatabase built from the application, and takes each DAO from that same
 * instance, so all DAOs work on one database file.
 */
package io.norvaza.core.di.module

import android.app.Application
import androidx.room.Room
import dagger.Module
import dagger.Provides
import io.norvaza.core.datasource.db.AppDatabase
import io.norvaza.core.datasource.db.dao.CategoryDao
import io.norvaza.core.datasource.db.dao.LiveTvDao
import io.norvaza.core.datasource.db.dao.MovieDao
import io.norvaza.core.datasource.db.dao.SportEventDao
import io.norvaza.core.datasource.db.dao.TvShowDao
import io.norvaza.core.datasource.db.dao.UserDao
import javax.inject.Singleton

@Module
class DataBaseModule {

    companion object {
        /**
         * The file name in the app's databases directory; a different name opens a new, empty
         * database.
         */
        private const val DATABASE_NAME = "startupshow.db"
    }

    /**
     * A singleton because each Room database object holds its own open file and connection pool.
     */
    @Provides
    @Singleton
    fun provideDb(app: Application): AppDatabase =
        Room.databaseBuilder(app, AppDatabase::class.java, DATABASE_NAME).build()

    @Provides
    @Singleton
    fun categoryDao(db: AppDatabase): CategoryDao = db.categoryDao()

    @Provides
    @Singleton
    fun liveTvDao(db: AppDatabase): LiveTvDao = db.liveTvDao()

    @Provides
    @Singleton
    fun movieDao(db: AppDatabase): MovieDao = db.movieDao()

    @Provides
    @Singleton
    fun tvShowDao(db: AppDatabase): TvShowDao = db.tvShowDao()

    @Provides
    @Singleton
    fun sportEventDao(db: AppDatabase): SportEventDao = db.sportEventDao()

    @Provides
    @Singleton
    fun userDao(db: AppDatabase): UserDao = db.userDao()
}
