package io.norvaza.startupshow.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Measures how fast the service the user is logged in to sends data: a media file is fetched from
 * the saved service host, again and again until the measure has run long enough, and the bytes
 * received per second are shown in Mbit/s.
 */
class SpeedTestFragment : AbsFragment(R.layout.fragment_speed_test) {

    private var measure: Disposable? = null

    override fun initViewModels() {}

    override fun initViews() {
        requireView().findViewById<ImageView>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<Button>(R.id.start_button).setOnClickListener { start() }
        start()
    }

    private fun start() {
        if (!NetworkUtils.isConnected(requireContext())) {
            handleError(DataErrorType.ConnectionError)
            return
        }
        val url = "https://${WebServiceModule.host}$TEST_FILE_PATH"
        showRunning(true)
        measure?.dispose()
        measure = Single.fromCallable { measureBitsPerSecond(url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitsPerSecond ->
                showRunning(false)
                requireView().findViewById<TextView>(R.id.speed_text).text =
                    getString(R.string.speed_test_result, String.format(Locale.getDefault(), "%.1f", bitsPerSecond / 1_000_000))
            }, { error ->
                Timber.e(error)
                showRunning(false)
                requireView().findViewById<TextView>(R.id.speed_text).setText(R.string.speed_test_failed)
                handleError(DataErrorType.HostError)
            })
    }

    private fun showRunning(isRunning: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = if (isRunning) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.start_button).isEnabled = !isRunning
        if (isRunning) requireView().findViewById<TextView>(R.id.speed_text).setText(R.string.speed_test_running)
    }

    override fun onDestroyView() {
        measure?.dispose()
        super.onDestroyView()
    }

    companion object {
        /** A media file that every account may fetch from its service. */
        private const val TEST_FILE_PATH = "/media/movie.mp4"

        /** A small file alone would measure the connection set-up more than the transfer. */
        private const val MIN_DURATION_MS = 2_000L
        private const val MAX_ROUNDS = 50
        private const val TIMEOUT_MS = 15_000

        fun create() = SpeedTestFragment()

        /**
         * Counts the bytes of whole fetches of url; e.g. 2.5 MB in 2 s is 10 Mbit/s. Throws when the
         * service does not send the file.
         */
        internal fun measureBitsPerSecond(url: String): Double {
            var bytes = 0L
            var rounds = 0
            val start = System.nanoTime()
            var elapsedMs: Long
            do {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.useCaches = false
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK)
                        throw java.io.IOException("HTTP ${connection.responseCode}")
                    val buffer = ByteArray(64 * 1024)
                    connection.inputStream.use { input ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            bytes += read
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                rounds++
                elapsedMs = (System.nanoTime() - start) / 1_000_000
            } while (elapsedMs < MIN_DURATION_MS && rounds < MAX_ROUNDS)
            return bytes * 8 * 1000.0 / elapsedMs.coerceAtLeast(1)
        }
    }
}
