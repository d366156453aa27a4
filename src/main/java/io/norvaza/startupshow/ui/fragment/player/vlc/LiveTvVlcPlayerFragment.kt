/*
 * Plays a list of live TV channels in a VLC player and lets the user step through them with
 * previous and next buttons. A channel is either refreshed through the media view model, whose
 * result arrives in onLiveTv, or played directly from the stored list. onLiveTv starts playback,
 * loads the channel's program guide into updateLiveTvEpg and starts a 30-second timer that adds
 * the channel to recents. A countdown to the end of the current program updates the subtitle text,
 * and that text change starts the next countdown. Favorite toggles are tracked per channel id and
 * published through a LifecycleBuffer.
 */
package io.norvaza.startupshow.ui.fragment.player.vlc

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.media.MediaLiveTvViewModel
import io.norvaza.core.viewmodel.recent.RecentLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.objects.showRemoveFavoriteChannelDialog

class LiveTvVlcPlayerFragment : AbsVLCPlayerFragment() {

  private val mediaViewModel by viewModels<MediaLiveTvViewModel> { appViewModelFactory }

  private val favoriteViewModel by viewModels<UpdateFavoriteLiveTvViewModel> { appViewModelFactory }

  private val recentViewModel by viewModels<RecentLiveTvViewModel> { appViewModelFactory }

  /**
   * Channels the user can step through. currentIndex must stay inside this list, because onLiveTv,
   * updateLink and both timers read liveTvs[currentIndex].
   */
  private val liveTvs = mutableListOf<LiveTv>()
  /**
   * Channels unfavorited during this session, keyed by id. A channel that is favorited again is
   * dropped from the map.
   */
  private val favoriteRemoveMap = mutableMapOf<String, LiveTv>()


  private var currentIndex = 0
  /**
   * Index before the last switch. handleError compares it with currentIndex to tell the direction
   * of travel.
   */
  private var previousIndex = 0
  /**
   * When true, a switch fetches a fresh channel through mediaViewModel.update. When false, the
   * stored entry is played as is.
   */
  private var update = true
  private var currentLiveTv: LiveTv? = null
  private var programTimer: CountDownTimer? = null
  private var programIndex = 0

