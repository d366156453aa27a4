/*
 * Plays a list of live TV channels in the shared video-player fragment, switching between them
 * with previous and next buttons and keeping the current channel's program guide, favorite state
 * and recent history up to date. A switch goes through updateAndPlay, which either asks
 * mediaViewModel to refresh the channel or calls onLiveTv directly; a refreshed channel comes back
 * through itemLiveData into onLiveTv. onLiveTv drops ended programs, starts playback locally or on
 * a cast device and requests the guide, whose result refills the program list and starts the
 * program timer. liveTvs and currentIndex are shared by serviceData, castData, both timers and
 * favorite handling, so currentIndex must stay inside the list. On an API error, handleError keeps
 * stepping in the direction of the last switch until a channel plays or the list ends.
 */
package io.norvaza.startupshow.ui.fragment.player.exo

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.common.images.WebImage
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.player.utils.CustomTimeBar
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.isTrue
import io.norvaza.core.utils.setAll
import io.norvaza.core.viewmodel.media.MediaLiveTvViewModel
import io.norvaza.core.viewmodel.recent.RecentLiveTvViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteLiveTvViewModel
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.player.LiveTvExoPlayerService
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.activity.player.LiveTvPlayerActivity
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.objects.showRemoveFavoriteChannelDialog

class LiveTvVideoPlayerFragment : AbsVideoPlayerFragment() {

  companion object {
    private const val LIVETV_DATA_KEY = "LIVETV_DATA_KEY"

    /**
     * Copies the channel list, start index and update flag straight into the new instance's
     * fields; only the list and index are later written to saved state.
     */
    fun create(playObject: LiveTvPlayObject, update: Boolean): LiveTvVideoPlayerFragment {
      val fragment = LiveTvVideoPlayerFragment()
      fragment.liveTvs.addAll(playObject.liveTvs)
      fragment.currentIndex = playObject.index
      fragment.update = update

      return fragment
    }
  }

  override val serviceCaller: LiveTvExoPlayerService.Companion
    get() = LiveTvExoPlayerService.Companion

  private val mediaViewModel by viewModels<MediaLiveTvViewModel> { appViewModelFactory }
  private val favoriteViewModel by viewModels<UpdateFavoriteLiveTvViewModel> { appViewModelFactory }
  private val recentViewModel by viewModels<RecentLiveTvViewModel> { appViewModelFactory }

  /**
   * Fires when the current program ends; cancelled on every channel change and on pause.
   */
  private var programTimer: CountDownTimer? = null

  internal val liveTvs = mutableListOf<LiveTv>()
  internal var currentLiveTv: LiveTv? = null
  /**
   * Channels unfavorited here, keyed by id; favoriting one again removes its entry, and the map is
   * mirrored into LifecycleBuffer.
   */
  private val favoriteRemoveMap = mutableMapOf<String, LiveTv>()

  override val hasControl = false
  internal var currentIndex = 0
  /**
   * Index before the last switch; handleError compares it with currentIndex to choose the
   * direction to skip.
   */
  private var previousIndex = 0

  private var programIndex = 0

  /**
   * Cleared by the first onLiveTv; until then onResume leaves the play button alone.
   */
  private var isFirstLoading = true

  /**
   * When true, each switch refreshes the channel through mediaViewModel before playing it;
   * otherwise the stored entry plays as is.
   */
  private var update = true

  /**
   * Needs currentIndex to point into liveTvs.
   */
  override val serviceData: Bundle
    get() {
      val bundle = Bundle()
      bundle.putSerializable(LiveTvExoPlayerService.LIVETV_KEY, liveTvs[currentIndex])
      return bundle
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    (savedInstanceState?.getSerializable(LIVETV_DATA_KEY) as? LiveTvPlayObject)?.let {
      liveTvs.setAll(it.liveTvs)
      currentIndex = it.index
    }
  }

