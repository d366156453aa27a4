/*
 * Routes the app at launch. It applies the stored time zone and locale and offers to uninstall a
 * debug package if one is installed. After a one-second delay it opens the link home, the home or
 * the login screen according to login state and branding data, and each route finishes this
 * activity. initViewModel and update are open, so a subclass can change the setup or the wait.
 */
package io.norvaza.startupshow.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.LocaleUtils
import io.norvaza.core.viewmodel.SplashViewModel
import io.norvaza.data.entity.BrandingInfo
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.showDeleteDebugDialog
import java.util.TimeZone

open class SplashActivity : AbsActivity(R.layout.activity_splash, false) {
    protected val viewModel by viewModels<SplashViewModel> { appViewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When it is launched into a task it is not the root of, it closes at once without
        // routing.
        if (!isTaskRoot) {
            finish()
            return
        }
        initViewModel()

        // The same package name is checked here and passed on for uninstalling.
        if (isInstalled("tv.startupshop.android.debug.phone")) {
            tryToDelete("tv.startupshop.android.debug.phone")
        } else {
            update()
        }
    }



    private fun tryToDelete(uri: String) {
        // Both callbacks lead to update; the delete path gets there through onActivityResult.
        showDeleteDebugDialog(
                { deleteDebugApp(uri) },
                { update() }
        )
    }

    private fun deleteDebugApp(uri: String) {
        val intent = Intent(Intent.ACTION_DELETE).apply {
            data = Uri.parse("package:$uri")
        }

        startActivityForResult(intent, DELETE_REQUEST_CODE)
    }

    /**
     * getPackageInfo throws for a package that is not installed, and any exception counts as not
     * installed.
     */
    private fun isInstalled(uri: String) = try {
        packageManager.getPackageInfo(uri, 0)
        true
    } catch (e: Exception) {
        false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routing goes on whatever the uninstaller's result code is, so cancelling it still
        // proceeds.
        if (requestCode == DELETE_REQUEST_CODE) {
            update()
        }
    }

    protected open fun initViewModel() {
        TimeZone.setDefault(viewModel.timeZone)
        LocaleUtils.updateLocale(this::setLanguage, viewModel.locale)
    }

    protected open fun update() {
        // The lambda reads loginState and brandingInfo when it runs, one second later, not when it
        // is posted.
        Handler(mainLooper).postDelayed({ proceed(viewModel.loginState, viewModel.brandingInfo) }, LOADING_DELAY)
    }

    private fun proceed(
            loginState: UserRepository.LoginState,
            data: BrandingInfo?
    ) {
        when (loginState) {
            UserRepository.LoginState.LOGGED_LINK -> {
                NavigationUtils.gotoLinkActivity(this)
            }
            UserRepository.LoginState.LOGGED_SERVICE -> {
                val m3uLink = viewModel.m3uLink
                val credentials = viewModel.credentials
                if (data != null) {
                    // Branding is set from data only when logo or color is still missing, so
                    // values already in place are kept.
                    if (BrandingUtils.logo == null || BrandingUtils.color == null) {
                        BrandingUtils.init(data)
                    }
                    NavigationUtils.gotoHome(this)
                } else {
                    // Logged in but with no branding data: login opens with the stored link and
                    // credentials and shouldLogin true.
                    NavigationUtils.gotoLogin(this, m3uLink, credentials, true)
                }
            }
            else -> {
                // Any other state opens login with the stored values and shouldLogin left false.
                NavigationUtils.gotoLogin(this, viewModel.m3uLink, viewModel.credentials)
            }
        }
        finish()
    }

    companion object {

        fun createIntent(context: Context) = Intent(context, SplashActivity::class.java)

        private const val LOADING_DELAY = 1000L
        private const val DELETE_REQUEST_CODE = 69
    }
}
