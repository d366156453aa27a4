/*
 * Runs a libVLC player inside a fragment and turns the player view model's subtitle, error and
 * event streams, plus the sleep timer, into loader, control, lock and end-of-media screen states.
 * The lifecycle methods come in pairs: onStart attaches the video and subtitle surfaces, a layout
 * listener and a connectivity receiver, and onStop releases all three and pauses playback. The
 * hasStarted and hasEnded flags are driven by playback events, and they decide whether a Stopped
 * event means the media finished or should be replayed. Subclasses supply updateLink to reload the
 * source and set the onEnded, onPause and onSubtitlesChosen hooks. Errors, reconnects and resumes
 * reload through updateLinkWithoutReset, which clears shouldReset first.
 */
package io.norvaza.startupshow.ui.fragment.player.vlc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.SurfaceView
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import io.norvaza.core.error.PlayerErrorType
import io.norvaza.core.player.utils.CustomTimeBar
import io.norvaza.core.player.utils.VlcEventMapper
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.enableTranslucency
import io.norvaza.core.viewmodel.ErrorViewModel
import io.norvaza.core.viewmodel.TimerViewModel
import io.norvaza.core.viewmodel.player.VlcPlayerViewModel
import io.norvaza.data.entity.SubtitlesIdentity
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.activity.player.AbsPlayerActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.viewholder.VlcControllerViewHolder
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.objects.Alert
import io.norvaza.startupshow.utils.objects.DataUsageUtils
import io.norvaza.startupshow.utils.objects.showPlayerErrorAlert
import io.norvaza.startupshow.utils.objects.showSleepSoonDialog
import io.norvaza.startupshow.utils.objects.showSleepTimerDialog
import org.videolan.libvlc.MediaPlayer
import timber.log.Timber

/**
 * Subclasses must supply hasControl and updateLink. toggleLock checks the concrete type
 * (LiveTvVlcPlayerFragment, TvShowVlcPlayerFragment, SportEventVlcPlayerFragment) to choose which
 * extra buttons it hides.
 */
abstract class AbsVLCPlayerFragment : AbsFragment(R.layout.fragment_vlc, false) {

    companion object {
        const val EPISODES_WITHOUT_PAUSE_COUNT = 3
        /**
         * RESIZE_CODE and LOCK_CODE are the keys handed to addLongPressLoop in initViews, one for
         * the resize cycle and one for the screen lock.
         */
        private const val RESIZE_CODE = 0
        private const val LOCK_CODE = 1
        /**
         * This is compared against screenWidthDp in multi-window mode. Wider windows keep the side
         * button labels, and narrower ones blank them.
         */
        private const val MULTI_WINDOW_WIDTH = 400
        /**
         * This is the time in milliseconds after a Buffering event before the loader is hidden
         * again, unless a later event cancels the timed hide.
         */
        private const val LOADER_DELAY = 5000L
        /**
         * The resize button's tag holds the mode the next press applies. The cycle runs Zoom,
         * Fill, 4:3, 16:9, then back to Zoom.
         */
        private const val ZOOM_TAG = "Zoom"
        private const val FILL_TAG = "Fill"
        private const val FOUR_BY_THREE_TAG = "4:3"
        private const val SIXTEEN_BY_NINE_TAG = "16:9"
        /**
         * In zoom mode the video surface is scaled by this factor on both axes, on top of the
         * display-sized aspect ratio.
         */
        private const val ZOOM_SCALE = 1.25f

        /**
         * This lives in the companion, so every instance of every subclass shares one value.
         * initViews resets it to 0, and onPause, toggleResize and toggleLock set it to -1.
         */
        var episodesCounter = 0
        var downloadedEpisodesCounter = 0
    }

    /**
     * The value is stored on the host activity, so it outlives this fragment. If the host is not
     * an AbsPlayerActivity, reads give false and writes are dropped.
     */
    protected var mobileDataPermissionGranted: Boolean
        get() = (activity as? AbsPlayerActivity)?.mobileDataPermissionGranted ?: false
        set(value) {
            (activity as? AbsPlayerActivity)?.mobileDataPermissionGranted = value
        }

    /**
     * This is assigned in initViews. setLoader, onEvent and toggleEndState all dereference it, so
     * none of them may run before initViews.
     */
    protected lateinit var vlcControllerViewHolder: VlcControllerViewHolder

