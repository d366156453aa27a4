package io.norvaza.startupshow.ui.activity.player

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.norvaza.startupshow.ui.fragment.player.CastVideoPlayerFragment

/**
 * The remote control of what plays on the cast device.
 */
class CastPlayerActivity : AbsPlayerActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, CastPlayerActivity::class.java)
    }

    override fun createFragment(): Fragment = CastVideoPlayerFragment.create()
}
