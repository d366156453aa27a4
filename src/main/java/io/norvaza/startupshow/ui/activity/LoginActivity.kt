/*
 * Shows the login screen, sizing the logo and fragment area from the real display height and
 * orientation. It places either a link-login or an email-login fragment built from the launching
 * intent's extras. createIntent writes the m3u link, credentials and should-login flag that
 * handleIntent reads back. isRestored, taken from saved state, stops handleIntent from replacing
 * the fragment the system restores itself, and handleIntent clears it once it has run.
 */
package io.norvaza.startupshow.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.norvaza.data.entity.Credentials
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.login.LoginEmailFragment
import io.norvaza.startupshow.ui.fragment.login.LoginLinkFragment
import io.norvaza.startupshow.utils.objects.showHomeExitDialog

class LoginActivity : AbsActivity(R.layout.activity_login, false) {

    private var isRestored = false

    /**
     * The layout's own top margins, read before setLayoutParams first rewrites them for the
     * orientation.
     */
    private val logoTopMargin by lazy {
        (findViewById<ImageView>(R.id.logo).layoutParams as ViewGroup.MarginLayoutParams).topMargin
    }
    /**
     * Read once at first use, so later calls of setLayoutParams halve the layout's own margin, not
     * an already halved one.
     */
    private val fragmentTopMargin by lazy {
        (findViewById<FrameLayout>(R.id.fragment_container).layoutParams as ViewGroup.MarginLayoutParams).topMargin
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before anything else touches the margins, so the lazy values capture the margins
        // the layout defines.
        setLayoutParams()

        savedInstanceState?.let {
            isRestored = it.getBoolean(RESTORE_KEY)
        }

        initViews()

        handleIntent(intent)
    }

    override fun onBackPressed() {
        showHomeExitDialog { finish() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        isRestored = true
        outState.putBoolean(RESTORE_KEY, true)
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the sizes when the orientation changes and the activity is not recreated.
        setLayoutParams()
    }

    private fun setLayoutParams() {
        val logo = findViewById<ImageView>(R.id.logo)
        val dm = DisplayMetrics()
        // getRealMetrics gives the full display height, system bars included.
        windowManager.defaultDisplay.getRealMetrics(dm)
        val height = dm.heightPixels
        val landscape = (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        (logo.layoutParams as ViewGroup.MarginLayoutParams).run {
            // Example: a 1920 px tall portrait display gives a 384 px logo, and a 1080 px tall
            // landscape display gives a 180 px logo.
            this.height = height.div(if (landscape) 6 else 5)
            // On its first call the right side is read before the assignment, so the lazy value
            // holds the layout's own margin.
            this.topMargin = if (landscape) 0 else logoTopMargin
        }
        (findViewById<FrameLayout>(R.id.fragment_container).layoutParams as ViewGroup.MarginLayoutParams).run {
            // A 40 px layout margin stays 40 in portrait and becomes 20 in landscape.
            this.topMargin = fragmentTopMargin.div(if (landscape) 2 else 1)
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.version_text).run {
            text = getString(R.string.version, packageManager.getPackageInfo(packageName, 0).versionName)
        }
    }

    private fun handleIntent(intent: Intent?) {
        // Link login for the startupshow build, email login otherwise
        val isStartupShow = STARTUPSHOW.equals("startupshow", true)
        val m3u = intent?.getStringExtra(M3U_KEY)
        // as? yields null when the extra is missing or is not Credentials, rather than throwing.
        val credentials = intent?.getSerializableExtra(CREDENTIALS_KEY) as? Credentials
        // A null intent counts as no automatic login.
        val shouldLogin = intent?.getBooleanExtra(SHOULD_LOGIN_KEY, false) ?: false

        // After restoration the fragment manager brings back its own fragment, and replacing it
        // here would discard that state.
        if (!isRestored) {
            val fragment = if (isStartupShow) {
                LoginLinkFragment.create(m3u, shouldLogin)
            } else {
                LoginEmailFragment.create(credentials, shouldLogin)
            }

            setupFragment(fragment)
         }

        isRestored = false
    }

    private fun setupFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(tv.startupshop.android.R.id.fragment_container, fragment)
            .commit()
    }

    companion object {
        fun createIntent(
            context: Context,
            m3uLink: String? = null,
            credentials: Credentials? = null,
            shouldLogin: Boolean = false
        ): Intent {

            return Intent(context, LoginActivity::class.java).apply {
                putExtra(M3U_KEY, m3uLink)
                putExtra(CREDENTIALS_KEY, credentials)
                putExtra(SHOULD_LOGIN_KEY, shouldLogin)
            }
        }

        private const val M3U_KEY = "M3U_KEY"
        private const val CREDENTIALS_KEY = "CREDENTIALS_KEY"
        private const val SHOULD_LOGIN_KEY = "SHOULD_LOGIN_KEY"
        private const val RESTORE_KEY = "RESTORE_KEY"
        private const val STARTUPSHOW = "startupshow"
    }
}
