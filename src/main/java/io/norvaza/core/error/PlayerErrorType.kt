package io.norvaza.core.error

/**
 * Playback failures; each has its own dialog in showPlayerErrorAlert, which is exhaustive, so the
 * set is fixed.
 */
enum class PlayerErrorType {
    AVI_ERROR,
    SOURCE_ERROR,
    REGION_ERROR,
    RENDERER_ERROR,
    REMOTE_ERROR,
    OOM_ERROR,
    UNEXPECTED_ERROR
}
