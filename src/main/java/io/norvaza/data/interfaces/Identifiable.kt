/*
 * Anything with a string id and a display title.
 */
package io.norvaza.data.interfaces

interface Identifiable {
    val id: String
    val title: String
}
