/*
 * Aspect ratio modes, with ORIGIN as the one declared constant.
 */
package io.norvaza.data.enumes

enum class AspectRatioType {
    ORIGIN
}
