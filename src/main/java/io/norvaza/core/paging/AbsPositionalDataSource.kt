package io.norvaza.core.paging

import androidx.paging.PositionalDataSource

/**
 * The data source type the favourite lists are paged from.
 */
abstract class AbsPositionalDataSource<T> : PositionalDataSource<T>()
