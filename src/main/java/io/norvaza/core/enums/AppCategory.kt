package io.norvaza.core.enums

import androidx.annotation.StringRes
import io.norvaza.core.R

/**
 * The home sections. The order is the order of the section dialog and of Settings' spinner, whose
 * positions index values().
 */
enum class AppCategory(@StringRes val titleResId: Int) {
    MOVIES(R.string.button_movies),
    TV_SHOWS(R.string.button_tv_shows),
    SPORTS_VOD(R.string.button_sport_events),
    LIVE_TV(R.string.live_tv),
    TV_GUIDE(R.string.tv_guide),
    MY_LIST(R.string.my_list),
    RECENT(R.string.recent)
}
