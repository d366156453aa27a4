package io.norvaza.startupshow.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

/**
 * A TextView as wide as its widest line. A plain TextView whose text wraps keeps the whole width it
 * was offered, which leaves a gap beside the text (and pushes DropdownView's arrow away from it).
 */
class AccurateWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout ?: return
        if (layout.lineCount == 0) return
        val widestLine = ceil((0 until layout.lineCount).maxOf { layout.getLineWidth(it) }).toInt()
        val width = widestLine + compoundPaddingLeft + compoundPaddingRight
        if (width < measuredWidth) setMeasuredDimension(width, measuredHeight)
    }

    /**
     * The text was laid out for the wider width: centred or right-aligned lines are moved back by
     * what the view gave up, so they sit inside it.
     */
    override fun onDraw(canvas: Canvas) {
        val layout = layout
        val spare = if (layout == null) 0 else layout.width - (width - compoundPaddingLeft - compoundPaddingRight)
        val shift = when {
            layout == null || spare <= 0 -> 0f
            else -> when (layout.getExplicitAlignment()) {
                ExplicitLayoutAlignment.CENTER -> -spare / 2f
                ExplicitLayoutAlignment.RIGHT -> -spare.toFloat()
                else -> 0f
            }
        }
        canvas.save()
        canvas.translate(shift, 0f)
        super.onDraw(canvas)
        canvas.restore()
    }
}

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
