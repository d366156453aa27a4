package io.norvaza.startupshow.ui.activity.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import io.norvaza.core.di.viewmodel.AppViewModelFactory
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.IStateOwner
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.utils.objects.ErrorDialog
import javax.inject.Inject

/**
 * Every screen of the app: shows its layout in the in-app language, builds its view models through
 * the injected factory, and shows data errors in its one error dialog.
 *
 * @param isFullscreen true for the players: the system bars stay hidden while the screen is in front.
 */
abstract class AbsActivity(@LayoutRes layoutId: Int, private val isFullscreen: Boolean) :
    LocalizationActivity(layoutId), IStateOwner {

    @Inject
    lateinit var appViewModelFactory: AppViewModelFactory

    /**
     * Null before onCreate and after onDestroy, when no dialog can be shown.
     */
    var errorDialog: ErrorDialog? = null
        private set

    /**
     * True when the activity was recreated from saved state rather than started afresh.
     */
    var isRestore = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        AppInjector.appComponent.inject(this)
        // Before super: fragments restored there may already report an error.
        errorDialog = ErrorDialog()
        super.onCreate(savedInstanceState)
        isRestore = savedInstanceState != null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The bars come back with a dialog or a swipe; they go again when the screen has focus.
        if (hasFocus && isFullscreen) setupFullscreenMode()
    }

    open fun setupFullscreenMode() {
        WindowCompat.getInsetsController(window, window.decorView).run {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onBackPressed() {
        // The screen on top leaves by back: a player then ends playback instead of handing it to
        // the background service.
        (supportFragmentManager.fragments.lastOrNull() as? AbsFragment)?.backPressed = true
        super.onBackPressed()
    }

    override fun onDestroy() {
        errorDialog?.destroyDialog()
        errorDialog = null
        super.onDestroy()
    }

    override fun handleError(errorType: DataErrorType) {
        // Offline a host can't be reached because no name resolves: the network is what is missing.
        errorDialog?.showDataErrorAlert(this, if (errorType is DataErrorType.HostError && !NetworkUtils.isConnected(this))
            DataErrorType.ConnectionError else errorType)
    }

    /**
     * The activity's own requests (version, account) run unseen; screens show loading in AbsFragment.
     */
    override fun handleLoading(isLoading: Boolean) {}
}
