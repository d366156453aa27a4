package io.norvaza.core.viewmodel

import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.LinkRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.entity.BrandingInfo
import io.norvaza.data.entity.Credentials
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

/** What the start screen applies and routes by; each value is read when asked for. */
class SplashViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val linkRepository: LinkRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /** The zone of the hours' offset chosen in Settings. */
    val timeZone: TimeZone get() = TimeUtils.getTimeZone(settingsRepository.timeZone)

    /** The language chosen in Settings, or null for the device's. */
    val locale: Locale? get() = settingsRepository.appLanguage.code.takeIf { it.isNotBlank() }?.let(::Locale)

    val loginState: UserRepository.LoginState get() = userRepository.loginState

    /** Saved with the last login; null means the login must run again. */
    val brandingInfo: BrandingInfo? get() = userRepository.brandingInfo

    /** The link the user logged in with. */
    val m3uLink: String? get() = linkRepository.m3uLink

    val credentials: Credentials? get() = userRepository.credentials
}
