package io.norvaza.startupshow.ui.fragment.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import io.norvaza.core.di.viewmodel.AppViewModelFactory
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.IStateOwner
import io.norvaza.startupshow.di.injector.AppInjector
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.dialog.LoadingViewDialog
import javax.inject.Inject

/**
 * A screen part with its own layout: view models are set up first, then the views, once the view
 * exists; data errors go to the host's error dialog.
 *
 * @param showsLoading false for the players, which show their own loader: handleLoading then does
 * nothing.
 */
abstract class AbsFragment(@LayoutRes layoutId: Int, private val showsLoading: Boolean = true) :
    Fragment(layoutId), IStateOwner {

    @Inject
    lateinit var appViewModelFactory: AppViewModelFactory

    /**
     * Where the fragment stands in the host's stack; FragmentTransactionUtils keeps it current.
     */
    var stackPosition = StackPosition.TOP

    /**
     * True once the user leaves this screen by back.
     */
    var backPressed = false

    /**
     * The full-screen loader, for hosts that have no progress bar of their own.
     */
    private var loadingDialog: LoadingViewDialog? = null

    private var isLoading = false

    abstract fun initViews()

    abstract fun initViewModels()

    override fun onAttach(context: Context) {
        AppInjector.appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModels()
        initViews()
    }

    /**
     * In MainActivity the loader is its progress bar, which leaves the screen usable; elsewhere a
     * full-screen dialog.
     */
    override fun handleLoading(isLoading: Boolean) {
        if (!showsLoading) return
        this.isLoading = isLoading
        val host = activity ?: return
        if (host is MainActivity) {
            host.handleNonBlockingProgressBar(isLoading)
        } else if (isLoading) {
            if (loadingDialog == null) loadingDialog = LoadingViewDialog(host).apply { show() }
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun handleError(errorType: DataErrorType) {
        (activity as? AbsActivity)?.handleError(errorType)
    }

    override fun onDestroyView() {
        // A request still loading when the screen goes must not leave the loader behind.
        if (isLoading) handleLoading(false)
        super.onDestroyView()
    }

    enum class StackPosition {
        TOP,
        MIDDLE,
        BOTTOM
    }
}
