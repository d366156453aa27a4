/*
 * Header details of a title: banner, year, running time, rating, votes and description.
 */
package io.norvaza.data.interfaces

interface MainDetailsHolder {
    val bannerUrl: String?
    val releaseYear: Int?

    /**
     * Running time in milliseconds.
     */
    val duration: Long?
    val imdbRating: Double?
    val imdbVotes: Int?
    val description: String?
}
