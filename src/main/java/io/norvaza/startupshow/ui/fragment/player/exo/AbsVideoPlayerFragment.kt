/*
 * Hosts an ExoPlayer PlayerView and is the abstract base for the video player screens: it wires up
 * the on-screen controls, the sleep timer, subtitles, resize and lock modes, and the switch
 * between local and cast playback. Subclasses supply the link reload, the background-service
 * caller, its bundle and the cast item. Each onStart registers a connectivity receiver, binds the
 * view to the local or cast player and stops the background service. Each onStop unregisters that
 * receiver and then either stops playback or hands it to the service. PlayerViewModel and
 * TimerViewModel LiveData then drive the loader, the controls and the end state through shared
 * flags such as isControlProcessed, isLocked, hasSubtitles, hasTimer and shouldStartService.
 */
package io.norvaza.startupshow.ui.fragment.player.exo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.framework.CastButtonFactory
import io.norvaza.core.error.PlayerErrorType
import io.norvaza.core.player.IExoPlayerController
import io.norvaza.core.player.utils.CustomTimeBar
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.ColorTransparencyUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.enableTranslucency
import io.norvaza.core.utils.isTrue
import io.norvaza.core.utils.setOnLongPressLoop
import io.norvaza.core.viewmodel.ErrorViewModel
import io.norvaza.core.viewmodel.TimerViewModel
import io.norvaza.core.viewmodel.player.PlayerViewModel
import io.norvaza.data.entity.SubtitlesIdentity
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.player.ExoPlayerService
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.activity.player.AbsPlayerActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.manager.CastPlayerManager
import io.norvaza.startupshow.utils.objects.Alert
import io.norvaza.startupshow.utils.objects.DataUsageUtils
import io.norvaza.startupshow.utils.objects.showPlayerErrorAlert
import io.norvaza.startupshow.utils.objects.showSleepSoonDialog
import io.norvaza.startupshow.utils.objects.showSleepTimerDialog
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Concrete players implement the four abstract members. The rest of the class runs off lifecycle
 * callbacks, click listeners and LiveData observers, and never calls itself from outside.
 */
abstract class AbsVideoPlayerFragment : AbsFragment(R.layout.fragment_video_player, false) {

    /**
     * Reached through updateLinkWithoutReset, so shouldReset is already false here. It is true
     * only after onMediaChanged, which lets an implementation tell a reload of the same media from
     * a new one.
     */
    abstract fun updateLink()
    /**
     * Started in onStop with the service bundle when playback moves to the background. Stopped in
     * onStart and when the sleep timer finishes.
     */
    protected abstract val serviceCaller: ExoPlayerService.IServiceCaller
    /**
     * onStop writes the remaining sleep-timer time into this bundle through apply, so the entries
     * land in the bundle the getter returns. When it is null, the service is started with null
     * data.
     */
    protected abstract val serviceData: Bundle?
    abstract val castData: MediaQueueItem?

    protected val playerViewModel: PlayerViewModel by viewModels { appViewModelFactory }
    private val errorViewModel: ErrorViewModel by viewModels { appViewModelFactory }
    private val timerViewModel: TimerViewModel by viewModels { appViewModelFactory }

    /**
     * Resolved once, on first access. If the context is null at that moment the value stays null
     * for the fragment's life, and every cast-related call is then skipped.
     */
    protected val castPlayerManager: CastPlayerManager? by lazy { context?.let { CastPlayerManager.getInstance(it) } }

    /**
     * Decides whether onStop hands playback to the background service. It is cleared in
     * multi-window mode, by changePlayer and when the sleep timer finishes, and set again when the
     * fragment leaves multi-window mode.
     */
    private var shouldStartService = true
    /**
     * Both resume flags are read once in onResume and then cleared, unless a pause dialog is
     * showing. Reload takes precedence over replay.
     */
    protected var shouldReloadOnResume = false
    protected var shouldReplayOnResume = false

    /**
     * Hooks for subclasses: onPause runs after the fragment's own onPause work, and onEnded runs
     * when playback reaches STATE_ENDED.
     */
    protected var onPause: () -> Unit = {}
    protected var onEnded: () -> Unit = {}

    protected var onSubtitlesChosen: ((SubtitlesIdentity) -> Unit) = {}

    /**
     * True once the controls have been revealed after the first STATE_READY. onMediaChanged and
     * onPlayerError reset it, so the next STATE_READY reveals the controls again.
     */
    private var isControlProcessed = false
    protected open val hasControl: Boolean = true

    /**
     * Largest display density seen so far. It survives recreation through the saved state, so a
     * later, smaller density can be recognised as a shrunken multi-window.
     */
    private var maxAdjustedDensity = 0F

    protected var isPauseDialog = false
    protected var isMobileDialog = false

    private var isSamsungPopUp = false

    /**
     * Stored on the hosting activity, so it outlives this fragment. If the activity is not an
     * AbsPlayerActivity, it reads false and writes are dropped.
     */
    protected var mobileDataPermissionGranted: Boolean
        get() = (activity as? AbsPlayerActivity)?.mobileDataPermissionGranted ?: false
        set(value) {
            (activity as? AbsPlayerActivity)?.mobileDataPermissionGranted = value
        }

    /**
     * Default handling for AVI_ERROR is to close the screen; subclasses may override it.
     */
    protected open fun onAviError() {
        activity?.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance counts as already processed, so initViews skips forcing the loader
        // on and the controls off.
        isControlProcessed = savedInstanceState != null
    }

