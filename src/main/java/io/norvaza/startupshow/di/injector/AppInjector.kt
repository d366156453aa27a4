package io.norvaza.startupshow.di.injector

import io.norvaza.startupshow.StartupShowApp
import io.norvaza.startupshow.di.component.AppComponent
import io.norvaza.startupshow.di.component.DaggerAppComponent
import io.norvaza.startupshow.di.module.AppModule

/**
 * Holds the app's one component. The activities, fragments and services inject themselves from
 * it (AbsActivity, AbsFragment and the services call inject).
 */
object AppInjector {

    lateinit var appComponent: AppComponent
        private set

    /** Builds the component and injects the application. */
    fun init(app: StartupShowApp) {
        appComponent = DaggerAppComponent.builder().appModule(AppModule(app)).build()
        appComponent.inject(app)
    }
}
