package io.norvaza.core.viewmodel

import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.MovieRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.datasource.repository.UserRepository
import javax.inject.Inject

/**
 * Registered with the app's view models for shared links that open a title; no screen of the app
 * opens such links yet, so it has no members.
 */
class DeepLinkViewModel @Inject constructor(
    movieRepository: MovieRepository,
    tvShowRepository: TvShowRepository,
    userRepository: UserRepository,
    settingsRepository: SettingsRepository
) : ViewModel()
