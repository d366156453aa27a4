package io.norvaza.startupshow.ui.activity.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity

/**
 * A player screen: one player fragment, full screen, ExoPlayer's or VLC's as the settings choose.
 * It closes when the background service's sleep timer ends.
 */
abstract class AbsPlayerActivity : AbsActivity(R.layout.activity_player, true) {

    companion object {
        const val MOBILE_DATA_PERMISSION_GRANTED_KEY = "MOBILE_DATA_PERMISSION_GRANTED_KEY"
        const val FINISH_PLAYER_ACTIVITY = "FINISH_PLAYER_ACTIVITY"
    }

    /**
     * True once the user allowed playing over mobile data, so the player asks no more while this
     * screen lasts.
     */
    var mobileDataPermissionGranted = false

    protected val settingsViewModel: SettingsViewModel by viewModels { appViewModelFactory }

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = finish()
    }

    /**
     * The player for the intent's extras; null when they hold nothing to play, as when the
     * background service's notification opens the screen again.
     */
    protected abstract fun createFragment(): Fragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mobileDataPermissionGranted = intent.getBooleanExtra(MOBILE_DATA_PERMISSION_GRANTED_KEY, false)
        ContextCompat.registerReceiver(
            this, finishReceiver, IntentFilter(FINISH_PLAYER_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        if (savedInstanceState == null) {
            // Reopened from the notification, this screen gives way to the player screen that is
            // still open beneath it, which takes playback back from the service.
            val fragment = createFragment() ?: return finish()
            showFragment(fragment)
        }
    }

    protected fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.player_container, fragment).commit()
    }

    override fun onDestroy() {
        unregisterReceiver(finishReceiver)
        super.onDestroy()
    }
}
