/*
 * Whether mobile data may be used: never, after asking, or always.
 */
package io.norvaza.data.enumes

enum class MobileNetworkType {
    WIFI_ONLY,
    ALWAYS_ASK,
    ALLOW_MOBILE_DATA
}
