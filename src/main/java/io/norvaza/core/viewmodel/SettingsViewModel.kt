package io.norvaza.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.LinkRepository
import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.enums.AppCategory
import io.norvaza.core.statelivedata.StateLiveData
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.User
import io.norvaza.data.entity.category.Category
import io.norvaza.data.enumes.AppLanguage
import io.norvaza.data.enumes.MobileNetworkType
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.data.enumes.PlayerType
import io.norvaza.data.enumes.TimeFormat
import javax.inject.Inject

/** Settings: the account, the preferences (kept by SettingsRepository), live TV categories, logout. */
class SettingsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val linkRepository: LinkRepository,
    private val liveTvRepository: LiveTvRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val user = requestLiveData<User>()
    private val liveTvCategories = requestLiveData<List<Category>>()

    val userLiveData: StateLiveData<User> get() = user

    /** Every live TV category, each saying whether it shows. */
    val liveTvCategoryLiveData: LiveData<StatefulData<List<Category>>> get() = liveTvCategories

    var timeZone by settingsRepository::timeZone
    var saveLogin by settingsRepository::saveLogin
    var useSdCard by settingsRepository::useSdCard
    var appCategory: AppCategory by settingsRepository::appCategory
    var myListCategory: MyListCategory by settingsRepository::myListCategory
    var appLanguage: AppLanguage by settingsRepository::appLanguage
    var liveTvPlayerType: PlayerType by settingsRepository::liveTvPlayerType
    var vodPlayerType: PlayerType by settingsRepository::vodPlayerType
    var mobileNetworkType: MobileNetworkType by settingsRepository::mobileNetworkType
    var timeFormat: TimeFormat by settingsRepository::timeFormat
    var subtitlesLanguage by settingsRepository::subtitlesLanguage
    var subtitlesFontSize by settingsRepository::subtitlesFontSize

    /** The link the user logged in with. */
    val m3uLink: String? get() = linkRepository.m3uLink

    fun getCredentials(): Credentials? = userRepository.credentials

    /** The account's info: the service's when checkVersion, else the stored one when there is one. */
    fun updateUser(checkVersion: Boolean) = user.load(userRepository.getUser(checkVersion))

    fun updateCategories() = liveTvCategories.load(liveTvRepository.getCategories(true))

    fun saveCategories(categories: List<Category>) = liveTvRepository.saveCategories(categories).runInBackground()

    /** Logs out at once (forgetting the login unless it is to be saved); the stored data go in the background. */
    fun logout() = userRepository.logout(settingsRepository.saveLogin).runInBackground()

    /** Logs out forgetting the login, and empties the caches in the background. */
    fun clearCache() = userRepository.clearCache().runInBackground()
}
