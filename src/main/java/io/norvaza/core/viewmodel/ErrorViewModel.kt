package io.norvaza.core.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.LinkRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.UserRepository
import javax.inject.Inject

/** What the players' error dialogs remember. */
class ErrorViewModel @Inject constructor(
    context: Context,
    linkRepository: LinkRepository,
    userRepository: UserRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /** False once the user chose "never show again" on the region (VPN) warning. */
    var showVpnWarning: Boolean
        get() = settingsRepository.showVpnWarning
        set(value) {
            settingsRepository.showVpnWarning = value
        }
}
