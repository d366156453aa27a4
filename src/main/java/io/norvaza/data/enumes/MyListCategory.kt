package io.norvaza.data.enumes

/**
 * The order is the My List subsection order: HomeFragment's positions and Settings' spinner index
 * into values().
 */
enum class MyListCategory {
    ALL_MY_LIST,
    MY_MOVIES,
    MY_TV_SHOWS,
    MY_LAST_EPISODES,
    MY_SPORT_EVENTS,
    MY_CHANNELS,
    MY_TV_GUIDE
}