    /**
     * manageSleepTimerButton sets this from each timer update. It is true only while the timer
     * state is IN_PROGRESS.
     */
    internal var hasTimer = false

    /**
     * Each view model is scoped to this fragment and built by appViewModelFactory.
     */
    protected val playerViewModel: VlcPlayerViewModel by viewModels { appViewModelFactory }
    private val errorViewModel: ErrorViewModel by viewModels { appViewModelFactory }
    internal val timerViewModel: TimerViewModel by viewModels { appViewModelFactory }

    /**
     * When set, the next onResume clears it and reloads the link without reset. It is skipped
     * while a pause dialog is open.
     */
    protected var shouldReplayOnResume = false
    /**
     * This is true while the mobile data dialog from playWithPermission is pending, and onResume
     * clears it. While it is set, a Stopped event does not trigger an automatic replay.
     */
    protected var isMobileDialog = false
    /**
     * While this is true, onResume neither reloads nor resumes, and onEvent does not replay after
     * a Stopped event.
     */
    protected var isPauseDialog = false
    /**
     * While this is true, a Stopped event after playback started shows the loader but does not
     * call replay.
     */
    protected var isNotWorkingChannel = false

    protected var isLocked = false

    /**
     * onPause captures whether the player was already paused, so that onResume does not restart
     * media the user had paused.
     */
    private var isPaused = false
    private var isMultiWindow = false
    /**
     * This is set the first time a non-empty subtitle list arrives, and nothing in this class
     * clears it. toggleLock uses it to decide whether to touch the subtitles button.
     */
    private var hasSubtitles = false
    /**
     * This is set when the user seeks to the end, and cleared by Replay and onMediaChanged. While
     * set, it suppresses the buffering loader, and it is passed inverted to the controller on
     * every event.
     */
    private var hasEnded = false
    /**
     * This becomes true on the first TimeChanged with a non-zero time. It separates a Stopped
     * event during playback (handled) from one before playback (ignored).
     */
    private var hasStarted = false
    /**
     * onEvent clears every pending callback on this main-thread handler at the start of each
     * event. Any event therefore cancels a pending loader hide.
     */
    private val bufferHandler = Handler(Looper.getMainLooper())

    /**
     * These hooks are set by subclasses, and their defaults do nothing. onEnded runs from
     * handleOnEnded, onPause runs from onPause and onStop, and onSubtitlesChosen runs from the
     * subtitles dialog.
     */
    protected var onEnded: () -> Unit = { }
    protected var onPause: () -> Unit = { }
    protected var onSubtitlesChosen: (SubtitlesIdentity) -> Unit = { }

    /**
     * When this is false, setLoader never shows the transport controls and keeps the play button
     * invisible.
     */
    protected abstract val hasControl: Boolean

    /**
     * The observers use the fragment itself as lifecycle owner. Their handlers call requireView,
     * so they rely on the view existing while the fragment is started.
     */
    override fun initViewModels() {
        playerViewModel.apply {
            subtitlesLiveData.observe(this@AbsVLCPlayerFragment) { onSubtitles(it) }
            errorLiveData.observe(this@AbsVLCPlayerFragment) { onPlayerError(it) }
            eventLiveData.observe(this@AbsVLCPlayerFragment) { onEvent(it) }
        }
        timerViewModel.getTimerData().observe(this) { onTimerEvent(it) }
    }

