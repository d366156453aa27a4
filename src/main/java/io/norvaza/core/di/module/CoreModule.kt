package io.norvaza.core.di.module

import dagger.Module

/**
 * The core layer's part of the component. Its classes come with @Inject constructors, so it holds
 * no bindings of its own.
 */
@Module
class CoreModule
