/*
 * Logs the user in by email and password. create stores the credentials and a flag on the new
 * fragment. initViews fills the fields from them and may send them at once, and LoginViewModel
 * reports the result to onLogin. Because AbsFragment runs initViewModels before initViews, the
 * observer is in place before an automatic login starts.
 */
package io.norvaza.startupshow.ui.fragment.login

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.viewModels
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.viewmodel.LoginViewModel
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.ServiceInfo
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.showLoginErrorDialog

/**
 * Logs in to the saved service with the account's user and password, typed in or given.
 */
class LoginEmailFragment : AbsFragment(R.layout.fragment_login_email) {
    private val loginViewModel: LoginViewModel by viewModels { appViewModelFactory }

    /**
     * These are set only through create and kept in plain fields, so after the system recreates
     * the fragment they are back to null and false.
     */
    private var credentials: Credentials? = null
    private var shouldLogin = false

    companion object {
        /**
         * credentials fill the fields; with shouldLogin they are sent at once.
         */
        fun create(credentials: Credentials?, shouldLogin: Boolean) = LoginEmailFragment().apply {
            this.credentials = credentials
            this.shouldLogin = shouldLogin
        }
    }

    override fun initViewModels() {
        loginViewModel.loginLiveData.handle(this, ::onLogin)
    }

    override fun initViews() {
        val user = requireView().findViewById<EditText>(R.id.user_edit_text)
        val password = requireView().findViewById<EditText>(R.id.password_edit_text)
        requireView().findViewById<Button>(R.id.login_button).setOnClickListener {
            // The user name is trimmed; the password is sent exactly as typed.
            login(Credentials(user.text.toString().trim(), password.text.toString()))
        }
        credentials?.let {
            user.setText(it.login)
            password.setText(it.password)
            if (shouldLogin) login(it)
        }
    }

    private fun login(credentials: Credentials) {
        // If either field is blank, an error dialog shows and nothing is sent.
        if (credentials.login.isBlank() || credentials.password.isBlank()) {
            requireContext().showLoginErrorDialog(R.string.empty_credentials)
        } else {
            loginViewModel.login(credentials, false)
        }
    }

    private fun onLogin(serviceInfo: ServiceInfo) {
        // As with the link login, the service's branding fills only what is still missing.
        if (BrandingUtils.logo == null || BrandingUtils.color == null)
            BrandingUtils.init(serviceInfo.brandingInfo)
        // The logged-in state is recorded before navigating, so home starts as logged in.
        loginViewModel.setLoginState(UserRepository.LoginState.LOGGED_SERVICE)
        // Nothing happens if the fragment has already been detached. Otherwise the login activity
        // finishes after opening home, so back does not return to it.
        activity?.let { activity ->
            NavigationUtils.gotoHome(activity)
            activity.finish()
        }
    }
}
