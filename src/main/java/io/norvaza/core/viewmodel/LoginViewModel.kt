package io.norvaza.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.ServiceInfo
import javax.inject.Inject

/** The service login. */
class LoginViewModel @Inject constructor(
    private val userRepository: UserRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    private val serviceInfo = requestLiveData<ServiceInfo>()

    val loginLiveData: LiveData<StatefulData<ServiceInfo>> get() = serviceInfo

    /** Logs in at the saved service; isRedirect lets the service hand the login on to another host. */
    fun login(credentials: Credentials, isRedirect: Boolean) = serviceInfo.load(userRepository.login(credentials, isRedirect))

    /** The service host the next calls go to. */
    fun saveService(host: String) {
        userRepository.service = host
    }

    fun setLoginState(state: UserRepository.LoginState) {
        userRepository.loginState = state
    }
}
