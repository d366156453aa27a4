/*
 * Opens a sport event in the player screen: createIntent puts the event and the mobile-data
 * consent into the intent, and createFragment reads the event back and picks the VLC or ExoPlayer
 * fragment.
 */
package io.norvaza.startupshow.ui.activity.player

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.enumes.PlayerType
import io.norvaza.startupshow.ui.fragment.player.exo.SportEventVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.vlc.SportEventVlcPlayerFragment

class SportEventPlayerActivity : AbsPlayerActivity() {

    companion object {
        private const val SPORT_EVENT_KEY = "SPORT_EVENT_KEY"

        fun createIntent(context: Context, sportEvent: SportEvent, mobileDataPermissionGranted: Boolean): Intent =
            Intent(context, SportEventPlayerActivity::class.java)
                .putExtra(SPORT_EVENT_KEY, sportEvent)
                .putExtra(MOBILE_DATA_PERMISSION_GRANTED_KEY, mobileDataPermissionGranted)
    }

    override fun createFragment(): Fragment? {
        // A missing extra, or one that is not a SportEvent, returns null, so AbsPlayerActivity
        // finishes instead of showing a player.
        val sportEvent = intent.getSerializableExtra(SPORT_EVENT_KEY) as? SportEvent ?: return null
        // Sport events follow the VOD player setting, not the live TV one; any value other than
        // VLC plays in ExoPlayer.
        return if (settingsViewModel.vodPlayerType == PlayerType.VLC) SportEventVlcPlayerFragment.create(sportEvent)
        else SportEventVideoPlayerFragment.create(sportEvent)
    }
}
