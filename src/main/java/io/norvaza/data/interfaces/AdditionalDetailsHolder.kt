/*
 * People credits and genres of a title, each as nullable text.
 */
package io.norvaza.data.interfaces

interface AdditionalDetailsHolder {
    val creator: String?
    val writer: String?
    val director: String?
    val genres: String?
    val cast: String?
}
