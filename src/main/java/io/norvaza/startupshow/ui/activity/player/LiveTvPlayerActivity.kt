package io.norvaza.startupshow.ui.activity.player

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.data.enumes.PlayerType
import io.norvaza.startupshow.ui.fragment.player.exo.LiveTvVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.vlc.LiveTvVlcPlayerFragment

class LiveTvPlayerActivity : AbsPlayerActivity() {

    companion object {
        private const val PLAY_OBJECT_KEY = "PLAY_OBJECT_KEY"
        private const val UPDATE_KEY = "UPDATE_KEY"

        /**
         * With update, each channel's link is asked for before it plays; without (link mode), the
         * channels play from the links they have.
         */
        fun createIntent(
            context: Context,
            playObject: LiveTvPlayObject,
            update: Boolean,
            mobileDataPermissionGranted: Boolean
        ): Intent = Intent(context, LiveTvPlayerActivity::class.java)
            .putExtra(PLAY_OBJECT_KEY, playObject)
            .putExtra(UPDATE_KEY, update)
            .putExtra(MOBILE_DATA_PERMISSION_GRANTED_KEY, mobileDataPermissionGranted)
    }

    override fun createFragment(): Fragment? {
        val playObject = intent.getSerializableExtra(PLAY_OBJECT_KEY) as? LiveTvPlayObject ?: return null
        val update = intent.getBooleanExtra(UPDATE_KEY, true)
        return if (settingsViewModel.liveTvPlayerType == PlayerType.VLC) LiveTvVlcPlayerFragment.create(playObject, update)
        else LiveTvVideoPlayerFragment.create(playObject, update)
    }

    /**
     * For a channel whose video ExoPlayer can't decode: it goes on in VLC, whatever the settings.
     */
    fun changeToVlc(playObject: LiveTvPlayObject, update: Boolean) {
        showFragment(LiveTvVlcPlayerFragment.create(playObject, update))
    }
}
