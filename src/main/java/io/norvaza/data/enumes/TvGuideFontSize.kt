/*
 * Text size options for the TV guide; SMALL is its one constant.
 */
package io.norvaza.data.enumes

enum class TvGuideFontSize {
    SMALL
}
