/*
 * Choice between the two player kinds, VLC and EXO.
 */
package io.norvaza.data.enumes

enum class PlayerType {
    VLC,
    EXO
}