  override val hasControl: Boolean
    get() = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    (savedInstanceState?.getSerializable(LIVETV_DATA_KEY) as? LiveTvPlayObject)?.let { item ->
      liveTvs.setAll(item.liveTvs)
      currentIndex = item.index
    }
  }

  override fun initViewModels() {
    super.initViewModels()

    // Channel results from update or updateLink arrive in onLiveTv. Guide results arrive in
    // updateLiveTvEpg.
    mediaViewModel.itemLiveData.handle(this, this::onLiveTv)
    mediaViewModel.channelLiveData.handle(this, this::updateLiveTvEpg)
    requireView().findViewById<TextView>(R.id.subtitle_text)
        .addTextChangedListener(object : TextWatcher {

          // The first title set for a channel does not restart the program timer
          override fun afterTextChanged(s: Editable?) {
            // onLiveTv sets isFirstProgram before it writes the subtitle, so only later text
            // changes start a countdown. One such later change is the one made by the timer's own
            // onFinish, which keeps the countdown chain going.
            if (isFirstProgram) {
              isFirstProgram = false
            } else {
              startProgramTimer()
            }
          }

          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

          }

          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

          }
        })

    // Plays the starting channel at once. This throws if the list is empty or the index is out of
    // range.
    onLiveTv(liveTvs[currentIndex])
  }

  override fun initViews() {
    super.initViews()

    requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility = View.GONE
    requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility = View.GONE
    requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility = View.GONE
    requireView().findViewById<SideIconText>(R.id.my_list_icon_text).visibility = View.VISIBLE
    requireView().findViewById<SideIconText>(R.id.resize_btn).visibility = View.VISIBLE
    requireView().findViewById<ImageView>(R.id.lock_button).visibility = View.VISIBLE

    updateSwitch()

    requireView().findViewById<ImageView>(R.id.previous).setOnClickListener {
      updateAndPlay(currentIndex - 1)
    }

    requireView().findViewById<ImageView>(R.id.next).setOnClickListener {
      updateAndPlay(currentIndex + 1)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putSerializable(LIVETV_DATA_KEY, LiveTvPlayObject(liveTvs, currentIndex))

    super.onSaveInstanceState(outState)
  }

  override fun onResume() {
    // Called before super.onResume, which matters if the base class's resume logic relies on this
    // call having been made.
    playerViewModel.replay(false)

    super.onResume()
  }

  override fun onStop() {
    super.onStop()

    // Playback is stopped on every onStop, and onResume asks the view model to replay.
    playerViewModel.vlcPlayerManager.stop()
  }

  override fun handleError(error: DataErrorType) {
    if (error is DataErrorType.ApiError) {
      // Skip to the neighbouring channel in the direction the user was moving
      val nextIndex = if (currentIndex < previousIndex) currentIndex - 1 else currentIndex + 1

      // At either end of the list, the failing channel is shown without playback: the surface is
      // hidden and the loader is shown. The error is then passed to the base class.
      if (nextIndex < 0 || liveTvs.size <= nextIndex) {
        onLiveTv(liveTvs[currentIndex], false)

        super.handleError(error)
      } else {
        // Recursion through handleError keeps skipping channels until one loads or the list runs
        // out.
        updateAndPlay(nextIndex)
      }
    } else {
      super.handleError(error)
    }
  }

  override fun updateLink() {
    mediaViewModel.update(liveTvs[currentIndex])
  }

  private fun updateLiveTvEpg(liveTvs: List<LiveTv>) {
    val currentTime = System.currentTimeMillis()

    // Replaces the current channel's guide in place. Only the first channel in the result is used.
    currentLiveTv?.programs?.clear()

    liveTvs.firstOrNull()?.programs
        ?.filter { (it?.stop?.time ?: 0L) > currentTime }
        ?.forEach {
          currentLiveTv?.programs?.add(LiveTv.Program(it?.title, it?.description, it?.start, it?.stop))
        }

    programIndex = 0

    // Restarts the countdown from the refreshed guide.
    startProgramTimer()
  }

  /**
   * Set when a channel was shown without playback. The next channel that plays first reattaches
   * the surface to the video output.
   */
  private var isViewDetached = false

  private fun onLiveTv(liveTv: LiveTv, shouldPlay: Boolean = true) {
    isFirstProgram = true

    programTimer?.cancel()
    addToRecentTimer.cancel()
    // Writes the possibly refreshed channel back into the list at the current position.
    liveTvs[currentIndex] = liveTv

    val currentTime = System.currentTimeMillis()
    // Drops programs that have already ended. This has the same rule as updateLiveTvEpg: a missing
    // stop time is removed.
    val programs = liveTv.programs.filter { (it?.stop?.time ?: 0L) > currentTime }
    liveTv.programs.clear()
    liveTv.programs.addAll(programs)
    currentLiveTv = liveTv

    programIndex = 0

    isNotWorkingChannel = !shouldPlay

    if (shouldPlay) {
      if (isViewDetached) {
        // Detaches any views still attached before setting the surface again, so the video output
        // is bound to the current view.
        if (playerViewModel.vlcPlayerManager.vlcVout.areViewsAttached()) {
          playerViewModel.vlcPlayerManager.vlcVout.detachViews()
        }

        isViewDetached = false

        requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.VISIBLE
        playerViewModel.vlcPlayerManager.vlcVout.setVideoView(requireView().findViewById(R.id.surface_view))
        playerViewModel.vlcPlayerManager.vlcVout.attachViews()
      }

      currentLiveTv?.let {
        // The guide request is sent only for channels that play.
        mediaViewModel.getLiveTvEpg(it.id)
      }

      playWithPermission {
        playerViewModel.play(liveTv)
      }
    } else {
      requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.GONE
      playerViewModel.vlcPlayerManager.stop()
      requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE

      isViewDetached = true
    }

    requireView().findViewById<TextView>(R.id.title_text).text = currentLiveTv?.title
    requireView().findViewById<TextView>(R.id.subtitle_text).text = currentLiveTv?.now?.title
    requireView().findViewById<SideIconText>(R.id.my_list_icon_text)
        .setIcon(if (liveTv.isFavorite) R.drawable.ic_my_list else R.drawable.ic_add)
    // Each channel replaces the listener, so the click always toggles the channel shown.
    requireView().findViewById<SideIconText>(R.id.my_list_icon_text).setOnClickListener {
      if (!NetworkUtils.isConnected(requireContext())) {
        (activity as AbsActivity).errorDialog?.showDataErrorAlert(
            requireContext(),
            DataErrorType.ConnectionError
        )
      } else {
        if (liveTv.isFavorite) {
          // Removing a favorite asks for confirmation first. Adding one happens at once.
          requireContext().showRemoveFavoriteChannelDialog(liveTv.title, this::toggleFavorite)
        } else {
          toggleFavorite()
        }
      }
    }

    // The timer is restarted on every channel change. A channel reaches recents only after 30 s
    // without switching, and only one that plays.
    if (shouldPlay) addToRecentTimer.start()
  }

  private var isFirstProgram = true

  private fun startProgramTimer() {
    // Milliseconds left in the current program. Without a current program or stop time, no timer
    // starts.
    val time = currentLiveTv?.now?.stop?.time?.minus(System.currentTimeMillis()) ?: return

    // A timer still running for an earlier guide is replaced.
    programTimer?.cancel()
    // The 1 ms tick interval is unused because onTick is empty. Only onFinish matters.
    programTimer = object : CountDownTimer(time, 1L) {
      override fun onTick(millisUntilFinished: Long) {
      }

      override fun onFinish() {
        // The next title is read before the head program is removed from the list.
        val title = currentLiveTv?.next?.title ?: ""

        currentLiveTv?.programs?.apply {
          if (isNotEmpty()) {
            removeAt(0)
          }
        }
        // Written back only while the index is still this channel's, not during a switch.
        currentLiveTv?.takeIf { it.id == liveTvs[currentIndex].id }?.let { liveTvs[currentIndex] = it }

        // Setting this text fires the TextWatcher, which calls startProgramTimer again for the
        // following program.
        requireView().findViewById<TextView>(R.id.subtitle_text)?.apply {
          text = title
        }
      }
    }.also {
      it.start()
    }
  }

  override fun onPause() {
    super.onPause()

    // Stops the program countdown while paused.
    programTimer?.cancel()
    programTimer = null
  }

  fun toggleFavorite() {
    val liveTv = liveTvs[currentIndex]

    // The view model is called before the local flag flips, so it receives the channel in its
    // previous favorite state.
    favoriteViewModel.toggleFavorite(liveTv)
    liveTv.isFavorite = !liveTv.isFavorite
    requireView().findViewById<SideIconText>(R.id.my_list_icon_text)
        .setIcon(if (liveTv.isFavorite) R.drawable.ic_my_list else R.drawable.ic_add)
    ToastUtils.showQuickToast(
        requireContext(), if (liveTv.isFavorite) {
      getString(R.string.message_added_to_favorite, liveTv.title)
    } else {
      getString(R.string.message_removed_from_favorite, liveTv.title)
    }
    )

    if (liveTv.isFavorite) {
      favoriteRemoveMap.remove(liveTv.id)
    } else {
      favoriteRemoveMap[liveTv.id] = liveTv
    }

    // Publishes the unfavorited channels under a shared key so that other screens can read them.
    // The key is removed once nothing is pending.
    val buffer = LifecycleBuffer.get(this)

    if (favoriteRemoveMap.isEmpty()) {
      buffer.remove("LIVE_TV_FAVORITE_REMOVE_ITEM")
    } else {
      buffer.save("LIVE_TV_FAVORITE_REMOVE_ITEM", favoriteRemoveMap.values.toList())
    }
  }

  private fun updateSwitch() {
    // INVISIBLE keeps the button's space in the layout. Previous is hidden at index 0 and next at
    // the last index.
    requireView().findViewById<ImageView>(R.id.previous).visibility = if (currentIndex != 0) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }

    requireView().findViewById<ImageView>(R.id.next).visibility = if (currentIndex != liveTvs.lastIndex) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }

  private fun updateAndPlay(index: Int) {
    previousIndex = currentIndex
    // The requested index may be out of range. It is clamped below, and previousIndex keeps the
    // unclamped origin.
    currentIndex = index

    shouldReset = true

    // For example, with 5 channels an index of 5 becomes 4 and -1 becomes 0. When the index is
    // clamped, the same channel is replayed.
    if (currentIndex >= liveTvs.size) {
      currentIndex = liveTvs.lastIndex
    }

    if (currentIndex < 0) {
      currentIndex = 0
    }

    updateSwitch()

    if (update) {
      mediaViewModel.update(liveTvs[currentIndex])
    } else {
      onLiveTv(liveTvs[currentIndex])
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // Cancelled here so that recents are not written after the fragment is gone.
    addToRecentTimer.cancel()
  }

  /**
   * Interval and duration are both 30000, so onFinish is the only effect. It records whichever
   * channel is current when the timer ends.
   */
  private val addToRecentTimer = object : CountDownTimer(30000, 30000) {
    override fun onFinish() {
      recentViewModel.addToRecent(liveTvs[currentIndex])
    }

    override fun onTick(millisUntilFinished: Long) {
    }
  }

  companion object {

    private const val LIVETV_DATA_KEY = "LIVETV_DATA_KEY"

    /**
     * Fields are set directly on the new instance rather than through arguments. After recreation,
     * only the list and index come back, from onSaveInstanceState. update falls back to true.
     */
    fun create(playObject: LiveTvPlayObject, update: Boolean): LiveTvVlcPlayerFragment {
      val fragment = LiveTvVlcPlayerFragment()

      fragment.liveTvs.addAll(playObject.liveTvs)
      fragment.currentIndex = playObject.index
      fragment.update = update

      return fragment
    }
  }
}
