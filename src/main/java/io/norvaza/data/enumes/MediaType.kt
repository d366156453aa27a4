package io.norvaza.data.enumes

/**
 * Kind of stream behind a media URL, as the service tells it; UNKNOWN when it did not.
 */
enum class MediaType {
    HLS,
    PROGRESSIVE,
    UNKNOWN
}
