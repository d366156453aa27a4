/*
 * Persists user preferences as typed properties, each backed by one key in the shared preference
 * store inherited from AbsRepository. Every getter reads its key on each access, and most fall
 * back to a default when the load yields nothing. That default comes from the companion, a
 * resource flag or the device time zone, and it is returned without ever being written back. Every
 * setter writes through at once via insertObject. Nothing is cached in the class, so reads always
 * reflect the latest write and no call order is required.
 */
package io.norvaza.core.datasource.repository

import android.content.Context
import io.norvaza.core.R
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.enums.AppCategory
import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.enumes.AppLanguage
import io.norvaza.data.enumes.AspectRatioType
import io.norvaza.data.enumes.MobileNetworkType
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.data.enumes.PlayerType
import io.norvaza.data.enumes.TimeFormat
import io.norvaza.data.enumes.TvGuideFontSize
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Настройки пользователя
 */

@Singleton
class SettingsRepository @Inject constructor(
    private val context: Context,
    sharedPreferenceUtil: SharedPreferenceUtil) :AbsRepository(sharedPreferenceUtil) {

    /**
     * The key strings are the names values are saved under, so renaming one leaves earlier saved
     * values unreachable. The defaults without the private modifier are public and visible outside
     * this class. The enum defaults are plain vals because Kotlin const only accepts primitives
     * and strings.
     */
    companion object {

        private const val TIME_ZONE_ID = "TIME_ZONE_ID"
        private const val DEFAULT_VPN_WARNING = true
        private const val SAVE_LOGIN_ID = "SAVE_LOGIN_ID"
        private const val USE_SDCARD_ID = "USE_SDCARD_ID"
        private const val SUBTITLES_LANGUAGE_ID = "SUBTITLES_LANGUAGE_ID"
        private const val SUBTITLES_FONT_SIZE_ID = "SUBTITLES_FONT_SIZE_ID"
        private const val SUBTITLES_BG_OPACITY_ID = "SUBTITLES_BG_OPACITY_ID"
        private const val LIVE_TV_PLAYER_TYPE_ID = "LIVE_TV_PLAYER_TYPE_ID"
        private const val VOD_PLAYER_TYPE_ID = "VOD_PLAYER_TYPE_ID"
        private const val MOBILE_NETWORK_TYPE_ID = "MOBILE_NETWORK_TYPE_ID"
        private const val TIME_FORMAT_ID = "TIME_FORMAT_ID"
        private const val APP_CATEGORY = "APP_CATEGORY"
        private const val APP_LAST_CATEGORY = "APP_LAST_CATEGORY"
        private const val MY_LIST_CATEGORY_ID = "MY_LIST_CATEGORY_ID"
        private const val VPN_WARNING_ID = "VPN_WARNING_ID"
        private const val LANGUAGE_ID = "LANGUAGE_ID"
        private const val TV_GUIDE_TEXT_ID = "TV_GUIDE_TEXT_ID"
        private const val ASPECT_RATIO_TYPE_ID = "ASPECT_RATIO_TYPE_ID"
        private const val AUTOPLAY_PREVIEW_ID = "AUTOPLAY_PREVIEW_ID"
        private const val REMIND_LATER_TIME_ID = "REMIND_LATER_TIME_ID"

        val DEFAULT_MOBILE_NETWORK_TYPE: MobileNetworkType = MobileNetworkType.ALWAYS_ASK
        val DEFAULT_TIME_FORMAT = TimeFormat.TWELVE_HOUR
        const val DEFAULT_SAVE_LOGIN = true
        const val DEFAULT_USE_SDCARD = false
        private const val DEFAULT_SUBTITLES_OPACITY = 0
        private const val DEFAULT_SUBTITLES_FONT_SIZE = 18
        private const val DEFAULT_AUTOPLAY_PREVIEW = true
        private val DEFAULT_LIVE_TV_PLAYER_TYPE = PlayerType.VLC
        private val DEFAULT_ASPECT_RATIO_TYPE = AspectRatioType.ORIGIN
        private val DEFAULT_APP_CATEGORY = AppCategory.MOVIES
        private val DEFAULT_MY_LIST_CATEGORY = MyListCategory.ALL_MY_LIST
        private val DEFAULT_LANGUAGE = AppLanguage.SYSTEM
    }


    /**
     * With nothing stored, this returns the zone from TimeUtils.getLocalTimeZone(), computed anew
     * on each read. It therefore tracks the device until a value is assigned explicitly.
     */
    var timeZone: Int
        get() = getSharedPreferenceUtil().loadInt(TIME_ZONE_ID,  TimeUtils.getLocalTimeZone())
        set(value){
            getSharedPreferenceUtil().insertObject(TIME_ZONE_ID, value, true)
        }

    var saveLogin: Boolean
        get() = getSharedPreferenceUtil().loadBoolean(SAVE_LOGIN_ID, DEFAULT_SAVE_LOGIN)
        set(value){
            getSharedPreferenceUtil().insertObject(SAVE_LOGIN_ID, value, true)
        }

    var useSdCard: Boolean
        get() = getSharedPreferenceUtil().loadBoolean(USE_SDCARD_ID, DEFAULT_USE_SDCARD)
        set(value){
            getSharedPreferenceUtil().insertObject(USE_SDCARD_ID, value, true)
        }

    /**
     * The getter has no fallback and passes through whatever loadObject returns, which may be
     * null. Assigning null stores an empty string rather than removing the key.
     */
    var subtitlesLanguage: String?
        get() = getSharedPreferenceUtil().loadObject(SUBTITLES_LANGUAGE_ID, String::class.java)
        set(value){
            getSharedPreferenceUtil().insertObject(SUBTITLES_LANGUAGE_ID, value ?: "", true)
        }

    /**
     * Any Int is stored unchanged and no range is enforced. With nothing stored, reads give 18.
     */
    var subtitlesFontSize: Int
        get() = getSharedPreferenceUtil().loadInt(SUBTITLES_FONT_SIZE_ID, DEFAULT_SUBTITLES_FONT_SIZE)
        set(value){
            getSharedPreferenceUtil().insertObject(SUBTITLES_FONT_SIZE_ID, value, true)
        }


    /**
     * No range is checked on write. An unset value reads as 0, the companion default.
     */
    var subtitlesBgOpacity: Int
        get() = getSharedPreferenceUtil().loadInt(SUBTITLES_BG_OPACITY_ID, DEFAULT_SUBTITLES_OPACITY)
        set(value){
            getSharedPreferenceUtil().insertObject(SUBTITLES_BG_OPACITY_ID, value, true)
        }

    var liveTvPlayerType: PlayerType
        get() = getSharedPreferenceUtil().loadObject(LIVE_TV_PLAYER_TYPE_ID, PlayerType::class.java) ?: DEFAULT_LIVE_TV_PLAYER_TYPE
        set(value) {
            getSharedPreferenceUtil().insertObject(LIVE_TV_PLAYER_TYPE_ID, value, true)
        }

    /**
     * With nothing stored, the default comes from the boolean resource default_player_exo, which
     * Android may resolve differently per build variant or configuration. If it is true, the
     * getter returns EXO; if false, VLC. The resource is consulted on every such read, and the
     * result is not saved.
     */
    var vodPlayerType: PlayerType
        get() = getSharedPreferenceUtil().loadObject(VOD_PLAYER_TYPE_ID, PlayerType::class.java) ?: run {
            if(context.resources.getBoolean(R.bool.default_player_exo)) PlayerType.EXO
            else PlayerType.VLC
        }
        set(value) {
            getSharedPreferenceUtil().insertObject(VOD_PLAYER_TYPE_ID, value, true)
        }

    /**
     * An unset value reads as ORIGIN.
     */
    var aspectRatioType: AspectRatioType
        get() = getSharedPreferenceUtil().loadObject(ASPECT_RATIO_TYPE_ID, AspectRatioType::class.java) ?: DEFAULT_ASPECT_RATIO_TYPE
        set(value) {
            getSharedPreferenceUtil().insertObject(ASPECT_RATIO_TYPE_ID, value, true)
        }

    /**
     * An unset value reads as the public default ALWAYS_ASK.
     */
    var mobileNetworkType: MobileNetworkType
        get() = getSharedPreferenceUtil().loadObject(MOBILE_NETWORK_TYPE_ID, MobileNetworkType::class.java) ?: DEFAULT_MOBILE_NETWORK_TYPE
        set(value) {
            getSharedPreferenceUtil().insertObject(MOBILE_NETWORK_TYPE_ID, value, true)
        }

    /**
     * An unset value reads as the public default TWELVE_HOUR.
     */
    var timeFormat: TimeFormat

        get() = getSharedPreferenceUtil().loadObject(TIME_FORMAT_ID, TimeFormat::class.java) ?: DEFAULT_TIME_FORMAT
        set(value) {
            getSharedPreferenceUtil().insertObject(TIME_FORMAT_ID, value, true)
        }

    var appCategory: AppCategory
        get() = getSharedPreferenceUtil().loadObject(APP_CATEGORY, AppCategory::class.java) ?: DEFAULT_APP_CATEGORY
        set(value) {
            getSharedPreferenceUtil().insertObject(APP_CATEGORY, value, true)
        }

    /**
     * Unlike appCategory, the getter returns null when nothing is stored, so callers can tell that
     * no value was ever written. Assigning null writes MOVIES (DEFAULT_APP_CATEGORY) instead of
     * clearing the key, so after any write this reads as non-null.
     */
    var appLastCategory: AppCategory?
        get() = getSharedPreferenceUtil().loadObject(APP_LAST_CATEGORY, AppCategory::class.java)
        set(value) {
            getSharedPreferenceUtil().insertObject(APP_LAST_CATEGORY, value ?: DEFAULT_APP_CATEGORY, true)
        }

    /**
     * An unset value reads as ALL_MY_LIST.
     */
    var myListCategory: MyListCategory
        get() = getSharedPreferenceUtil().loadObject(MY_LIST_CATEGORY_ID, MyListCategory::class.java) ?: DEFAULT_MY_LIST_CATEGORY
        set(value) {
            getSharedPreferenceUtil().insertObject(MY_LIST_CATEGORY_ID, value, true)
        }

    /**
     * Defaults to true, so the warning is shown until it is explicitly turned off.
     */
    var showVpnWarning: Boolean
        get() = getSharedPreferenceUtil().loadBoolean(VPN_WARNING_ID, DEFAULT_VPN_WARNING)
        set(value) {
            getSharedPreferenceUtil().insertObject(VPN_WARNING_ID, value, true)
        }

    /**
     * An unset value reads as SYSTEM.
     */
    var appLanguage: AppLanguage
        get() = getSharedPreferenceUtil().loadObject(LANGUAGE_ID, AppLanguage::class.java) ?: DEFAULT_LANGUAGE
        set(value) {
            getSharedPreferenceUtil().insertObject(LANGUAGE_ID, value, true)
        }

    /**
     * The fallback SMALL is written inline here rather than kept in the companion with the other
     * defaults.
     */
    var tvGuideTextSize: TvGuideFontSize
        get() = getSharedPreferenceUtil().loadObject(TV_GUIDE_TEXT_ID, TvGuideFontSize::class.java) ?: TvGuideFontSize.SMALL
        set(value) {
            getSharedPreferenceUtil().insertObject(TV_GUIDE_TEXT_ID, value, true)
        }

    /**
     * Defaults to true until set.
     */
    var autoplayPreview: Boolean
        get() = getSharedPreferenceUtil().loadBoolean(AUTOPLAY_PREVIEW_ID, DEFAULT_AUTOPLAY_PREVIEW)
        set(value) {
            getSharedPreferenceUtil().insertObject(AUTOPLAY_PREVIEW_ID, value, true)
        }

}
