/*
 * Lets the user enter a login and password, or arrive with a prefilled link, and turns them into a
 * link that is either logged in to as a service or loaded directly as an M3U list. login decides
 * the path: if CredentialsParser finds a user, password and host, LoginViewModel.login runs;
 * otherwise LinkViewModel.updateM3u runs. onLogin and onLinkResult each set the matching login
 * state, open the next screen and finish the activity. handleError retries a failed request once
 * through updateM3u, driven by the tryLoadM3u flag.
 */
package io.norvaza.startupshow.ui.fragment.login

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.viewModels
import io.norvaza.core.datasource.parser.CredentialsParser
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.viewmodel.LinkViewModel
import io.norvaza.core.viewmodel.LoginViewModel
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.ServiceInfo
import io.norvaza.data.entity.category.LiveTvCategory
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.showLoginErrorDialog

class LoginLinkFragment : AbsFragment(R.layout.fragment_login_link) {
    private val loginViewModel: LoginViewModel by viewModels { appViewModelFactory }
    private val linkViewModel: LinkViewModel by viewModels { appViewModelFactory }

    private var isRedirect = false
    private var tryLoadM3u = true
    private var m3uLink: String? = null
    private var shouldLogin = false

    companion object {
        private const val M3U_KEY = "M3U_KEY"
        private const val EPG_KEY = "EPG_KEY"

        /**
         * The values are set as plain fields on the new instance, and initViews reads them.
         */
        fun create(m3uLink: String? = null, shouldLogin: Boolean = false) = LoginLinkFragment().apply {
            this.m3uLink = m3uLink
            this.shouldLogin = shouldLogin
        }
    }

    /**
     * The restored field text is set before super.onViewCreated runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        savedInstanceState?.getString(M3U_KEY).let {
            view.findViewById<EditText>(R.id.m3u_edit_text).setText(it)
        }
        savedInstanceState?.getString(EPG_KEY).let {
            view.findViewById<EditText>(R.id.epg_edit_text).setText(it)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initViewModels() {
        loginViewModel.loginLiveData.handle(this, ::onLogin)
        linkViewModel.liveTvCategoryLiveData.handle(this, ::onLinkResult)
    }

    override fun initViews() {
        // The login and password are inserted as path segments, so a login "a" and password "b"
        // give ".../api/list/a/b".
        requireView().findViewById<Button>(R.id.download_button).setOnClickListener {
            val m3u = requireView().findViewById<EditText>(R.id.m3u_edit_text).text.toString()
            val epg = requireView().findViewById<EditText>(R.id.epg_edit_text).text.toString()
            Log.e("startupshow", "https://iptv.example/api/list/")
            val link = "https://iptv.example/api/list/${m3u}/${epg}"
            // An empty login field leaves the link blank, so that the empty-field messages show.
            login(if (m3u.isBlank()) m3u else link, epg)
        }
        // With a prefilled link, both fields are filled from its parsed login and password. Only
        // when shouldLogin is true is the link submitted straight away, with no password, so a
        // blank link shows the empty_credentials message.
        m3uLink?.let {
            requireView().findViewById<EditText>(R.id.m3u_edit_text).let {
                it.setText(CredentialsParser.parseLogin(m3uLink!!).apply { Log.e("startupshow", this) })
            }
            requireView().findViewById<EditText>(R.id.epg_edit_text).let {
                it.setText(CredentialsParser.parsePassword(m3uLink!!))
            }
            if (shouldLogin) login(m3uLink!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(M3U_KEY, requireView().findViewById<EditText>(R.id.m3u_edit_text).text.toString())
        outState.putString(EPG_KEY, requireView().findViewById<EditText>(R.id.epg_edit_text).text.toString())
        super.onSaveInstanceState(outState)
    }

    private fun login(m3u: String, epg: String? = null) {
        // A blank link picks the message by the second field: both blank gives empty_credentials,
        // while a password such as "abc" gives empty_m3u.
        if (m3u.isBlank()) {
            if (epg.isNullOrBlank()) {
                requireContext().showLoginErrorDialog(R.string.empty_credentials)
            } else {
                requireContext().showLoginErrorDialog(R.string.empty_m3u)
            }
        } else {
            isRedirect = CredentialsParser.isRedirect(m3u)
            val user = CredentialsParser.parseLogin(m3u)
            val pass = CredentialsParser.parsePassword(m3u)
            val host = CredentialsParser.parseService(m3u)
            // The link is saved before branching, so both the service login and the M3U load can
            // use it.
            linkViewModel.save(m3u, epg)
            if (user == null || pass == null || host == null) {
                linkViewModel.updateM3u()
            } else {
                // This re-arms the single fallback to updateM3u for this login attempt.
                tryLoadM3u = true
                loginViewModel.saveService(host)
                loginViewModel.login(Credentials(user, pass), isRedirect)
            }
        }
    }

    private fun onLogin(serviceInfo: ServiceInfo) {
        // Branding is set up from the service only while its logo or colour is still unset.
        if (BrandingUtils.logo == null || BrandingUtils.color == null)
            BrandingUtils.init(serviceInfo.brandingInfo)
        // For a redirect link, the host saved before login is replaced with WebServiceModule.host.
        if (isRedirect)
            loginViewModel.saveService(WebServiceModule.host)
        loginViewModel.setLoginState(UserRepository.LoginState.LOGGED_SERVICE)
        // If the fragment is detached, activity is null and no navigation happens.
        activity?.let { activity ->
            NavigationUtils.gotoHome(activity)
            activity.finish()
        }
    }

    /**
     * Auth errors always go to the base handler. Because tryLoadM3u starts true, the first other
     * error from any request calls updateM3u once and clears the flag. A later UnknownError is
     * then reported as HostError.
     */
    override fun handleError(errorType: DataErrorType) {
        when {
            errorType is DataErrorType.AuthError -> super.handleError(errorType)
            tryLoadM3u -> {
                linkViewModel.updateM3u()
                tryLoadM3u = false
            }
            errorType is DataErrorType.UnknownError -> super.handleError(DataErrorType.HostError)
            else -> super.handleError(errorType)
        }
    }

    /**
     * The categories themselves are not read here. A successful load only records LOGGED_LINK and
     * moves to the link screen.
     */
    private fun onLinkResult(list: List<LiveTvCategory>) {
        loginViewModel.setLoginState(UserRepository.LoginState.LOGGED_LINK)
        activity?.let { activity ->
            NavigationUtils.gotoLinkActivity(activity)
            activity.finish()
        }
    }

}
