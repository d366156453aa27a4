/*
 * Routes the user to each screen of the app. Screens that are their own activities are opened
 * straight from that activity's createIntent. Screens that are fragments are opened by starting
 * MainActivity with a FragmentBuilder: an anonymous object that builds the fragment and names the
 * transaction type, FULL_CLEAR for home and ADD_TO_STACK for the rest. Download, search and
 * settings first look through MainActivity's fragment manager, so an instance already on screen is
 * reused rather than stacked again. Those three, and gotoHome with isBack, cast the context to
 * MainActivity, so they must be called with that activity.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.ui.activity.LinkActivity
import io.norvaza.startupshow.ui.activity.LoginActivity
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.SplashActivity
import io.norvaza.startupshow.ui.activity.player.CastPlayerActivity
import io.norvaza.startupshow.ui.activity.player.LiveTvPlayerActivity
import io.norvaza.startupshow.ui.activity.player.MoviePlayerActivity
import io.norvaza.startupshow.ui.activity.player.SportEventPlayerActivity
import io.norvaza.startupshow.ui.activity.player.TvShowPlayerActivity
import io.norvaza.startupshow.ui.fragment.SettingsFragment
import io.norvaza.startupshow.ui.fragment.SpeedTestFragment
import io.norvaza.startupshow.ui.fragment.download.DownloadFragment
import io.norvaza.startupshow.ui.fragment.download.DownloadTvShowFragment
import io.norvaza.startupshow.ui.fragment.details.MovieDetailsFragment
import io.norvaza.startupshow.ui.fragment.details.TvShowDetailsFragment
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.search.SearchFragment

object NavigationUtils {

    fun gotoSplash(context: Context) {
        context.startActivity(SplashActivity.createIntent(context))
    }

    fun gotoLogin(
        context: Context,
        m3uLink: String? = null,
        credentials: Credentials? = null,
        shouldLogin: Boolean = false
    ) {
        // The optional link, credentials and login flag pass through unchanged; with the defaults,
        // plain login opens with no prefilled data.
        context.startActivity(LoginActivity.createIntent(context, m3uLink, credentials, shouldLogin))
    }

    fun gotoLinkActivity(context: Context) {
        context.startActivity(LinkActivity.createIntent(context))
    }

    /**
     * With isBack, no activity is started and the context must be a MainActivity or the cast
     * throws. Otherwise MainActivity starts with a fresh home fragment under FULL_CLEAR.
     */
    fun gotoHome(context: Context, isBack: Boolean = false) {
        if (isBack) FragmentTransactionUtils.goToDetailsFragment(context as MainActivity)
        else context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
            override fun build(): HomeFragment = HomeFragment.create()
            override val transactionType: FragmentTransactionUtils.TransactionType
                get() = FragmentTransactionUtils.TransactionType.FULL_CLEAR
        }))
    }

    fun gotoDownload(context: Context) {
        val activity = (context as MainActivity)
        val fm = activity.supportFragmentManager
        // This is true when a DownloadFragment sits anywhere in the fragment list, not only on
        // top. It is never reassigned, so it also decides the branch further down.
        var mAlreadyVisible = fm.fragments.filterIsInstance<DownloadFragment>().isNotEmpty()

        if (mAlreadyVisible) {
            val fragments = fm.fragments
            // If the download screen is already the last fragment, nothing happens.
            if (fragments.last() is DownloadFragment) return

            // Each synchronous pop lowers backStackEntryCount, so the checked index moves down.
            // For example, take fragments [Home, Download, Search] with two entries: index 2 is
            // Search, so one entry is popped. If that leaves [Home, Download] with one entry,
            // index 1 is Download and the loop stops.
            @Suppress("ControlFlowWithEmptyBody")
            while (fm.fragments[fm.backStackEntryCount] !is DownloadFragment) fm.popBackStackImmediate()
            // After the loop, one back press is forwarded to the activity.
            activity.onBackPressed()
        }

        // A new DownloadFragment is pushed through MainActivity only when none was found.
        if (!mAlreadyVisible) {
            context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
                override fun build(): DownloadFragment = DownloadFragment.create()
                override val transactionType: FragmentTransactionUtils.TransactionType
                    get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
            }))
        }
    }

    fun gotoMovie(context: Context, movie: Movie) {
        context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
            override fun build(): MovieDetailsFragment = MovieDetailsFragment.create(movie)
            override val transactionType: FragmentTransactionUtils.TransactionType
                get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
        }))
    }

    fun gotoTvShow(context: Context, tvShow: TvShow) {
        context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
            override fun build(): TvShowDetailsFragment = TvShowDetailsFragment.create(tvShow)
            override val transactionType: FragmentTransactionUtils.TransactionType
                get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
        }))
    }

    fun gotoDownloadedTvShow(context: Context, tvShow: TvShow) {
        context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
            override fun build(): DownloadTvShowFragment = DownloadTvShowFragment.create(tvShow)
            override val transactionType: FragmentTransactionUtils.TransactionType
                get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
        }))
    }

    /**
     * The mobile data flag defaults to false and is handed to the player intent as given.
     */
    fun gotoMoviePlayer(context: Context, movie: Movie, mobileDataPermissionGranted: Boolean = false) {
        context.startActivity(MoviePlayerActivity.createIntent(context, movie, mobileDataPermissionGranted))
    }

    /**
     * This overload takes a show plus Coordinates; the one below takes a single episode. Both open
     * the same player activity.
     */
    fun gotoTvShowPlayer(
        context: Context,
        tvShow: TvShow,
        coordinates: TvShow.Coordinates,
        mobileDataPermissionGranted: Boolean = false
    ) {
        context.startActivity(
            TvShowPlayerActivity.createIntent(context, tvShow, coordinates, mobileDataPermissionGranted)
        )
    }

    fun gotoTvShowPlayer(context: Context, episode: TvShow.Episode, mobileDataPermissionGranted: Boolean = false) {
        context.startActivity(TvShowPlayerActivity.createIntent(context, episode, mobileDataPermissionGranted))
    }

    fun gotoSportEventPlayer(context: Context, sportEvent: SportEvent, mobileDataPermissionGranted: Boolean = false) {
        context.startActivity(
            SportEventPlayerActivity.createIntent(context, sportEvent, mobileDataPermissionGranted)
        )
    }

    /**
     * Here update defaults to true, unlike the permission flag, which defaults to false.
     */
    fun gotoLiveTvPlayer(
        context: Context,
        playObject: LiveTvPlayObject,
        update: Boolean = true,
        mobileDataPermissionGranted: Boolean = false
    ) {
        context.startActivity(
            LiveTvPlayerActivity.createIntent(context, playObject, update, mobileDataPermissionGranted)
        )
    }

    /**
     * The cast player gets no content item, only the context.
     */
    fun gotoCastPlayer(context: Context) {
        context.startActivity(CastPlayerActivity.createIntent(context))
    }

    /**
     * This follows the same reuse steps as gotoDownload, matching SearchFragment: return if it is
     * last, pop down to it and forward a back press, or push a new one if none exists.
     */
    fun gotoSearch(context: Context) {
        val activity = (context as MainActivity)
        val fm = activity.supportFragmentManager
        var mAlreadyVisible = fm.fragments.filterIsInstance<SearchFragment>().isNotEmpty()

        if (mAlreadyVisible) {
            val fragments = fm.fragments
            if (fragments.last() is SearchFragment) return

            @Suppress("ControlFlowWithEmptyBody")
            while (fm.fragments[fm.backStackEntryCount] !is SearchFragment) fm.popBackStackImmediate()
            activity.onBackPressed()
        }

        if (!mAlreadyVisible) {
            context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
                override fun build(): SearchFragment = SearchFragment.create()
                override val transactionType: FragmentTransactionUtils.TransactionType
                    get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
            }))
        }
    }

    /**
     * This follows the same reuse steps as gotoDownload, matching SettingsFragment.
     */
    fun gotoSettings(context: Context, clearStack: Boolean = true) {
        val activity = (context as MainActivity)
        val fm = activity.supportFragmentManager
        var mAlreadyVisible = fm.fragments.filterIsInstance<SettingsFragment>().isNotEmpty()

        if (mAlreadyVisible) {
            val fragments = fm.fragments
            if (fragments.last() is SettingsFragment) return

            @Suppress("ControlFlowWithEmptyBody")
            while (fm.fragments[fm.backStackEntryCount] !is SettingsFragment) fm.popBackStackImmediate()
            activity.onBackPressed()
        }

        if (!mAlreadyVisible) {
            context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
                override fun build(): SettingsFragment = SettingsFragment.create()
                override val transactionType: FragmentTransactionUtils.TransactionType
                    get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
            }))
        }
    }

    /**
     * Unlike gotoSettings, there is no check for an existing instance; each call starts
     * MainActivity with a new SpeedTestFragment under ADD_TO_STACK.
     */
    fun gotoSpeedTest(context: Context) {
        context.startActivity(MainActivity.createIntent(context, object : MainActivity.FragmentBuilder {
            override fun build(): SpeedTestFragment = SpeedTestFragment.create()
            override val transactionType: FragmentTransactionUtils.TransactionType
                get() = FragmentTransactionUtils.TransactionType.ADD_TO_STACK
        }))
    }
}