    override fun initViewModels() {
        // Must run before the view-model accesses below (see the property delegates above).
        AppInjector.appComponent.inject(this)

        with(playerViewModel) {
            getSubtitlesData().observe(this@AbsVideoPlayerFragment, Observer { onSubtitles(it) })
            getPlayerErrorData().observe(this@AbsVideoPlayerFragment, Observer { onPlayerError(it) })
            getEventData().observe(this@AbsVideoPlayerFragment, Observer { onPlayerEvent(it) })
            getCurrentSubtitlesIndexData().observe(this@AbsVideoPlayerFragment, Observer { onCurrentSubtitlesIndex(it) })
        }

        // Timer states drive the sleep-timer button, the one-minute warning and the shutdown on
        // expiry.
        timerViewModel.getTimerData().observe(this, Observer { onTimerEvent(it) } )
    }

    companion object {
        /**
         * Width threshold in dp. A multi-window narrower than this shows the side buttons without
         * their text labels.
         */
        private const val MULTI_WINDOW_WIDTH = 500
        /**
         * Repeat interval in milliseconds for the long-press rewind and forward loops.
         */
        protected const val LONG_PRESS_LOOP_DELAY = 200L
        const val TIMER_TIME_LEFT = "TIMER_TIME_LEFT"
        const val TIMER_TIME_UNIT = "TIMER_TIME_UNIT"
        const val EPISODES_WITHOUT_PAUSE_COUNT = 3
        protected const val MAX_DENSITY = "MAX_DENSITY"
        /**
         * The four tags drive the resize cycle in toggleResize. Each tag names the mode the next
         * tap applies, in the order Zoom, Fill, Fit screen width, Default, then back to Zoom.
         */
        private const val DEFAULT_TAG = "Default"
        private const val ZOOM_TAG = "Zoom"
        private const val FILL_TAG = "Fill"
        private const val FIXED_WIDTH_TAG = "Fit screen width"
        /**
         * Companion state, shared by every instance. It is reset to 0 in initViews, onPause and
         * onDestroy, and set to -1 by any tap on the player or its controls.
         */
        var episodesCounter = 0
        var downloadedEpisodesCounter = 0
    }

    /**
     * Toggled by the lock button. While it is true, toggleLock, toggleLoader, toggleEndState and
     * togglePlayerControl keep most controls hidden.
     */
    protected var isLocked = false
    /**
     * True while a sleep timer is running, so a locked screen still shows the timer button.
     */
    private var hasTimer = false

    override fun initViews() {
        episodesCounter = 0
        val playerView = requireView().findViewById<PlayerView>(R.id.video_view)
        // Any tap on the video surface counts as user activity and marks the counter as -1.
        playerView.setOnClickListener { episodesCounter = -1 }

        with(playerView) {
            with(findViewById<SideIconText>(R.id.resize_btn)) {
                // Starts the cycle at Zoom, so the first tap applies zoom.
                tag = ZOOM_TAG
            }

            findViewById<SideIconText>(R.id.resize_btn).setOnClickListener {
                episodesCounter = -1
                toggleResize()
            }

            findViewById<ImageView>(R.id.lock_button).setOnClickListener {
                episodesCounter = -1
                isLocked = !isLocked
                toggleLock(isLocked)
            }

            // Returning false lets the time bar still handle the touch for seeking; the listener
            // only records the activity.
            findViewById<CustomTimeBar>(R.id.exo_progress).setOnTouchListener { _, _ ->
                episodesCounter = -1
                false
            }

            showController()

            findViewById<ImageView>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }

            // Covers the surface until the first STATE_READY hides it in onPlayerEvent.
            findViewById<View>(R.id.manual_shutter).visibility = View.VISIBLE

            // Styles subtitles and the controller according to whether a cast session is already
            // active.
            initPlayerControl(castPlayerManager?.isCasting.isTrue())

            CastButtonFactory.setUpMediaRouteButton(context, findViewById<MediaRouteButton>(R.id.cast_button))

            // Registers for cast-session changes, so the view can later rebind between the local
            // and the cast player.
            initCastPlayer()

            // When branding supplies a colour, the played part of the bar and the scrubber use it.
            BrandingUtils.color?.let { color ->
                findViewById<CustomTimeBar>(R.id.exo_progress).setPlayedColor(color)
                findViewById<CustomTimeBar>(R.id.exo_progress).setScrubberColor(color)
            }

            findViewById<SideIconText>(R.id.sleep_timer_icon_text).setOnClickListener {
                episodesCounter = -1
                playerView.hideController()
                // The dialog passes the chosen option to timerViewModel.startTimer. The resulting
                // timer states reach onTimerEvent through the observer set up in initViewModels.
                playerView.context.showSleepTimerDialog(timerViewModel.options, timerViewModel::startTimer)
            }

            // On a fresh start the loader shows and the controls stay hidden until onPlayerEvent
            // sees STATE_READY.
            if (!isControlProcessed) {
                toggleLoader(true)
                togglePlayerControl(false)
            }

            setupFullscreenMode()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            // Saved so the multi-window density comparison still works after recreation.
            putFloat(MAX_DENSITY, maxAdjustedDensity)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Bundle.getFloat returns 0 for a missing key, and a null bundle also gives 0, so the next
        // density reading becomes the maximum.
        maxAdjustedDensity = savedInstanceState?.getFloat(MAX_DENSITY) ?: 0F
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen resets the shared counter before the subclass hook runs.
        episodesCounter = 0
        onPause.invoke()
    }

