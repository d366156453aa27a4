/*
 * Declares the members-injection entry points of the app's object graph: each inject method fills
 * the injected fields of one kind of object, whether the application, a base activity or fragment,
 * a screen, a player service or the download service. AppInjector builds the component once and
 * injects the application in init. Everything else is reached through AppInjector.appComponent
 * after that.
 */
package io.norvaza.startupshow.di.component

import io.norvaza.startupshow.StartupShowApp
import io.norvaza.startupshow.background.StartupDownloadService
import io.norvaza.startupshow.background.player.LiveTvExoPlayerService
import io.norvaza.startupshow.background.player.MovieExoPlayerService
import io.norvaza.startupshow.background.player.SportEventExoPlayerService
import io.norvaza.startupshow.background.player.TvShowExoPlayerService
import io.norvaza.startupshow.ui.activity.LoginActivity
import io.norvaza.startupshow.ui.activity.SplashActivity
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.player.CastVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.exo.AbsVideoPlayerFragment

/**
 * The app's object graph, as DaggerAppComponent builds it (modules AppModule, CoreModule,
 * DataBaseModule, WebServiceModule, MediaPlayerModule). DaggerAppComponent is kept as source, so
 * this interface carries no @Component: Dagger would generate a second one.
 */
interface AppComponent {
    fun inject(startupShowApp: StartupShowApp)

    /**
     * Dagger injects the members of the declared type, so a subclass passed here gets only
     * AbsActivity's injected fields, not its own.
     */
    fun inject(absActivity: AbsActivity)

    fun inject(splashActivity: SplashActivity)

    fun inject(loginActivity: LoginActivity)

    /**
     * The same holds for fragments: subclasses passed here get only AbsFragment's fields.
     */
    fun inject(absFragment: AbsFragment)

    /**
     * Player fragments extending this type get only AbsVideoPlayerFragment's fields through this
     * entry.
     */
    fun inject(absVideoPlayerFragment: AbsVideoPlayerFragment)

    fun inject(castVideoPlayerFragment: CastVideoPlayerFragment)

    fun inject(homeFragment: HomeFragment)

    fun inject(startupDownloadService: StartupDownloadService)

    fun inject(liveTvExoPlayerService: LiveTvExoPlayerService)

    fun inject(tvShowExoPlayerService: TvShowExoPlayerService)

    fun inject(movieExoPlayerService: MovieExoPlayerService)

    fun inject(sportEventExoPlayerService: SportEventExoPlayerService)
}
