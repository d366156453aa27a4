package io.norvaza.toggleview

/** One choice of a [CheckLineView]; the text size is in pixels, the colours are colour ints. */
class CheckItem(
    val checkItemText: String,
    val checkItemTextSize: Float,
    val checkItemTextColor: Int,
    val checkItemBorderColor: Int,
    val checkItemCircleColor: Int,
    val onCheckItemClick: (CheckItem) -> Unit
)
