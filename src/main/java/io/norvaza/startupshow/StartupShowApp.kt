/*
 * Application entry point that records the device locale before the base context attaches and, at
 * creation, sets up injection, SSL, process-lifecycle observation, default download settings and
 * the RxJava error handler, in that order. It also acts as an app-wide ViewModelStoreOwner.
 */
package io.norvaza.startupshow

import android.content.Context
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.akexorcist.localizationactivity.ui.LocalizationApplication
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import io.norvaza.core.certificate.CustomSSLSocketFactory
import io.norvaza.core.utils.CertificateUtils
import io.norvaza.core.utils.LocaleUtils
import io.norvaza.core.utils.RxJavaUtils
import io.norvaza.startupshow.di.injector.AppInjector
import java.util.Locale
import javax.inject.Inject

class StartupShowApp : LocalizationApplication(), ViewModelStoreOwner, LifecycleObserver {
    override fun getDefaultLanguage(base: Context): Locale = Locale.getDefault()

    override fun attachBaseContext(base: Context) {
        // Stored before calling super, so the value is already in place during the base class's
        // attach step.
        LocaleUtils.defaultLocale = Locale.getDefault()
        super.attachBaseContext(base)
    }

    @Inject
    lateinit var sslSocketFactory: CustomSSLSocketFactory

    /**
     * Created on first request and kept for the process lifetime, so view models held here outlive
     * any single activity.
     */
    private val appViewModelStore: ViewModelStore by lazy { ViewModelStore() }

    override fun onCreate() {
        super.onCreate()
        // Must run first: injection sets sslSocketFactory, and reading that lateinit property
        // earlier throws UninitializedPropertyAccessException.
        AppInjector.init(this)
        CertificateUtils.initSSL(sslSocketFactory)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initFetch()
        RxJavaUtils.initErrorHandler()
    }

    private fun initFetch() {
        // Default Fetch instances then allow at most three downloads at once.
        Fetch.setDefaultInstanceConfiguration(
            FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .build()
        )
    }

    override fun getViewModelStore(): ViewModelStore = appViewModelStore
}
