/*
 * Contract for a fragment that runs a keyword search and exposes the result IDs.
 */
package io.norvaza.startupshow.ui.fragment.search

interface ISearchGridFragment {
    val ids: MutableList<String>

    fun performSearch(keyword: String)
}
