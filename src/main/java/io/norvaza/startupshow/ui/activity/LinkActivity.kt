/*
 * Hosts the linked-account home screen, swapping a live TV fragment and a TV guide fragment in one
 * container. A dropdown opens a type dialog that calls updateFragment with the chosen Type and
 * reads sectionPosition to learn the current choice. updateFragment keeps that position, the
 * dropdown label and the shown fragment in step. Logout returns to login, and back asks before
 * closing.
 */
package io.norvaza.startupshow.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import io.norvaza.core.viewmodel.LinkViewModel
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.link.LinkLiveTvFragment
import io.norvaza.startupshow.ui.fragment.link.LinkTvGuideFragment
import io.norvaza.startupshow.ui.widget.DropdownView
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.showHomeExitDialog
import io.norvaza.startupshow.utils.objects.showLinkHomeTypeDialog

class LinkActivity : AbsActivity(R.layout.activity_link, false) {

    /**
     * Index of the shown section, 0 for live TV and 1 for TV guide; only updateFragment changes
     * it.
     */
    private var sectionPosition = LIVE_TV_POSITION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        // Live TV is shown on every create, recreation included, since replace puts in a new
        // fragment each time.
        updateFragment(Type.LIVETV)
    }

    private fun initView() {
        findViewById<DropdownView>(R.id.section_button).setOnClickListener {
            // The second lambda is called when the dialog needs it, so it gives the position as it
            // stands then, not when the listener was set.
            showLinkHomeTypeDialog(this::updateFragment) { sectionPosition }
        }

        findViewById<TextView>(R.id.logout_button).setOnClickListener {
            ViewModelProvider(this, appViewModelFactory)
                .get(LinkViewModel::class.java)
                .logout()
            // Logout runs first, then login opens and this screen finishes, so it is gone from the
            // back stack.
            NavigationUtils.gotoLogin(this)
            finish()
        }
    }

    private fun updateFragment(type: Type) {
        findViewById<DropdownView>(R.id.section_button).setText(getString(type.titleResId))

        val fragment = when (type) {
            Type.LIVETV -> {
                sectionPosition = LIVE_TV_POSITION
                LinkLiveTvFragment.create()
            }
            Type.TVGUIDE -> {
                sectionPosition = TV_GUIDE_POSITION
                LinkTvGuideFragment.create()
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_fragment_container, fragment)
            .commit()
    }

    enum class Type(@StringRes val titleResId: Int) {
        LIVETV(R.string.live_tv),
        TVGUIDE(R.string.tv_guide)
    }

    override fun onBackPressed() {
        showHomeExitDialog { finish() }
    }

    companion object {

        fun createIntent(context: Context) = Intent(context, LinkActivity::class.java).apply {
            // With both flags, an existing instance in the task is reused and the activities above
            // it are cleared instead of a new copy being stacked.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        private const val LIVE_TV_POSITION = 0
        private const val TV_GUIDE_POSITION = 1
    }
}
