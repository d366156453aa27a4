/*
 * A title that may carry a trailer URL, null without one.
 */
package io.norvaza.data.interfaces

interface TrailerHolder {
    val trailerUrl: String?
}
