package io.norvaza.startupshow.di.module

import android.app.Application
import android.content.Context
import com.tonyodev.fetch2.Fetch
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** The application itself, and what comes with it. */
@Module
class AppModule(private val app: Application) {

    @Provides
    fun getContext(): Context = app

    @Provides
    fun getApp(): Application = app

    /** The default instance, configured by StartupShowApp before the first download is asked for. */
    @Provides
    @Singleton
    fun getFetch(): Fetch = Fetch.getDefaultInstance()
}
