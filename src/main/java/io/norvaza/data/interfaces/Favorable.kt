/*
 * An item the user can mark or unmark as a favourite.
 */
package io.norvaza.data.interfaces

interface Favorable {
    var isFavorite: Boolean
}
