package io.norvaza.core.datasource.mapper

/** Turns a response into the data a ServerLoader delivers. */
interface Mapper<R, D> {
    fun map(response: R): D
}