  override fun initViewModels() {
    super.initViewModels()

    mediaViewModel.run {
      // A refreshed channel goes to onLiveTv, a guide result to updateLiveTvEpg.
      itemLiveData.handle(this@LiveTvVideoPlayerFragment, { onLiveTv(it) })
      channelLiveData.handle(this@LiveTvVideoPlayerFragment, { updateLiveTvEpg(it) })
    }

    // The first subtitle change after a channel load is skipped; any later one, such as the timer
    // writing the next title, restarts the program timer.
    requireView().findViewById<TextView>(R.id.subtitle_text).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        if (isFirstProgram) isFirstProgram = false
        else startProgramTimer()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })

    // getOrNull means an empty list or out-of-range index starts nothing.
    liveTvs.getOrNull(currentIndex)?.let {
      onLiveTv(it)
      updateSwitch()
    }
  }

  override fun initViews() {
    super.initViews()

    // No seeking, progress, episode or subtitle controls are shown for channels.
    requireView().findViewById<TextView>(R.id.skip_back_text).visibility = View.GONE
    requireView().findViewById<TextView>(R.id.skip_next_text).visibility = View.GONE
    requireView().findViewById<ImageView>(R.id.rewind_image).visibility = View.GONE
    requireView().findViewById<ImageView>(R.id.forward_image).visibility = View.GONE
    requireView().findViewById<ImageView>(R.id.play_img).visibility = View.GONE
    requireView().findViewById<TextView>(R.id.exo_position).visibility = View.GONE
    requireView().findViewById<CustomTimeBar>(R.id.exo_progress).visibility = View.GONE
    requireView().findViewById<TextView>(R.id.exo_duration).visibility = View.GONE
    requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility = View.GONE
    requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility = View.GONE
    requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility = View.GONE

    requireView().findViewById<SideIconText>(R.id.my_list_icon_text).visibility = View.VISIBLE
    requireView().findViewById<SideIconText>(R.id.resize_btn).visibility = View.VISIBLE

    // Indices past either end are clamped in updateAndPlay.
    requireView().findViewById<ImageView>(R.id.previous).setOnClickListener { updateAndPlay(currentIndex - 1) }
    requireView().findViewById<ImageView>(R.id.next).setOnClickListener { updateAndPlay(currentIndex + 1) }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putSerializable(LIVETV_DATA_KEY, LiveTvPlayObject(liveTvs, currentIndex))
    super.onSaveInstanceState(outState)
  }

  override fun onResume() {
    super.onResume()
    if (!isFirstLoading) {
      val isPlaying = playerViewModel.getPlayer().isPlaying
      togglePlayPause(isPlaying, requireView().findViewById(R.id.play_img))
    }
    // The centre image toggles between pause and replay on the current player.
    requireView().findViewById<ImageView>(R.id.play_img).setOnClickListener {
      if (playerViewModel.getPlayer().isPlaying) playerViewModel.pause()
      else playerViewModel.replay(true)
    }
  }

  override fun handleError(error: DataErrorType) {
    if (error is DataErrorType.ApiError) {
      // Switching from 4 to 5 tries 6 next, from 5 to 4 tries 3; when both indices are equal, as
      // before any switch, it moves forward.
      val index = when {
        currentIndex < previousIndex -> currentIndex - 1
        else -> currentIndex + 1
      }
      val size = liveTvs.size

      // With no channel left in that direction, the current one is shown without playing and the
      // error is passed to the base handler.
      if (index < 0 || size <= index) {
        onLiveTv(liveTvs[currentIndex], false)
        super.handleError(error)
      } else updateAndPlay(index)
    } else super.handleError(error)
  }

  /**
   * The refreshed channel arrives through itemLiveData and is handled by onLiveTv.
   */
  override fun updateLink() {
    mediaViewModel.update(liveTvs[currentIndex])
  }

  override fun togglePlayPause(play: Boolean, imageView: ImageView) {
    super.togglePlayPause(play, imageView)
    // The centre play image is shown only while playback is paused.
    requireView().findViewById<ImageView>(R.id.play_img).visibility = when (play) {
      true -> View.GONE
      else -> View.VISIBLE
    }
  }

  override fun changePlayer() {
    super.changePlayer()
    // The same list and index are handed over so the other player starts on this channel.
    if (activity !is LiveTvPlayerActivity) return
    (activity as LiveTvPlayerActivity)
      .changeToVlc(LiveTvPlayObject(liveTvs, currentIndex), update)
  }

  /**
   * The parameter shadows the liveTvs field; only its first element is read.
   */
  private fun updateLiveTvEpg(liveTvs: List<LiveTv>) {
    val cur = System.currentTimeMillis()

    // Programs of the current channel are replaced by those of the first returned channel that
    // have not yet ended; as in onLiveTv, one without a stop time counts as ended.
    currentLiveTv?.programs?.clear()

    // An empty result leaves the current channel with no programs.
    val newLiveTv = liveTvs.firstOrNull()

    newLiveTv?.programs
      ?.filter { (it?.stop?.time ?: 0L) > cur }
      ?.forEach { ep ->
        currentLiveTv?.programs?.add(
          LiveTv.Program(
            ep?.title,
            ep?.description,
            ep?.start,
            ep?.stop
          )
        )
      }

    programIndex = 0
    // The timer is built from the refilled list; no current program with a stop time means no
    // timer.
    startProgramTimer()
  }

  private fun onLiveTv(liveTv: LiveTv, shouldPlay: Boolean = true) {
    // Set so the subtitle written below does not start a second program timer.
    isFirstProgram = true

    programTimer?.cancel()
    addToRecentTimer.cancel()

    // The given channel replaces the list entry, so later reads of liveTvs see the refreshed data.
    liveTvs[currentIndex] = liveTv
    // Assumes the channel has a non-null program list.
    liveTv.programs!!.run {
      val cur = System.currentTimeMillis()
      // programs without a stop time are treated as already finished
      val newPrograms = filter { (it?.stop?.time ?: 0L) > cur }
      clear()
      addAll(newPrograms)
    }

    currentLiveTv = liveTv
    programIndex = 0
    isFirstLoading = false

    if (shouldPlay) {
      // The guide is requested only when the channel is played.
      currentLiveTv?.let { mediaViewModel.getLiveTvEpg(it.id) }
      // While casting, the cast queue item built by castData is sent from position 0 instead of
      // local playback.
      if (castPlayerManager?.isCasting.isTrue()) castPlayerManager?.prepare(castData, 0L)
      else {
        playWithPermission { playerViewModel.play(liveTv, shouldReset) }
      }
    } else {
      // Stops the player, shows the loader and only prepares the channel, as in the handleError
      // dead end.
      playerViewModel.stop()
      requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
      playerViewModel.initPlayable(liveTv)
    }

    requireView().findViewById<TextView>(R.id.title_text).text = currentLiveTv?.title
    requireView().findViewById<TextView>(R.id.subtitle_text).text = currentLiveTv?.now?.title

    val myListIconText = requireView().findViewById<SideIconText>(R.id.my_list_icon_text)
    myListIconText.setIcon(if (liveTv.isFavorite) R.drawable.ic_my_list else R.drawable.ic_add)
    myListIconText.setOnClickListener {
      when {
        // Offline, the favorite button shows a connection error instead of changing anything.
        !NetworkUtils.isConnected(requireContext()) ->
          (activity as AbsActivity).errorDialog?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
        // Removing a favorite asks for confirmation first; adding does not.
        liveTv.isFavorite -> requireContext().showRemoveFavoriteChannelDialog(
          item = liveTv.title
        ) {
          toggleFavorite()
        }
        else -> toggleFavorite()
      }
    }

    // Restarted on every channel change, so a channel is added to recent only after 30 s of
    // uninterrupted viewing; one that does not play is not added.
    if (shouldPlay) addToRecentTimer.start()
  }

  private fun updateSwitch() {
    // With a single channel index 0 is also lastIndex, so both buttons are hidden.
    requireView().findViewById<ImageView>(R.id.previous).visibility =
      if (currentIndex == 0) View.INVISIBLE else View.VISIBLE
    requireView().findViewById<ImageView>(R.id.next).visibility = when (currentIndex == liveTvs.lastIndex) {
      true -> View.INVISIBLE
      else -> View.VISIBLE
    }
  }

  private fun updateAndPlay(index: Int) {
    // With no channel there is nothing to switch to.
    if (liveTvs.isEmpty()) return
    // Recorded before clamping, so handleError sees the direction requested.
    previousIndex = currentIndex
    currentIndex = index
    shouldReset = true

    // Clamp to the list bounds.
    if (currentIndex >= liveTvs.size) currentIndex = liveTvs.lastIndex
    if (currentIndex < 0) currentIndex = 0

    updateSwitch()

    // Either path ends in onLiveTv, directly or after the refresh result arrives.
    if (update) mediaViewModel.update(liveTvs[currentIndex])
    else onLiveTv(liveTvs[currentIndex])
  }

  override fun onPause() {
    super.onPause()
    isMobileDialog = true
    // Requests a refresh of the current channel when the fragment pauses.
    currentLiveTv?.let { mediaViewModel.update(it) }
    // The program timer is not restarted by onResume; a later guide result or subtitle change
    // starts it again.
    programTimer?.cancel()
    programTimer = null
  }

  private var isFirstProgram = true
  private fun startProgramTimer() {
    val now = currentLiveTv?.now
    // Milliseconds until the current program ends, e.g. a stop 60 s away gives 60000; null when
    // there is no current program or stop time.
    val end = now?.stop?.time?.minus(System.currentTimeMillis())

    end?.let {
      // Fires once when the current program ends; the 1 ms interval only drives the empty onTick.
      // A timer still running for an earlier guide is replaced.
      programTimer?.cancel()
      programTimer = object : CountDownTimer(it, 1L) {
        override fun onFinish() {
          // The next title is read before the head program is removed.
          val newTitle = currentLiveTv?.next?.title ?: ""
          if (currentLiveTv?.programs?.isNotEmpty().isTrue())
            currentLiveTv?.programs?.removeAt(0)
          // Written back only while the index is still this channel's, not during a switch.
          currentLiveTv?.takeIf { it.id == liveTvs[currentIndex].id }?.let { liveTvs[currentIndex] = it }

          // Setting the subtitle goes through the watcher, which starts a new timer for the
          // updated current program.
          view?.findViewById<TextView>(R.id.subtitle_text)?.text = newTitle
        }

        override fun onTick(millisUntilFinished: Long) {
          // keep blank
        }
      }.start()
    }
  }

  private fun toggleFavorite() {
    val liveTv = liveTvs[currentIndex]

    // The local flag is flipped right after the request, without waiting for its result.
    favoriteViewModel.toggleFavorite(liveTv)
    liveTv.isFavorite = !liveTv.isFavorite

    ToastUtils.showFavoriteToast(requireContext(), liveTv)

    requireView().findViewById<SideIconText>(R.id.my_list_icon_text)
      .setIcon(if (liveTv.isFavorite) R.drawable.ic_my_list else R.drawable.ic_add)
    val resId =
      if (liveTv.isFavorite) R.string.message_added_to_favorite else R.string.message_removed_from_favorite
    ToastUtils.showQuickToast(requireContext(), getString(resId, liveTv.title))

    if (liveTv.isFavorite) favoriteRemoveMap.remove(liveTv.id)
    else favoriteRemoveMap[liveTv.id] = liveTv

    // The pending removal list is stored under a fixed key and removed once no unfavorited channel
    // remains.
    LifecycleBuffer[this].run {
      when {
        favoriteRemoveMap.isEmpty() -> remove("LIVE_TV_FAVORITE_REMOVE_ITEM")
        else -> save("LIVE_TV_FAVORITE_REMOVE_ITEM", favoriteRemoveMap.values.toList())
      }
    }
  }

  /**
   * Uses the index at the moment it fires, so it adds whichever channel is current 30 s after the
   * last start.
   */
  private val addToRecentTimer = object : CountDownTimer(30_000, 30_000) {
    override fun onFinish() {
      recentViewModel.addToRecent(liveTvs[currentIndex])
    }

    override fun onTick(millisUntilFinished: Long) {
      // empty body
    }
  }

  /**
   * Missing image or media URLs become empty strings; the stream is marked live with an extra TYPE
   * entry of LIVETV.
   */
  override val castData: MediaQueueItem get() {
    val liveTv = liveTvs[currentIndex]
    val metaData = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
    metaData.putString("TYPE", "LIVETV")
    metaData.putString(MediaMetadata.KEY_TITLE, liveTv.title)
    metaData.addImage(WebImage(Uri.parse(liveTv.imageUrl ?: "")))

    val mediaInfo = MediaInfo.Builder(liveTv.mediaUrl ?: "")
      .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
      .setContentType("video/x-unknown")
      .setMetadata(metaData)
      .build()

    return MediaQueueItem.Builder(mediaInfo).build()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops the recent timer so it cannot add a channel after the fragment is destroyed.
    addToRecentTimer.cancel()
  }
}