    override fun onDestroy() {
        super.onDestroy()
        episodesCounter = 0
        // Stops the one-second polling timer started by checkIfEnded.
        timer?.cancel()
    }

    override fun onStop() {
        super.onStop()
        // Set when the window has shrunk below the largest density seen while in multi-window
        // mode. In that case playback is paused as the fragment stops.
        if (isSamsungPopUp) {
            playerViewModel.pause()
        }
        // backPressed comes from AbsFragment. Leaving by back stops playback; any other stop
        // starts the background service, unless shouldStartService was cleared.
        if (backPressed) {
            playerViewModel.stop()
        } else {
            if (shouldStartService) {
                context?.run {
                    val data = serviceData?.apply {
                        // With no running timer the service receives 0 as the time left.
                        val timeLeft = timerViewModel.getTimerData().value?.time?.duration ?: 0L
                        putLong(TIMER_TIME_LEFT, timeLeft)
                    }
                    // The time unit is written only when the bundle exists, and it may be null
                    // when no timer has run.
                    data?.putSerializable(TIMER_TIME_UNIT, timerViewModel.getTimerData().value?.time?.timeUnit)
                    serviceCaller.start(this, data)
                }
            }
        }
        // Pairs with the registration in onStart, so the receiver is live only between onStart and
        // onStop.
        activity?.unregisterReceiver(updateLinkReceiver)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the multi-window or full-size layout for the new window size.
        transformForMultiwindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val adjustedDensity = resources.displayMetrics.density
            // Example: if the largest density seen is 3.0 and the window now reports 2.0 while in
            // multi-window mode, the flag becomes true. It is checked before the maximum is
            // updated below.
            isSamsungPopUp = adjustedDensity < maxAdjustedDensity && activity?.isInMultiWindowMode == true
        }

