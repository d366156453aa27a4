package io.norvaza.startupshow.ui.widget

import android.text.Layout

/**
 * Gives one alignment only when every line that resolves agrees. An empty layout, or one where no
 * line resolves, gives LEFT. Two lines resolving to LEFT and CENTER give MIXED.
 */
internal fun Layout.getExplicitAlignment(): ExplicitLayoutAlignment {
    if (lineCount == 0) {
        return ExplicitLayoutAlignment.LEFT
    }
    val alignments = (0 until lineCount).mapNotNull { getLineExplicitAlignment(it) }.distinct()
    return if (alignments.size > 1) {
        ExplicitLayoutAlignment.MIXED
    } else {
        alignments.firstOrNull() ?: ExplicitLayoutAlignment.LEFT
    }
}

/**
 * Returns null for a line outside 0 until lineCount, and the caller drops such lines.
 */
private fun Layout.getLineExplicitAlignment(line: Int): ExplicitLayoutAlignment? {
    val count = lineCount
    if (line < 0 || count <= line) {
        return null
    }
    val isLtr = getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT
    val alignment = getParagraphAlignment(line)
    // ALIGN_LEFT and ALIGN_RIGHT are hidden constants, so they are matched by name
    return when {
        alignment.name == "ALIGN_RIGHT" -> ExplicitLayoutAlignment.RIGHT
        alignment.name == "ALIGN_LEFT" -> ExplicitLayoutAlignment.LEFT
        alignment == Layout.Alignment.ALIGN_CENTER -> ExplicitLayoutAlignment.CENTER
        // NORMAL and OPPOSITE depend on the paragraph direction, so NORMAL is RIGHT in a
        // right-to-left paragraph.
        alignment == Layout.Alignment.ALIGN_NORMAL ->
            if (isLtr) {
                ExplicitLayoutAlignment.LEFT
            } else {
                ExplicitLayoutAlignment.RIGHT
            }
        alignment == Layout.Alignment.ALIGN_OPPOSITE ->
            if (isLtr) {
                ExplicitLayoutAlignment.RIGHT
            } else {
                ExplicitLayoutAlignment.LEFT
            }
        else -> ExplicitLayoutAlignment.LEFT
    }
}
