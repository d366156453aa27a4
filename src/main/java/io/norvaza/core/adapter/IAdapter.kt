package io.norvaza.core.adapter

/**
 * A list adapter that binds items of type T.
 */
interface IAdapter<T>
