/*
 * Which dialog button was pressed, mapped to ReactionType by DataUsageUtils.
 */
package io.norvaza.startupshow.utils.objects

enum class DialogActionType {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