        // Updated after the comparison, so the current reading is always compared against earlier
        // ones only.
        if (resources.displayMetrics.density > maxAdjustedDensity) {
            maxAdjustedDensity = resources.displayMetrics.density
        }
    }

    override fun onStart() {
        super.onStart()
        transformForMultiwindow()
        // Only the legacy connectivity-change action is filtered. Its broadcasts reach
        // updateLinkReceiver, which reloads the link after connectivity returns.
        activity?.registerReceiver(updateLinkReceiver, IntentFilter().apply {
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
        })
        // Binds the view and the play, rewind and forward buttons to the cast player when casting,
        // otherwise to the local player.
        initPlayer(castPlayerManager?.isCasting.isTrue())
        context?.run {
            // The fragment is visible again, so the background service started in onStop is
            // stopped.
            serviceCaller.stop(this)
        }
        // Lets the view model re-emit a pending error, which is then handled in onPlayerError.
        playerViewModel.checkError()
    }

    /**
     * Applies the mode named by the button's current tag and then advances the tag. Zoom and Fill
     * also change the window cutout and layout flags on API 28 and above, and each step shows a
     * short toast.
     */
    private fun toggleResize() {
        with(requireView().findViewById<PlayerView>(R.id.video_view)) {
            with(requireView().findViewById<SideIconText>(R.id.resize_btn)) {
                if (tag == ZOOM_TAG) {
                    // Zoom lets the video extend into the display cutout and past the window
                    // limits.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity?.window?.attributes?.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        activity?.window?.setFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        )
                    }
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    ToastUtils.showQuickToast(
                        requireContext(),
                        resources.getString(R.string.zoom)
                    )
                    tag = FILL_TAG
                } else if (tag == FILL_TAG) {
                    // Fill undoes the cutout extension and keeps the layout inside the screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity?.window?.attributes?.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                        activity?.window?.setFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        )
                    }
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    ToastUtils.showQuickToast(
                        requireContext(),
                        resources.getString(R.string.fill)
                    )
                    tag = FIXED_WIDTH_TAG
                } else if (tag == FIXED_WIDTH_TAG) {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    ToastUtils.showQuickToast(
                        requireContext(),
                        resources.getString(R.string.fixed_width)
                    )
                    tag = DEFAULT_TAG
                } else if (tag == DEFAULT_TAG) {
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    ToastUtils.showQuickToast(
                        requireContext(),
                        resources.getString(R.string.original_size)
                    )
                    tag = ZOOM_TAG
                }
            }
        }
    }

    /**
     * On API 24 and above, switches the controls between a compact multi-window layout and the
     * full-size one, and sets shouldStartService to match. Below API 24 nothing changes.
     */
    private fun transformForMultiwindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity?.isInMultiWindowMode == true) {
                setupFullscreenMode()
                // No background service is started while the screen shares the display.
                shouldStartService = false
                with(requireView()) {
                    findViewById<TextView>(R.id.title_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                    findViewById<TextView>(R.id.subtitle_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                    findViewById<TextView>(R.id.exo_position).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                    findViewById<TextView>(R.id.exo_duration).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)


                    // Example: a 600 dp wide window keeps 14 sp labelled buttons, while a 400 dp
                    // one clears the labels and leaves only the icons.
                    if ((activity?.resources?.configuration?.screenWidthDp ?: 0) > MULTI_WINDOW_WIDTH) {
                        findViewById<SideIconText>(R.id.episodes_icon_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                        findViewById<SideIconText>(R.id.subtitles_icon_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                        findViewById<SideIconText>(R.id.next_episode_icon_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                        findViewById<SideIconText>(R.id.episodes_icon_text).setText(resources.getString(R.string.player_episodes))
                        findViewById<SideIconText>(R.id.subtitles_icon_text).setText(resources.getString(R.string.player_subtitles))
                        findViewById<SideIconText>(R.id.next_episode_icon_text).setText(resources.getString(R.string.player_next_episode))
                    } else {
                        findViewById<SideIconText>(R.id.episodes_icon_text).setText("")
                        findViewById<SideIconText>(R.id.subtitles_icon_text).setText("")
                        findViewById<SideIconText>(R.id.next_episode_icon_text).setText("")
                    }
                    // The sleep-timer button is hidden in multi-window mode. The full-size branch
                    // below shows it again.
                    findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.buttons_layout).layoutParams =
                        (findViewById<LinearLayout>(R.id.buttons_layout).layoutParams as ViewGroup.MarginLayoutParams).apply {
                            // Margins are given in dp and converted to pixels; at density 2.0, 8
                            // dp becomes 16 px.
                            bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                8F,
                                resources.displayMetrics
                            ).toInt()
                        }

                    findViewById<CustomTimeBar>(R.id.exo_progress).layoutParams =
                        (findViewById<CustomTimeBar>(R.id.exo_progress).layoutParams as ViewGroup.MarginLayoutParams).apply {
                            bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                8F,
                                resources.displayMetrics
                            ).toInt()
                            leftMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                8F,
                                resources.displayMetrics
                            ).toInt()
                            rightMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                8F,
                                resources.displayMetrics
                            ).toInt()
                        }
                    // The position and duration labels narrow to 60 dp here and widen to 80 dp in
                    // the full-size layout.
                    findViewById<TextView>(R.id.exo_position).layoutParams =
                        findViewById<TextView>(R.id.exo_position).layoutParams.apply {
                            width = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                60F,
                                resources.displayMetrics
                            ).toInt()
                        }
                    findViewById<TextView>(R.id.exo_duration).layoutParams =
                        findViewById<TextView>(R.id.exo_duration).layoutParams.apply {
                            width = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                60F,
                                resources.displayMetrics
                            ).toInt()
                        }
                }
            } else {
                // Outside multi-window mode the service hand-off in onStop is allowed again, and
                // the sizes, labels and margins go back to their full values.
                shouldStartService = true
                with(requireView()) {
                    findViewById<TextView>(R.id.title_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 18F
                    )
                    findViewById<TextView>(R.id.subtitle_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 16F
                    )
                    findViewById<TextView>(R.id.exo_position).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 18F
                    )
                    findViewById<TextView>(R.id.exo_duration).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 18F
                    )
                    findViewById<SideIconText>(R.id.episodes_icon_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 18F
                    )
                    findViewById<SideIconText>(R.id.subtitles_icon_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 18F
                    )
                    findViewById<SideIconText>(R.id.next_episode_icon_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, 18F
                    )
                    findViewById<SideIconText>(R.id.episodes_icon_text).setText(resources.getString(R.string.player_episodes))
                    findViewById<SideIconText>(R.id.subtitles_icon_text).setText(resources.getString(R.string.player_subtitles))
                    findViewById<SideIconText>(R.id.next_episode_icon_text).setText(resources.getString(R.string.player_next_episode))

                    if (requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility == View.GONE)
                        requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility = View.VISIBLE

                    findViewById<LinearLayout>(R.id.buttons_layout).layoutParams =
                        (findViewById<LinearLayout>(R.id.buttons_layout).layoutParams as ViewGroup.MarginLayoutParams).apply {
                            bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16F,
                                resources.displayMetrics
                            ).toInt()
                        }

                    findViewById<CustomTimeBar>(R.id.exo_progress).layoutParams =
                        (findViewById<CustomTimeBar>(R.id.exo_progress).layoutParams as ViewGroup.MarginLayoutParams).apply {
                            bottomMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16F,
                                resources.displayMetrics
                            ).toInt()
                            leftMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16F,
                                resources.displayMetrics
                            ).toInt()
                            rightMargin = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16F,
                                resources.displayMetrics
                            ).toInt()
                        }
                    findViewById<TextView>(R.id.exo_position).layoutParams =
                        findViewById<TextView>(R.id.exo_position).layoutParams.apply {
                            width = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                80F,
                                resources.displayMetrics
                            ).toInt()
                        }
                    findViewById<TextView>(R.id.exo_duration).layoutParams =
                        findViewById<TextView>(R.id.exo_duration).layoutParams.apply {
                            width = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                80F,
                                resources.displayMetrics
                            ).toInt()
                        }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // A mobile-data dialog from a previous visit no longer counts as showing.
        isMobileDialog = false

        // Same density check as in onConfigurationChanged, so the pause-on-stop flag reflects the
        // window at resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val adjustedDensity = resources.displayMetrics.density
            isSamsungPopUp = adjustedDensity < maxAdjustedDensity && activity?.isInMultiWindowMode == true
        }

        if (resources.displayMetrics.density > maxAdjustedDensity) {
            maxAdjustedDensity = resources.displayMetrics.density
        }

        // While a pause dialog is up, both flags stay set and are acted on at a later resume.
        if (!isPauseDialog) {
            if (shouldReloadOnResume) {
                updateLinkWithoutReset()
            }
            else if (shouldReplayOnResume) {
                // A replay is issued only if the local player is not already playing.
                if (!playerViewModel.getPlayer().isPlaying) {
                    playerViewModel.replay(true)
                }
            }
            shouldReloadOnResume = false
            shouldReplayOnResume = false
        }
    }

    /**
     * Marks the reload as a refresh of the current media rather than a new one before asking the
     * subclass for a fresh link.
     */
    private fun updateLinkWithoutReset() {
        shouldReset = false
        updateLink()
    }

    /**
     * True for a new media item, set in onMediaChanged; false for a refresh of the same item.
     */
    protected var shouldReset = true

    private var sessionListener: SessionAvailabilityListener? = null

    /**
     * Uses one listener object and keeps it in sessionListener so onDestroyView can remove it.
     * When a session starts or ends, the controller style and the player binding are rebuilt for
     * the new target.
     */
    private fun initCastPlayer() {
        castPlayerManager?.let { manager ->
            manager.setSessionListener(object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                    initPlayerControl(true)
                    initPlayer(true)
                }

                override fun onCastSessionUnavailable() {
                    initPlayerControl(false)
                    initPlayer(false)
                }
            }.also { sessionListener = it })
        }
    }

    override fun onDestroyView() {
        // The manager outlives this view: its callbacks must not reach the view once it is gone.
        sessionListener?.let { castPlayerManager?.removeSessionListener(it) }
        super.onDestroyView()
    }

    /**
     * Applies the subtitle size and style from the view model and configures the controller for
     * casting or local playback. The background opacity is a percentage: a stored 40 becomes an
     * alpha of 0.4 on black.
     */
    private fun initPlayerControl(isCasting: Boolean) {
        with(requireView().findViewById<PlayerView>(R.id.video_view)) {
            subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, playerViewModel.getSubtitlesSize().toFloat())
            val bgOpacity = playerViewModel.getSubtitleBgOpacity().toFloat() / 100
            val subtitleBgColor =
                ColorTransparencyUtils.setOpacity(Color.BLACK, bgOpacity)
            subtitleView?.setStyle(
                CaptionStyleCompat(
                    Color.WHITE,
                    subtitleBgColor,
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                    Color.BLACK, null
                )
            )
            // While casting, the controller never auto-hides and ignores touch-to-hide. Locally it
            // hides after the configured timeout.
            controllerHideOnTouch = !isCasting
            controllerShowTimeoutMs = if (isCasting) {
                0
            } else {
                resources.getInteger(R.integer.player_navigation_show_timeout)
            }
            // When the controller disappears, the activity's fullscreen mode is applied again.
            setControllerVisibilityListener { visibility ->
                if (visibility != View.VISIBLE)
                    setupFullscreenMode()
            }
        }
        // Tints the loading spinner with the branding colour when one is set.
        BrandingUtils.color?.let { color ->
            requireView().findViewById<ProgressBar>(R.id.loader).indeterminateDrawable.setTint(color)
        }
    }

    /**
     * The cast manager and the view model are both used as controllers here. If casting is
     * requested but the manager is null, the whole binding is skipped and the view keeps its
     * previous player.
     */
    private fun initPlayer(isCasting: Boolean) {
        (if (isCasting) castPlayerManager else playerViewModel)?.run {
            with(requireView().findViewById<PlayerView>(R.id.video_view)) {
                this@run.getPlayer().let { player ->
                    requireView().findViewById<ImageView>(R.id.play_img).setOnClickListener {
                        episodesCounter = -1
                        // The play button flips playWhenReady; the icon follows through
                        // onPlayerEvent.
                        player.playWhenReady = !player.playWhenReady
                    }

                    val image = requireView().run {
                        findViewById<ImageView>(R.id.play_img)
                    }
                    // Shows the icon for the player's current state straight away, before any
                    // event arrives.
                    togglePlayPause(player.playWhenReady, image)
                    this.player = player
                }
                with(requireView()) {
                    // Holding the button rewinds by seekDistance again every 200 ms.
                    findViewById<ImageView>(R.id.rewind_image).setOnLongPressLoop(LONG_PRESS_LOOP_DELAY) {
                        episodesCounter = -1
                        this@run.rewind(seekDistance)
                    }
                    initForwardButton(this@run)
                }
            }
        }
    }

    /**
     * Open so subclasses can change what the forward button does. By default it seeks forward by
     * seekDistance on each long-press repeat.
     */
    protected open fun initForwardButton(playerController: IExoPlayerController) {
        requireView().findViewById<ImageView>(R.id.forward_image).setOnLongPressLoop(LONG_PRESS_LOOP_DELAY) {
            episodesCounter = -1
            playerController.forward(seekDistance)
        }
    }

    /**
     * Setting it also updates both skip labels, so it may only be assigned while the fragment has
     * a view; requireView throws otherwise.
     */
    protected var seekDistance: Long = 0L
        set(value) {
            field = value
            val text = TimeUtils.millsToSecond(value)
                .toString()
            requireView().findViewById<TextView>(R.id.skip_back_text).text = text
            requireView().findViewById<TextView>(R.id.skip_next_text).text = text
        }

    private fun setupFullscreenMode() {
        (activity as? AbsPlayerActivity)?.setupFullscreenMode()
    }

    /**
     * The spinner shows only while loading. The play button shows only when the screen is
     * unlocked, control is allowed, nothing is loading and hidePlayPause is false; otherwise it
     * becomes INVISIBLE, which keeps its layout space.
     */
    private fun toggleLoader(isLoading: Boolean, hidePlayPause: Boolean = false) {
        with(requireView()) {
            findViewById<ProgressBar>(R.id.loader)?.visibility = if (isLoading)
                View.VISIBLE
            else
                View.GONE
            findViewById<ImageView>(R.id.play_img)?.visibility = if (!isLocked && hasControl && !isLoading && !hidePlayPause) {
                View.VISIBLE
            }
            else {
                View.INVISIBLE
            }
        }
    }

    /**
     * Open so subclasses can choose other icons; the pause icon shows while playWhenReady is true.
     */
    protected open fun togglePlayPause(play: Boolean, imageView: ImageView) {
        imageView.setImageResource(
            if (play)
                R.drawable.ic_pause
            else
                R.drawable.ic_play
        )
    }

    /**
     * Hides or shows the controls for the lock state and announces the change with a toast. Which
     * controls are involved depends on the concrete subclass: channel buttons for live TV, episode
     * buttons for TV shows, and subtitles for everything except sport events.
     */
    private fun toggleLock(lock: Boolean) {
        requireView().findViewById<ImageView>(R.id.lock_button).setImageResource(
            if (lock)
                R.drawable.ic_lock_close
            else
                R.drawable.ic_lock_open
        )

        ToastUtils.showQuickToast(
            requireContext(),
            resources.getString(if (lock) R.string.screen_locked else R.string.screen_unlocked)
        )

        requireView().findViewById<ImageView>(R.id.back_button).visibility =
            if (lock) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<MediaRouteButton>(R.id.cast_button).visibility =
            if (lock) View.INVISIBLE else View.VISIBLE
        with(requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text)) {
            // A running sleep timer keeps its button visible even on a locked screen.
            visibility = if (lock && !hasTimer) View.INVISIBLE else View.VISIBLE
        }
        with(requireView().findViewById<SideIconText>(R.id.resize_btn)) {
            visibility = if (lock) View.INVISIBLE else View.VISIBLE
        }

        if (this is LiveTvVideoPlayerFragment) {
            with(requireView()) {
                findViewById<ImageView>(R.id.next).visibility =
                    if (lock) View.INVISIBLE else View.VISIBLE
                findViewById<ImageView>(R.id.previous).visibility =
                    if (lock) View.INVISIBLE else View.VISIBLE
                with(findViewById<SideIconText>(R.id.my_list_icon_text)) {
                    visibility = if (lock) View.INVISIBLE else View.VISIBLE
                }
            }
        }
        else {
            // Play and seek buttons are restored on unlock only after the controls have been
            // processed, so unlocking before the first STATE_READY does not reveal them early.
            if (isControlProcessed) {
                with(requireView()) {
                    findViewById<ImageView>(R.id.play_img).visibility = if (lock) View.INVISIBLE else View.VISIBLE
                    findViewById<ImageView>(R.id.rewind_image).visibility = if (lock) View.INVISIBLE else View.VISIBLE
                    findViewById<ImageView>(R.id.forward_image).visibility =
                        if (lock) View.INVISIBLE else View.VISIBLE
                    findViewById<TextView>(R.id.skip_back_text).visibility =
                        if (lock) View.INVISIBLE else View.VISIBLE
                    findViewById<TextView>(R.id.skip_next_text).visibility =
                        if (lock) View.INVISIBLE else View.VISIBLE
                }
            }
            requireView().findViewById<TextView>(R.id.exo_position).visibility =
                if (lock) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<CustomTimeBar>(R.id.exo_progress).visibility =
                if (lock) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.exo_duration).visibility =
                if (lock) View.INVISIBLE else View.VISIBLE

            if (this is TvShowVideoPlayerFragment) {
                requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility =
                    if (lock) View.INVISIBLE else View.VISIBLE
                requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility =
                    if (lock) View.INVISIBLE else View.VISIBLE
            }
            if (this !is SportEventVideoPlayerFragment) {
                // The subtitles button is touched only when onSubtitles last reported at least one
                // track, for the media now playing.
                if (hasSubtitles) {
                    requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility =
                        if (lock) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    /**
     * At the end of playback, forward seeking is hidden and the controller no longer hides on
     * touch, so it stays on screen with the end-state buttons.
     */
    private fun toggleEndState(hasEnded: Boolean) {
        requireView().findViewById<ImageView>(R.id.forward_image)?.visibility =
            if (hasControl && !hasEnded && !isLocked)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<TextView>(R.id.skip_next_text)?.visibility =
            if (hasControl && !hasEnded && !isLocked)
                View.VISIBLE
            else
                View.GONE

        requireView().findViewById<PlayerView>(R.id.video_view)
            ?.controllerHideOnTouch = !hasEnded
    }

    /**
     * Turns the play button into a replay button; it is visible only when control is allowed.
     */
    protected fun setReplayIcon() {
        requireView().findViewById<ImageView>(R.id.play_img)?.visibility =
            if (hasControl)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<ImageView>(R.id.play_img)?.setImageResource(R.drawable.ic_replay)
    }

    /**
     * Every control requires hasControl and shouldShow. The rewind button, the back-skip label,
     * the position, the time bar and the duration also stay hidden while locked. The resize button
     * ignores hasControl and becomes INVISIBLE rather than GONE.
     */
    protected open fun togglePlayerControl(shouldShow: Boolean) {
        requireView().findViewById<ImageView>(R.id.play_img)?.visibility =
            if (hasControl && shouldShow)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<TextView>(R.id.skip_back_text)?.visibility =
            if (hasControl && shouldShow && !isLocked)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<TextView>(R.id.skip_next_text)?.visibility =
            if (hasControl && shouldShow)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<ImageView>(R.id.rewind_image)?.visibility =
            if (hasControl && shouldShow && !isLocked)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<ImageView>(R.id.forward_image)?.visibility =
            if (hasControl && shouldShow)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<TextView>(R.id.exo_position)?.visibility =
            if (hasControl && shouldShow && !isLocked)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<CustomTimeBar>(R.id.exo_progress)?.visibility =
            if (hasControl && shouldShow && !isLocked)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<TextView>(R.id.exo_duration)?.visibility =
            if (hasControl && shouldShow && !isLocked)
                View.VISIBLE
            else
                View.GONE
        requireView().findViewById<SideIconText>(R.id.resize_btn)?.apply {
            visibility = if (!shouldShow || isLocked) {
                View.INVISIBLE
            }
            else {
                View.VISIBLE
            }
        }
    }

    /**
     * Returns the screen to its first-load state: the player stops, the loader shows and the
     * controls stay hidden until the next STATE_READY reveals them.
     */
    protected fun onMediaChanged() {
        shouldReset = true
        isControlProcessed = false
        playerViewModel.stop()
        toggleLoader(isLoading = true)
        togglePlayerControl(shouldShow = false)
    }

    /**
     * Reflects the latest subtitle list from the view model. It is read by toggleLock to decide
     * whether the subtitles button is part of the lock toggle.
     */
    private var hasSubtitles = false

    /**
     * Pauses first, then runs onProceed at once if mobile data is already permitted. Otherwise it
     * asks through the data-usage check, unless a mobile-data dialog is already showing. Wi-Fi or
     * an explicit allowance grants the permission and proceeds; any other reaction finishes the
     * activity. The activity must be an AbsActivity for the cast.
     */
    protected fun playWithPermission(onProceed: () -> Unit) {
        activity?.run {
            playerViewModel.pause()

            if (mobileDataPermissionGranted) {
                onProceed()
            } else {
                if (!isMobileDialog) {
                    DataUsageUtils.checkMobileDataUsage(
                        this as AbsActivity,
                        DataUsageUtils.ActionType.PLAYER,
                        DataUsageUtils.ConnectivityCheckType.DO_NOT_CHECK
                    ) { reaction ->
                        val isGranted = reaction == DataUsageUtils.ReactionType.USING_WIFI || reaction == DataUsageUtils.ReactionType.ALLOW_MOBILE_DATA
                        mobileDataPermissionGranted = isGranted
                        if (isGranted) onProceed() else finish()
                    }
                }
            }
        }
    }

    private val updateLinkReceiver = object : BroadcastReceiver() {
        // Reload the link only after connectivity was lost and has come back
        var shouldUpdate: Boolean = false
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast while disconnected arms the flag; the next connected broadcast then
            // reloads.
            if (NetworkUtils.isConnected(context ?: requireContext()) && shouldUpdate) {
                shouldUpdate = false
                updateLinkWithoutReset()
            }
            else {
                // Evaluated fresh on each broadcast, so a connected broadcast that follows no loss
                // leaves the flag false.
                shouldUpdate = !NetworkUtils.isConnected(context ?: requireContext())
            }
        }
    }

    /**
     * Entry 0 disables subtitles and track i sits at position i + 1. Example: with tracks [en,
     * fr], choosing position 2 calls enableSubtitles(1) and reports SubtitlesIdentity(2, "fr") to
     * onSubtitlesChosen.
     */
    protected fun showSubtitlesDialog(exoPlayerController: IExoPlayerController) {
        val subtitles = mutableListOf<String>(getString(R.string.dialog_subtitles_disable))
        subtitles.addAll(exoPlayerController.getSubtitles())
        val subtitlesList = subtitles.toList()
        val subtitlesDialog = Alert(requireContext(), true)
            .setTitle(getString(R.string.dialog_subtitles))
            .setSingleChoiceItems(
                subtitlesList.toTypedArray(),
                exoPlayerController.getSubtitlesIndex()
            ) { dialogInterface, position ->
                if (position == 0)
                    exoPlayerController.disableSubtitles()
                else
                    exoPlayerController.enableSubtitles(position - 1)
                onSubtitlesChosen(SubtitlesIdentity(position, subtitlesList[position]))
                dialogInterface.dismiss()
                requireView().findViewById<PlayerView>(R.id.video_view).hideController()
            }
            .create()
        subtitlesDialog.enableTranslucency()
        subtitlesDialog.show()
    }

    private var timer: Timer? = null

    /**
     * Cancels any earlier timer, so at most one poll runs. It then checks the local playback state
     * every second on the UI thread and stops polling once playback has ended.
     */
    private fun checkIfEnded() {
        timer?.cancel()
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (playerViewModel.getPlayer().playbackState == Player.STATE_ENDED) {
                        timer?.cancel()
                    }
                }
            }
        }, 0, TimeUnit.SECONDS.toMillis(1))
    }

    /**
     * The button is shown here only when tracks exist and the screen is unlocked. An empty list
     * just clears the flag.
     */
    private fun onSubtitles(data: List<String>) {
        hasSubtitles = data.isNotEmpty()
        if (data.isNotEmpty() && !isLocked)
            requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility =
                View.VISIBLE
    }

    /**
     * Hides the controls and marks them unprocessed in every case. A network error is retried
     * silently. Otherwise, when the error is meant to be shown, an alert offers a type-specific
     * retry. An error that is not shown is handled silently by its type, and any other type only
     * leaves the controls hidden.
     */
    private fun onPlayerError(error: PlayerViewModel.Error) {
        context?.apply {
            isControlProcessed = false
            togglePlayerControl(false)
            if (NetworkUtils.isNetworkError(this)) {
                playerViewModel.replay(true)
            } else if (error.shouldShow) {
                // The retry action depends on the type: AVI_ERROR calls onAviError, source and
                // region errors reload the link, and anything else replays.
                val action = when (error.playerErrorType) {
                    PlayerErrorType.AVI_ERROR -> {
                        { onAviError() }
                    }
                    PlayerErrorType.SOURCE_ERROR, PlayerErrorType.REGION_ERROR -> {
                        { updateLinkWithoutReset() }
                    }
                    else -> {
                        { playerViewModel.replay(false) }
                    }
                }
                // Only a region error gets a negative action, and it turns off further VPN
                // warnings.
                val negativeAction = when (error.playerErrorType) {
                    PlayerErrorType.REGION_ERROR -> {
                        { errorViewModel.showVpnWarning = false }
                    }
                    else -> {
                        null
                    }
                }
                // After the user has declined the VPN warning once, later region errors are no
                // longer shown.
                if (error.playerErrorType != PlayerErrorType.REGION_ERROR || errorViewModel.showVpnWarning) {
                    showPlayerErrorAlert(
                        error.playerErrorType,
                        action,
                        negativeAction
                    )
                }
            }
            else if (error.playerErrorType == PlayerErrorType.SOURCE_ERROR) {
                updateLinkWithoutReset()
            }
            else if (error.playerErrorType == PlayerErrorType.REGION_ERROR) {
                updateLinkWithoutReset()
            }
            else if (error.playerErrorType == PlayerErrorType.AVI_ERROR) {
                onAviError()
            }
        }
    }

    /**
     * Updates the play icon on every event, then reacts to the playback state. Buffering shows the
     * loader. Ready hides the shutter and loader and reveals the controls once per processing
     * cycle. Ended shows the end state and runs the onEnded hook.
     */
    protected open fun onPlayerEvent(playerState: PlayerViewModel.PlayerState) {
        togglePlayPause(
            playerState.playWhenReady,
            requireView().findViewById<ImageView>(R.id.play_img)
        )
        when (playerState.playbackState) {
            Player.STATE_BUFFERING -> {
                toggleLoader(isLoading = true)
            }
            Player.STATE_READY -> {
                if (!isControlProcessed) {
                    togglePlayerControl(shouldShow = true)
                    isControlProcessed = true
                }
                requireView().findViewById<View>(R.id.manual_shutter).visibility = View.INVISIBLE
                toggleLoader(isLoading = false)
                toggleEndState(hasEnded = false)

                // When the view model reports the video format, playback is handed over through
                // changePlayer.
                if (playerViewModel.checkVideoFormat()) {
                    changePlayer()
                }
            }
            Player.STATE_ENDED -> {
                toggleLoader(isLoading = false, hidePlayPause = true)
                toggleEndState(hasEnded = true)
                onEnded.invoke()
            }
        }
    }

    /**
     * Open for subclasses. By default it stops local playback and prevents onStop from starting
     * the background service.
     */
    protected open fun changePlayer() {
        shouldStartService = false
        playerViewModel.stop()
    }

    /**
     * A non-zero index starts the end-of-playback poll; index 0 stops it.
     */
    private fun onCurrentSubtitlesIndex(index: Int) {
        if (index != 0) {
            checkIfEnded()
        } else {
            timer?.cancel()
        }
    }

    /**
     * Refreshes the timer button on each state. While a timer runs, every update with one minute
     * or less left shows the sleep warning. Example: 90 s converts to 1 minute and warns, while
     * 120 s converts to 2 minutes and does not.
     */
    private fun onTimerEvent(data: TimerViewModel.TimerState) {
        manageSleepTimerButton(data)
        when (data.state) {
            TimerViewModel.State.IN_PROGRESS -> {
                data.time?.let {
                    if (it.timeUnit.toMinutes(it.duration) <= 1L) {
                        showSleepWarning()
                    }
                }
            }
            // On expiry, shouldStartService is cleared first so the resulting onStop does not
            // restart the service. Then playback stops, the task's activities finish and any
            // running service is stopped.
            TimerViewModel.State.FINISHED -> {
                shouldStartService = false
                playerViewModel.stop()
                activity?.finishAffinity()
                context?.let { serviceCaller.stop(it) }
            }
            TimerViewModel.State.CANCELLED -> Unit
        }
    }

    private fun manageSleepTimerButton(data: TimerViewModel.TimerState) {
        // Kept in the field, so the lock leaves a running timer's button in sight.
        hasTimer = data.state == TimerViewModel.State.IN_PROGRESS
        requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text)?.apply {
            setIcon(if (hasTimer) R.drawable.ic_alarm else R.drawable.ic_alarm_off)
            // The label shows the remaining duration in the timer's own unit and is cleared when
            // no timer runs.
            setText(if (hasTimer) getString(R.string.player_timer_left, data.time?.duration) else "")
        }
    }

    /**
     * The warning dialog's action cancels the running sleep timer.
     */
    private fun showSleepWarning() {
        context?.run {
            showSleepSoonDialog { timerViewModel.cancelTimer() }
        }
    }
}
