package io.norvaza.core.datasource

import android.app.Application
import io.norvaza.core.datasource.mapper.mapVersion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: these tests join the data sources themselves (StandInGraph).
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class UpdateRepositoryTest {

    @Test
    fun theVersionFileNamesTheLatestVersionAndItsPackages() {
        // A fresh graph, with no login done first.
        val version = StandInGraph().updateRepository.getVersion().data()
        assertEquals("1.9.0".mapVersion(), version.version)
        // single fails if that package appears zero or several times.
        assertEquals("https://updates.example/repo/startupshow-1.9.0.apk",
                     version.packages.single { it.appPackage == "tv.startupshop.android" }.downloadLink)
    }
}
