package io.norvaza.data.enumes

/**
 * Languages offered in Settings. A blank [code] stands for the system language.
 */
enum class AppLanguage(val code: String) {
    SYSTEM(""),
    ENGLISH("en"),
    FRENCH("fr")
}
