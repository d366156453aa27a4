/*
 * The steps a StatefulData reports; when several are merged, LOADING outranks ERROR, which
 * outranks SUCCESS.
 */
package io.norvaza.core.statelivedata.state

enum class State {
    LOADING,
    SUCCESS,
    ERROR
}
