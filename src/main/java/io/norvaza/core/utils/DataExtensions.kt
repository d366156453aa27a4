/*
 * Helpers for items that carry an id: matching two instances, finding one in a list by id, and the
 * label resource of each My List subsection.
 */
package io.norvaza.core.utils

import androidx.annotation.StringRes
import io.norvaza.core.R
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.data.interfaces.Identifiable

/** Two instances stand for the same item when their ids match. */
fun compareIdentifiable(first: Identifiable, second: Identifiable): Boolean = first.id == second.id

/**
 * The first item with this id, or null when none has it.
 */
fun <T : Identifiable> List<T>.findById(id: String): T? = find { it.id == id }

fun <T : Identifiable> List<T>.containsById(id: String): Boolean = any { it.id == id }

/** The label of the My List subsection. */
@StringRes
fun MyListCategory.mapStringRes(): Int = when (this) {
    // The when has no else branch, so a new MyListCategory value needs a label here.
    MyListCategory.ALL_MY_LIST -> R.string.my_list_all
    MyListCategory.MY_MOVIES -> R.string.button_movies
    MyListCategory.MY_TV_SHOWS -> R.string.button_tv_shows
    MyListCategory.MY_LAST_EPISODES -> R.string.my_list_last_episodes
    MyListCategory.MY_SPORT_EVENTS -> R.string.button_sport_events
    MyListCategory.MY_CHANNELS -> R.string.my_list_channels
    MyListCategory.MY_TV_GUIDE -> R.string.tv_guide
}
