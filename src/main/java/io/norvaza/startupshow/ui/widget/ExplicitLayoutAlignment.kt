/*
 * Four alignment values, with MIXED beside LEFT, CENTER and RIGHT.
 */
package io.norvaza.startupshow.ui.widget

internal enum class ExplicitLayoutAlignment {
    LEFT,
    CENTER,
    RIGHT,
    MIXED
}