    override fun initViews() {
        episodesCounter = 0
        val resizeButton = requireView().findViewById<SideIconText>(R.id.resize_btn)
        // The tag starts at Zoom, so the first resize press zooms.
        resizeButton.tag = ZOOM_TAG
        vlcControllerViewHolder = VlcControllerViewHolder(requireView().findViewById(R.id.navigation_fragment)).also {
            activity?.let { activity ->
                it.init(activity, playerViewModel.vlcPlayerManager) {
                    it.setAlwaysVisible(hasEnded)
                }
            }
            requireView().findViewById<View>(R.id.manual_shutter).visibility = GONE
            // A tap anywhere on the frame toggles the controller and restarts its hide timer.
            requireView().findViewById<ConstraintLayout>(R.id.frame_layout).setOnClickListener { _ ->
                it.toggleViewAndRestartTimer()
            }
            // Whenever the controller UI hides, the host activity's fullscreen setup is applied
            // again.
            it.setOnUiHide { setupFullscreenMode() }
            it.setOnSubtitlesClick { showSubtitlesDialog() }
            it.setOnSeekToEndListener {
                // The local flag is set even when the end state is not shown. The end state needs
                // a connection, the view model also reporting the end, and media that is not a
                // stream.
                hasEnded = true
                if (context?.let { ctx ->
                        NetworkUtils.isConnected(ctx)
                    } == true &&
                    playerViewModel.hasEnded && !playerViewModel.isStream()
                ) {
                    handleOnEnded()
                }
            }
            it.setOnReplayClicked {
                // Stopping the player produces a Stopped event. With hasEnded cleared, onEvent
                // then replays, unless the view model still reports the media as ended.
                hasEnded = false
                playerViewModel.vlcPlayerManager.stop()
            }
            it.addLongPressLoop(RESIZE_CODE) { toggleResize() }
            it.addLongPressLoop(LOCK_CODE) {
                isLocked = !isLocked
                toggleLock(isLocked)
            }
        }
        // The subtitle surface sits above the video surface as a media overlay, and its
        // translucent format lets the video show through around the text.
        requireView().findViewById<SurfaceView>(R.id.subtitles_surface_view).apply {
            setZOrderMediaOverlay(true)
            holder.setFormat(PixelFormat.TRANSLUCENT)
        }
        requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).setOnClickListener {
            // The dialog lists the timer view model's options, and the chosen option is passed to
            // startTimer.
            requireContext().showSleepTimerDialog(timerViewModel.options, timerViewModel::startTimer)
        }
        // The loader keeps its default tint when no branding color is set.
        BrandingUtils.color?.let {
            requireView().findViewById<ProgressBar>(R.id.loader).indeterminateDrawable.setTint(it)
        }
        // The starting state is fullscreen with controls hidden and the loader showing. The loader
        // stays until the first non-zero TimeChanged.
        setupFullscreenMode()
        togglePlayerControl(false)
        setLoader(true)
    }

    override fun onResume() {
        super.onResume()
        // The mobile data dialog flag is cleared before anything else, because returning to the
        // fragment means that dialog is gone.
        isMobileDialog = false
        if (!isPauseDialog) {
            if (shouldReplayOnResume) {
                shouldReplayOnResume = false
                updateLinkWithoutReset()
            }
            // isPaused was captured in onPause. If the player was already paused then, it stays
            // paused here.
            if (!isPaused) playerViewModel.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // This is set on every pause, even on the paths below that do not pause playback.
        episodesCounter = -1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // In multi-window mode playback keeps running while another window has focus, and
            // onStop pauses it later. Below API N this method never pauses, and onStop does.
            if (activity?.isInMultiWindowMode != true) {
                // This is read before pause is called, because afterwards the latest event would
                // normally be Paused whatever the user had done.
                isPaused = playerViewModel.eventLiveData.value?.type == MediaPlayer.Event.Paused
                playerViewModel.pause()
                onPause.invoke()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.apply {
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state
            // at once. A delivery while disconnected arms shouldUpdate, and a later broadcast
            // while connected reloads the link.
            registerReceiver(updateLinkReceiver, IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            })
        }
        // Text sizes and margins are set for the current window mode before the surfaces are
        // attached.
        transformForMultiwindow()
        playerViewModel.vlcPlayerManager.vlcVout.apply {
            // Any surfaces still attached from an earlier view are detached first, so this view's
            // surfaces replace them.
            if (areViewsAttached()) detachViews()
            setVideoView(requireView().findViewById<SurfaceView>(R.id.surface_view))
            setSubtitlesView(requireView().findViewById<SurfaceView>(R.id.subtitles_surface_view))
            attachViews()

            // On each layout pass, the fragment's current size is passed to the video output so it
            // lays video out for the view's real size. onStop removes the listener.
            activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(windowSizeListener)
        }
    }

    /**
     * requireView is safe here only because onStop removes this listener before the view can be
     * destroyed.
     */
    private val windowSizeListener = ViewTreeObserver.OnGlobalLayoutListener {
        playerViewModel.vlcPlayerManager.vlcVout.setWindowSize(requireView().width, requireView().height)
    }

    override fun onStop() {
        super.onStop()
        // This mirrors onStart by detaching the surfaces, removing the layout listener and
        // unregistering the receiver.
        playerViewModel.vlcPlayerManager.vlcVout.detachViews()
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(windowSizeListener)
        // Pausing here also covers API levels below N and multi-window mode, where onPause leaves
        // playback running.
        playerViewModel.pause()
        onPause.invoke()
        activity?.unregisterReceiver(updateLinkReceiver)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The same layout adjustments as onStart run again, so text sizes and margins follow a
        // change between full-screen and multi-window.
        transformForMultiwindow()
    }

    private val updateLinkReceiver = object : BroadcastReceiver() {

        // This stays armed across broadcasts until a connected broadcast consumes it.
        var shouldUpdate = false

        override fun onReceive(context: Context?, intent: Intent?) {
            // A disconnect arms the flag, and the next connected broadcast reloads.
            if (NetworkUtils.isConnected(context!!) && shouldUpdate) {
                shouldUpdate = false
                updateLinkWithoutReset()
            } else {
                shouldUpdate = !NetworkUtils.isConnected(context)
            }
        }
    }

    /**
     * The tag is read before it is replaced, so each press applies the mode the previous press
     * stored. The modes are then reported to the user with a short toast.
     */
    private fun toggleResize() {
        episodesCounter = -1
        val displayMetrics = DisplayMetrics()
        // If there is no window manager, displayMetrics keeps its zero width and height.
        activity?.windowManager.let {
            it?.defaultDisplay?.getRealMetrics(displayMetrics)
        }
        val currentTag = requireView().findViewById<SideIconText>(R.id.resize_btn)?.tag
        when {
            currentTag == ZOOM_TAG -> {
                //Zoom
                playerViewModel.vlcPlayerManager.setAspectRatio("${displayMetrics.widthPixels}:${displayMetrics.heightPixels}")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API P the window is laid out into the short-edge cutout area and past
                    // the screen limits, so the zoomed video can cover the notch.
                    activity?.window?.attributes?.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    activity?.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    )
                }
                requireView().findViewById<SurfaceView>(R.id.surface_view)
                    .animate().scaleX(ZOOM_SCALE).scaleY(ZOOM_SCALE).setDuration(300)
                ToastUtils.showQuickToast(requireContext(), resources.getString(R.string.zoom))
                requireView().findViewById<SideIconText>(R.id.resize_btn).tag = FILL_TAG
            }
            // Fill undoes the 1.25 scale and the cutout layout, but keeps the display-sized aspect
            // ratio from the Zoom step.
            currentTag == FILL_TAG -> {
                //Fill
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    activity?.window?.attributes?.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
                    activity?.window?.setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    )
                }
                requireView().findViewById<SurfaceView>(R.id.surface_view).animate().scaleX(1f).scaleY(1f).setDuration(
                    300
                )
                ToastUtils.showQuickToast(requireContext(), resources.getString(R.string.fill))
                requireView().findViewById<SideIconText>(R.id.resize_btn).tag = FOUR_BY_THREE_TAG
            }
            currentTag == FOUR_BY_THREE_TAG -> {
                //4:3
                playerViewModel.vlcPlayerManager.setAspectRatio(requireView().findViewById<SideIconText>(R.id.resize_btn).tag as String)
                ToastUtils.showQuickToast(requireContext(), FOUR_BY_THREE_TAG)
                requireView().findViewById<SideIconText>(R.id.resize_btn).tag = SIXTEEN_BY_NINE_TAG
            }
            currentTag == SIXTEEN_BY_NINE_TAG -> {
                //16:9
                playerViewModel.vlcPlayerManager.setAspectRatio(requireView().findViewById<SideIconText>(R.id.resize_btn).tag as String)
                ToastUtils.showQuickToast(requireContext(), SIXTEEN_BY_NINE_TAG)
                requireView().findViewById<SideIconText>(R.id.resize_btn).tag = ZOOM_TAG
            }
        }
    }

    /**
     * Locked controls are made INVISIBLE rather than GONE, so the layout does not shift when the
     * screen is unlocked.
     */
    private fun toggleLock(isLocked: Boolean) {
        episodesCounter = -1
        requireView().findViewById<ImageView>(R.id.lock_button)
            .setImageResource(if (isLocked) R.drawable.ic_lock_close else R.drawable.ic_lock_open)
        ToastUtils.showQuickToast(
            requireContext(),
            resources.getString(if (isLocked) R.string.screen_locked else R.string.screen_unlocked)
        )
        requireView().findViewById<ImageView>(R.id.back_button).visibility = if (isLocked) INVISIBLE else VISIBLE
        // The sleep timer button stays visible under the lock while a timer runs, because hasTimer
        // comes from the timer state.
        requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility =
            if (isLocked && !hasTimer) INVISIBLE else VISIBLE
        requireView().findViewById<SideIconText>(R.id.resize_btn)?.apply {
            // Multi-window mode keeps it hidden, as togglePlayerControl does.
            visibility = if (isLocked || isMultiWindow) INVISIBLE else VISIBLE
        }
        // Live TV has channel navigation and a list button instead of seek controls.
        if (this@AbsVLCPlayerFragment is LiveTvVlcPlayerFragment) {
            requireView().findViewById<ImageView>(R.id.next).visibility = if (isLocked) INVISIBLE else VISIBLE
            requireView().findViewById<ImageView>(R.id.previous).visibility = if (isLocked) INVISIBLE else VISIBLE
            requireView().findViewById<SideIconText>(R.id.my_list_icon_text).visibility =
                if (isLocked) INVISIBLE else VISIBLE
        } else {
            // Transport buttons are toggled only when a connection exists and the media is not a
            // stream.
            if (context?.let { NetworkUtils.isConnected(it) } == true && !playerViewModel.isStream()) {
                requireView().findViewById<ImageView>(R.id.play_img).visibility = if (isLocked) INVISIBLE else VISIBLE
                requireView().findViewById<ImageView>(R.id.rewind_image).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
                requireView().findViewById<ImageView>(R.id.forward_image).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
                requireView().findViewById<TextView>(R.id.skip_back_text).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
                requireView().findViewById<TextView>(R.id.skip_next_text).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
            }
            // The position, progress bar and duration are toggled on every non-live path, whatever
            // the connection state.
            requireView().findViewById<TextView>(R.id.exo_position).visibility = if (isLocked) INVISIBLE else VISIBLE
            requireView().findViewById<CustomTimeBar>(R.id.exo_progress).visibility =
                if (isLocked) INVISIBLE else VISIBLE
            requireView().findViewById<TextView>(R.id.exo_duration).visibility = if (isLocked) INVISIBLE else VISIBLE
            if (this@AbsVLCPlayerFragment is TvShowVlcPlayerFragment) {
                requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
                requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
            }
            // The subtitles button is only touched when subtitles were found. Sport event players
            // never show it.
            if (this@AbsVLCPlayerFragment !is SportEventVlcPlayerFragment && hasSubtitles)
                requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility =
                    if (isLocked) INVISIBLE else VISIBLE
        }
    }

    /**
     * Below API N nothing changes. In multi-window mode, text shrinks from 18 to 14 sp (the
     * subtitle from 16 to 12), margins go from 16 to 8 dp and time labels from 80 to 60 dp, and
     * the resize and timer buttons are hidden. The other branch restores the full-size values.
     */
    private fun transformForMultiwindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (activity?.isInMultiWindowMode == true) {
                isMultiWindow = true
                requireView().findViewById<SideIconText>(R.id.resize_btn)?.apply { visibility = View.GONE }
                requireView().findViewById<TextView>(R.id.title_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    14f
                )
                requireView().findViewById<TextView>(R.id.subtitle_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    12f
                )
                requireView().findViewById<TextView>(R.id.exo_position).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    14f
                )
                requireView().findViewById<TextView>(R.id.exo_duration).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    14f
                )

                // Example: a window 380 dp wide fails the greater-than-400 check, so the three
                // side buttons show only their icons.
                if ((activity?.resources?.configuration?.screenWidthDp ?: 0) > MULTI_WINDOW_WIDTH) {
                    requireView().findViewById<SideIconText>(R.id.episodes_icon_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        14f
                    )
                    requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        14f
                    )
                    requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        14f
                    )
                    requireView().findViewById<SideIconText>(R.id.episodes_icon_text)
                        .setText(resources.getString(R.string.player_episodes))
                    requireView().findViewById<SideIconText>(R.id.subtitles_icon_text)
                        .setText(resources.getString(R.string.player_subtitles))
                    requireView().findViewById<SideIconText>(R.id.next_episode_icon_text)
                        .setText(resources.getString(R.string.player_next_episode))
                } else {
                    requireView().findViewById<SideIconText>(R.id.episodes_icon_text).setText("")
                    requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).setText("")
                    requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).setText("")
                }

                // The timer button is hidden in multi-window mode. The other branch restores it
                // only if it is GONE, so an INVISIBLE state set by the lock is left alone.
                requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.buttons_layout).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    // The dp value is converted with the display density. For example, 8 dp is 16
                    // px at a density of 2.0.
                    params.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
                requireView().findViewById<CustomTimeBar>(R.id.exo_progress).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        resources.displayMetrics
                    ).toInt()
                    params.leftMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                    params.rightMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
                requireView().findViewById<TextView>(R.id.exo_position).apply {
                    val params = layoutParams
                    params.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        60f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
                requireView().findViewById<TextView>(R.id.exo_duration).apply {
                    val params = layoutParams
                    params.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        60f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
            } else {
                isMultiWindow = false
                requireView().findViewById<TextView>(R.id.title_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f
                )
                requireView().findViewById<TextView>(R.id.subtitle_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    16f
                )
                requireView().findViewById<TextView>(R.id.exo_position).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f
                )
                requireView().findViewById<TextView>(R.id.exo_duration).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f
                )
                requireView().findViewById<SideIconText>(R.id.episodes_icon_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f
                )
                requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f
                )
                requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f
                )
                requireView().findViewById<SideIconText>(R.id.episodes_icon_text)
                    .setText(resources.getString(R.string.player_episodes))
                requireView().findViewById<SideIconText>(R.id.subtitles_icon_text)
                    .setText(resources.getString(R.string.player_subtitles))
                requireView().findViewById<SideIconText>(R.id.next_episode_icon_text)
                    .setText(resources.getString(R.string.player_next_episode))

                if (requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility == View.GONE)
                    requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.buttons_layout).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
                requireView().findViewById<CustomTimeBar>(R.id.exo_progress).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                    params.leftMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                    params.rightMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
                requireView().findViewById<TextView>(R.id.exo_position).apply {
                    val params = layoutParams
                    params.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        80f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
                requireView().findViewById<TextView>(R.id.exo_duration).apply {
                    val params = layoutParams
                    params.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        80f,
                        resources.displayMetrics
                    ).toInt()
                    layoutParams = params
                }
            }
        }
    }

    /**
     * Playback is paused first in both cases. If the grant is missing, a dialog opens and
     * auto-replay is blocked until it closes. Any reaction other than Wi-Fi or allowing mobile
     * data finishes the activity. Nothing happens when the fragment is detached, and the cast
     * requires the host to be an AbsActivity.
     */
    protected fun playWithPermission(onProceed: () -> Unit) {
        activity?.let {
            playerViewModel.pause()
            if (mobileDataPermissionGranted) {
                onProceed()
            } else {
                isMobileDialog = true
                DataUsageUtils.checkMobileDataUsage(
                    it as AbsActivity,
                    DataUsageUtils.ActionType.PLAYER,
                    DataUsageUtils.ConnectivityCheckType.DO_NOT_CHECK
                ) { reaction ->
                    val mobileDataPermissionGranted = reaction == DataUsageUtils.ReactionType.USING_WIFI || reaction == DataUsageUtils.ReactionType.ALLOW_MOBILE_DATA
                    if (mobileDataPermissionGranted) {
                        onProceed()
                        // The grant is stored on the activity only when it is an
                        // AbsPlayerActivity, so later calls can skip the dialog.
                        if (it is AbsPlayerActivity) it.mobileDataPermissionGranted = true
                    } else {
                        it.finish()
                    }
                }
            }
        }
    }

    /**
     * Subclasses reload the media source here. shouldReset is true after a media change and false
     * for reloads caused by errors, reconnects and resumes.
     */
    abstract fun updateLink()

    private fun updateLinkWithoutReset() {
        // The flag is cleared before updateLink runs, so the subclass sees false during the
        // reload.
        shouldReset = false
        updateLink()
    }

    protected var shouldReset = true

    /**
     * A null or empty list changes nothing and never hides a button that is already visible. While
     * locked, the button stays hidden until toggleLock shows it.
     */
    private fun onSubtitles(data: List<String>?) {
        if (!data.isNullOrEmpty()) hasSubtitles = true
        if (!data.isNullOrEmpty() && !isLocked)
            requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility = View.VISIBLE
    }

    /**
     * Checks run in order. A network error (judged from the context, not from the error) replays
     * with true, whatever the error type. Otherwise a source error reloads the link. Anything else
     * shows an alert only if the error asks to be shown.
     */
    private fun onPlayerError(error: VlcPlayerViewModel.Error) {
        context?.let {
            if (NetworkUtils.isNetworkError(it)) {
                playerViewModel.replay(true)
            } else if (error.playerErrorType == PlayerErrorType.SOURCE_ERROR) {
                updateLinkWithoutReset()
            } else if (error.shouldShow) {
                val onAction: () -> Unit = when (error.playerErrorType) {
                    // The alert's action depends on the error type: a region error reloads the
                    // link, an AVI error closes the activity, and any other type replays with
                    // false.
                    PlayerErrorType.REGION_ERROR -> { { updateLinkWithoutReset() } }
                    PlayerErrorType.AVI_ERROR -> { { activity?.finish() } }
                    else -> { { playerViewModel.replay(false) } }
                }
                val onDismiss: (() -> Unit)? = when (error.playerErrorType) {
                    // Dismissing a region alert turns off the VPN warning, so later region errors
                    // are silent.
                    PlayerErrorType.REGION_ERROR -> { { errorViewModel.showVpnWarning = false } }
                    else -> null
                }
                if (error.playerErrorType != PlayerErrorType.REGION_ERROR || errorViewModel.showVpnWarning) {
                    it.showPlayerErrorAlert(error.playerErrorType, onAction, onDismiss)
                }
            }
        }
    }

    private fun onEvent(event: MediaPlayer.Event?) {
        // Every event is forwarded to the controller first, with the inverse of hasEnded.
        Timber.d("onEventListener ${event?.let { VlcEventMapper.getEventName(it.type) }}: time = ${event?.timeChanged}")
        vlcControllerViewHolder.onEventListener(playerViewModel.vlcPlayerManager, event, !hasEnded)
        bufferHandler.removeCallbacksAndMessages(null)
        when (event?.type) {
            MediaPlayer.Event.TimeChanged -> {
                // Example: a TimeChanged of 0 before start keeps the loader, and one of 1200 marks
                // the start and hides it. After that, every TimeChanged hides the loader, even one
                // at 0.
                if (event.timeChanged != 0L || hasStarted) {
                    hasStarted = true
                    setLoader(false)
                }
            }
            MediaPlayer.Event.Buffering -> {
                if (hasStarted && !hasEnded) {
                    // While buffering, the loader is shown but the controls are left as they are.
                    // Any later event cancels the five-second hide, and a TimeChanged then hides
                    // the loader itself.
                    setLoader(true, false)
                    bufferHandler.postDelayed({ setLoader(false) }, LOADER_DELAY)
                }
            }
            MediaPlayer.Event.Stopped -> {
                // A Stopped event before playback has started is ignored.
                if (hasStarted) {
                    if (playerViewModel.hasEnded && !playerViewModel.isStream()) {
                        handleOnEnded()
                    } else {
                        // An unexpected stop resets the start flag, so the loader stays until time
                        // moves again, and then replays unless a dialog or a non-working channel
                        // blocks it.
                        hasStarted = false
                        setLoader(true)
                        if (!isPauseDialog &&
                            !isNotWorkingChannel &&
                            !isMobileDialog
                        ) playerViewModel.replay(true)
                    }
                }
            }
        }
    }

    /**
     * The end state is cleared on every call, which is why handleOnEnded pins it again afterwards.
     * Controls follow isLoading unless shouldHideControl is given. The play button is set last, so
     * its INVISIBLE state wins over the GONE set by togglePlayerControl.
     */
    private fun setLoader(isLoading: Boolean, shouldHideControl: Boolean = isLoading) {
        toggleEndState(false)
        // Keep the seek position visible while the user is still seeking
        if (!hasEnded && !isLoading && vlcControllerViewHolder.isSeeking) return
        requireView().findViewById<ProgressBar>(R.id.loader)?.visibility = if (isLoading) VISIBLE else GONE
        if (hasControl) {
            togglePlayerControl(!shouldHideControl)
        }
        requireView().findViewById<ImageView>(R.id.play_img)?.visibility =
            if (hasControl && !isLoading && !isLocked) VISIBLE else INVISIBLE
    }

    /**
     * The lock overrides shouldShow, so nothing appears while the screen is locked. The resize
     * button also stays hidden in multi-window mode and uses INVISIBLE, not GONE.
     */
    private fun togglePlayerControl(shouldShow: Boolean) {
        requireView().findViewById<ImageView>(R.id.play_img)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.skip_back_text)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.skip_next_text)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<ImageView>(R.id.rewind_image)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<ImageView>(R.id.forward_image)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.exo_position)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<CustomTimeBar>(R.id.exo_progress)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<TextView>(R.id.exo_duration)?.visibility =
            if (shouldShow && !isLocked) VISIBLE else GONE
        requireView().findViewById<SideIconText>(R.id.resize_btn)?.apply {
            visibility = if (shouldShow && !isMultiWindow && !isLocked) VISIBLE else INVISIBLE
        }
    }

    private fun toggleEndState(hasEnded: Boolean) {
        vlcControllerViewHolder.setAlwaysVisible(hasEnded)
        // Entering the end state also shows the controller and restarts its timer.
        if (hasEnded) vlcControllerViewHolder.toggleViewAndRestartTimer()
    }

    private fun handleOnEnded() {
        // The steps run in order: hide the loader and controls, which clears the end state, then
        // pin the end state, then run the subclass hook.
        setLoader(false, true)
        toggleEndState(true)
        onEnded()
    }

    /**
     * The flags are reset so the next non-zero TimeChanged counts as a new start. isSeeking is
     * cleared so setLoader's early return cannot keep the old seek UI.
     */
    protected fun onMediaChanged() {
        shouldReset = true
        hasStarted = false
        hasEnded = false
        vlcControllerViewHolder.isSeeking = false
        playerViewModel.pause()
        setLoader(true)
    }

    private fun setupFullscreenMode() {
        (activity as? AbsPlayerActivity)?.setupFullscreenMode()
    }

    protected fun showSubtitlesDialog() {
        // The first entry of the view model's list is replaced by the Disable label, so index 0
        // means off and other indices go unchanged to enableSubtitles. Example: ["a","b","c"]
        // becomes ["Disable","b","c"], and picking 2 calls enableSubtitles(2). An empty list
        // yields only Disable.
        val subtitlesList = playerViewModel.subtitles.toMutableList()
        if (subtitlesList.isNotEmpty()) subtitlesList.removeAt(0)
        subtitlesList.add(0, getString(R.string.dialog_subtitles_disable))
        Alert(requireContext(), true)
            .setTitle(getString(R.string.dialog_subtitles))
            .setSingleChoiceItems(
                subtitlesList.toTypedArray(),
                playerViewModel.subtitlesIndex
            ) { dialogInterface, which ->
                if (which == 0) playerViewModel.disableSubtitles()
                else playerViewModel.enableSubtitles(which)
                onSubtitlesChosen(SubtitlesIdentity(which, subtitlesList[which]))
                dialogInterface.dismiss()
            }
            .create().also { it.enableTranslucency() }.show()
    }

    /**
     * The warning shows while the remaining time converts to at most one minute. For example, 90
     * seconds truncates to 1 and warns, while 2 minutes does not. FINISHED closes every activity
     * in the task affinity.
     */
    private fun onTimerEvent(data: TimerViewModel.TimerState) {
        manageSleepTimerButton(data)
        val time = data.time
        when (data.state) {
            TimerViewModel.State.IN_PROGRESS ->
                if (time != null && time.timeUnit.toMinutes(time.duration) <= 1L) showSleepWarning()
            TimerViewModel.State.FINISHED -> activity?.finishAffinity()
            else -> {
            }
        }
    }

    private fun manageSleepTimerButton(data: TimerViewModel.TimerState) {
        val isTimerInProgress = data.state == TimerViewModel.State.IN_PROGRESS
        // Kept, so the lock leaves a running timer's button in sight.
        hasTimer = isTimerInProgress
        requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text)?.setIcon(
            if (isTimerInProgress) R.drawable.ic_alarm else R.drawable.ic_alarm_off
        )
        // The label receives the raw duration number as its format argument, in whatever unit the
        // timer state carries, and is blank when no timer runs.
        requireView().findViewById<SideIconText>(R.id.sleep_timer_icon_text)?.setText(
            if (isTimerInProgress)
                getString(
                    R.string.player_timer_left,
                    data.time?.duration
                ) else "")
    }

    private fun showSleepWarning() {
        context?.let {
            // The callback handed to the dialog cancels the timer.
            it.showSleepSoonDialog {
                timerViewModel.cancelTimer()
            }
        }
    }
}
