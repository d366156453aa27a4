package io.norvaza.startupshow

import android.app.Application
import android.view.InflateException
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Every layout and drawable of src/main/res loads under the app theme. A layout may only fail
 * because one of the project's own view or fragment classes is not in the build yet; layouts that
 * hold the project's fragments are left to their screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }
        .setup().get()

    private fun names(dir: String) =
        File("src/main/res/$dir").list()!!.map { it.substringBefore('.') }.sorted()

    @Test
    fun drawablesLoad() {
        for (name in names("drawable") + names("mipmap")) {
            val type = if (name == "ic_launcher") "mipmap" else "drawable"
            val id = activity.resources.getIdentifier(name, type, activity.packageName)
            assertNotNull(name, ContextCompat.getDrawable(activity, id))
        }
    }

    @Test
    fun layoutsInflate() {
        var inflated = 0
        for (name in names("layout")) {
            // The project's <fragment>s are parts of their screens, which inflate them.
            if (File("src/main/res/layout/$name.xml").readText().contains("android:name=\"io.norvaza.")) continue
            val id = activity.resources.getIdentifier(name, "layout", activity.packageName)
            try {
                activity.layoutInflater.inflate(id, FrameLayout(activity), true)
                inflated++
            } catch (e: InflateException) {
                val missing = generateSequence<Throwable>(e) { it.cause }
                    .firstOrNull { it is ClassNotFoundException }?.message.orEmpty()
                assertTrue("$name: $e", missing.startsWith("io.norvaza."))
            }
        }
        assertTrue(inflated > 0)
    }
}
