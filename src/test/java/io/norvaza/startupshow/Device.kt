package io.norvaza.startupshow

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.norvaza.standin.ServiceStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The device's part, with Robolectric as the host: Wi-Fi, the launcher, the activity stack, the
 * main looper as time passes, the screen and a finger on it. The app's own classes do the rest.
 *
 * The README's start command runs [start]: `mvn -q test -Dtest=Device [-Dfirst=.. -Dsecond=..]`.
 * It starts the service stand-in, launches the app as the launcher does (the manifest's application
 * class, then its MAIN/LAUNCHER activity), types `first` and `second` into the two fields of a
 * screen that asks for them and presses its button, and at the end prints the screen with its
 * visible texts and saves a picture of it (`-Dscreen=`, default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Device {

    @Test
    fun start() {
        ServiceStandIn.start()
        connectWifi()
        launch()
        val first = System.getProperty("first")
        val second = System.getProperty("second")
        run(seconds = 3)
        if (first != null && second != null && fields().size >= 2) type(first, second)
        run(seconds = System.getProperty("seconds")?.toInt() ?: 8)
        println(describe())
        val file = File(System.getProperty("screen") ?: "target/screen.png")
        picture(file)
        println("Picture: ${file.absolutePath}")
    }

    companion object {
        private val stack = mutableListOf<ActivityController<out Activity>>()

        /** What the app asked other apps to open (a web page, the system's screens). */
        val elsewhere = mutableListOf<android.content.Intent>()

        /** The activity on top of the stack. */
        val top: Activity get() = stack.last().get()

        fun connectWifi() {
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            })
            networkChanged()
        }

        /** Starts the app from its launcher entry, on an empty stack. */
        fun launch(): Activity {
            // The app left to the background before: the screen on top stops (unless a former test's).
            stack.lastOrNull()?.takeIf { it.get().application === RuntimeEnvironment.getApplication() }?.pause()?.stop()
            stack.clear()
            elsewhere.clear()
            val app = RuntimeEnvironment.getApplication()
            open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            return top
        }

        /**
         * Lets [seconds] of app time pass in steps, giving background threads real time too; an
         * activity that the app starts is opened on top, a finishing one is closed.
         */
        fun run(seconds: Int = 1) = repeat(seconds * 20) { step() }

        /** Runs until [condition] holds, failing after [seconds] of app time. */
        fun await(what: String, seconds: Int = 30, condition: () -> Boolean) {
            repeat(seconds * 20) {
                if (condition()) return
                step()
            }
            throw AssertionError("timed out waiting for $what")
        }

        /** Types into the first two fields of the screen and presses its first button. */
        fun type(first: String, second: String) {
            fields().let { it[0].setText(first); it[1].setText(second) }
            tap(views(top.window.decorView).filterIsInstance<Button>().first { it.isShown })
        }

        fun tap(view: View) {
            view.performClick()
            step()
        }

        /** Taps the text shown, on the dialog if one is open, else on the screen. */
        fun tap(text: String) {
            val root = dialog()?.window?.decorView ?: top.window.decorView
            var view: View = views(root).first { it is TextView && it.isShown && it.text.toString() == text }
            while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
            tap(view)
        }

        /** The system Back key. */
        fun back() {
            top.onBackPressed()
            step()
        }

        /** The network drops (or comes back with [connectWifi]); the system tells the app. */
        fun disconnect() {
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
            networkChanged()
        }

        /**
         * Tells the receivers of network changes, an activity's with the activity, as the system
         * does (Robolectric would hand them the activity's base context).
         */
        private fun networkChanged() {
            val intent = android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.filter { it.intentFilter.hasAction(intent.action) }.forEach {
                it.broadcastReceiver.onReceive(stack.map { it.get() }.firstOrNull { a -> a.baseContext === it.context } ?: it.context, intent)
            }
        }

        private fun step() {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component == null) return@let elsewhere.add(intent)
                stack.lastOrNull()?.pause()?.stop()
                open(intent)
            }
            while (stack.size > 1 && top.isFinishing) {
                stack.removeAt(stack.lastIndex).pause().stop().destroy()
                if (!top.isFinishing) stack.last().restart().resume()
            }
        }

        @Suppress("UNCHECKED_CAST")
        private fun open(intent: android.content.Intent) {
            val clazz = Class.forName(intent.component!!.className) as Class<Activity>
            stack += Robolectric.buildActivity(clazz, intent).setup()
        }

        private fun views(root: View): List<View> =
            if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

        private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

        private fun fields() = views(top.window.decorView).filterIsInstance<EditText>().filter { it.isShown }

        /** The activity, its visible fragments and the texts shown, a dialog's last. */
        fun describe(): String {
            val fragments = (top as? FragmentActivity)?.supportFragmentManager?.let(::shown).orEmpty()
            val roots = listOfNotNull(top.window.decorView, dialog()?.window?.decorView)
            val texts = roots.flatMap(::views).filterIsInstance<TextView>().filter { it.isShown }
                .map { it.text?.toString().orEmpty().ifBlank { it.hint?.let { hint -> "[$hint]" }.orEmpty() } }
                .filter { it.isNotBlank() }
            return "Screen: ${top.javaClass.simpleName}" + fragments.joinToString("") { " > $it" } +
                (dialog()?.let { " + dialog" } ?: "") + "\n" + texts.joinToString("\n") { "  $it" }
        }

        private fun shown(manager: androidx.fragment.app.FragmentManager): List<String> =
            manager.fragments.filter { it.isVisible }.flatMap { listOf(it.javaClass.simpleName) + shown((it as Fragment).childFragmentManager) }

        /** Draws the screen, and a dialog over it, into a PNG file. */
        fun picture(file: File) {
            val screen = top.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            dialog()?.window?.decorView?.let {
                canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
                it.draw(canvas)
            }
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
