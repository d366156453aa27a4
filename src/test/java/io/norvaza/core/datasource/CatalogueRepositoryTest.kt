package io.norvaza.core.datasource

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: these tests join the data sources themselves (StandInGraph).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class CatalogueRepositoryTest {

    private val graph = StandInGraph().apply { login() }

    @Test
    fun aCategoryPagesByOffsetAndLimit() {
        val action = graph.movieRepository.getCategories(force = false).data().first { it.title == "Action" }
        val first = graph.movieRepository.getMovies(action, 0, 2).data()
        val rest = graph.movieRepository.getMovies(action, 2, 2).data()
        assertEquals(listOf("Harbour Lights", "Stone Circle", "Night Trains"), (first + rest).map { it.title })
    }

    @Test
    fun searchFindsTitlesByKeyword() {
        assertEquals(listOf("Harbour Lights", "Harbour Seals"), graph.movieRepository.search("harbour").data().map { it.title })
        assertEquals(listOf("Paper Boats"), graph.tvShowRepository.search("paper").data().map { it.title })
        assertEquals(emptyList<String>(), graph.movieRepository.search("nothing").data().map { it.title })
    }
}
