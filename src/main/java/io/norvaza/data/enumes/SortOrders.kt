package io.norvaza.data.enumes

/**
 * The sort dialogs index values() with the chosen row, so the order is the dialogs' item order.
 */
enum class SortOrders {
    ALPHABET,
    RELEASE_DATE,
    DATE_ADDED
}
