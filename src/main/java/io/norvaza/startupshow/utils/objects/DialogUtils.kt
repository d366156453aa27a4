/*
 * Builds and shows the app's alert and list dialogs as Context extension functions, each turning
 * the user's choice into a call to a lambda the caller passes. One-button dialogs go through
 * createOkDialog, which returns an unshown dialog that the caller then shows. The rest chain calls
 * on the object Alert returns and end in show(), or in create() where a dialog value is needed.
 * List pickers pass DropListDialog labels built from an enum's values() and map the picked index
 * back into values(), so the label order and the enum order stay aligned. Warnings with several
 * buttons report the pressed button as a DialogActionType.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import android.content.DialogInterface

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import io.norvaza.core.enums.AppCategory
import io.norvaza.core.error.PlayerErrorType
import io.norvaza.core.utils.mapStringRes
import io.norvaza.data.entity.Time
import io.norvaza.data.entity.category.Category
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.LinkActivity
import io.norvaza.startupshow.ui.dialog.DropListDialog
import io.norvaza.startupshow.ui.dialog.SelectCategoriesDialog
import io.norvaza.startupshow.utils.objects.DialogActionType.NEGATIVE
import io.norvaza.startupshow.utils.objects.DialogActionType.NEUTRAL
import io.norvaza.startupshow.utils.objects.DialogActionType.POSITIVE

/**
 * Equals the value showSleepTimerDialog passes to onChoose for its leading turn-off item, which
 * sits at position 0 and is reported as 0 - 1.
 */
const val TURN_OFF = -1
const val IPS_COUNT_LIMIT_CODE = 429

/**
 * onAgree runs on the positive button of every variant, and onNeutralOption only on REGION_ERROR's
 * extra button. Both default to null, and a null lambda leaves the button dismiss-only.
 */
fun Context.showPlayerErrorAlert(
    playerError: PlayerErrorType,
    onAgree: (() -> Unit)? = null,
    onNeutralOption: (() -> Unit)? = null,
) {
    // The when is used as an expression over an enum, so it must cover every PlayerErrorType.
    // Adding a constant stops compilation until a branch is added here.
    val alertBuilder = when (playerError) {
        // The only cancelable = false variant that keeps the default OK label instead of retry.
        PlayerErrorType.AVI_ERROR -> createOkDialog(
            this,
            getString(R.string.player_error_avi),
            cancelable = false,
            onAgree = onAgree,
        )

        PlayerErrorType.SOURCE_ERROR -> createOkDialog(
            this,
            getString(R.string.player_error_source),
            cancelable = false,
            onAgree = onAgree,
            positiveTextId = R.string.retry,
        )

        // The only variant with a second button, so it is built inline rather than through
        // createOkDialog, and it ends in create() to match the AlertDialog type of the other
        // branches.
        PlayerErrorType.REGION_ERROR -> Alert(this)
            .setTitle(getString(R.string.player_error_region))
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> onAgree?.invoke() }
            .setNeutralButton(R.string.never_show_again) { _, _ -> onNeutralOption?.invoke() }
            .create()

        PlayerErrorType.RENDERER_ERROR -> createOkDialog(
            this,
            getString(R.string.player_error_renderer),
            cancelable = false,
            onAgree = onAgree,
            positiveTextId = R.string.retry,
        )

        PlayerErrorType.REMOTE_ERROR -> createOkDialog(
            this,
            getString(R.string.player_error_remote),
            cancelable = false,
            onAgree = onAgree,
            positiveTextId = R.string.retry,
        )

        PlayerErrorType.OOM_ERROR -> createOkDialog(
            this,
            getString(R.string.player_error_oom),
            cancelable = false,
            onAgree = onAgree,
            positiveTextId = R.string.retry,
        )

        // Unlike the other variants it keeps cancelable at its default of true, so the user can
        // dismiss it without onAgree running.
        PlayerErrorType.UNEXPECTED_ERROR -> createOkDialog(
            this,
            getString(R.string.player_error_unexpected),
            onAgree = onAgree,
            positiveTextId = R.string.retry,
        )
    }
    alertBuilder.show()
}

fun Context.showLoginErrorDialog(@StringRes messageRes: Int) {
    // The empty positive listener gives a plain OK that only closes the dialog, and
    // setCancelable(true) also lets it be dismissed without pressing OK.
    Alert(this)
        .setMessage(messageRes)
        .setCancelable(true)
        .setPositiveButton(R.string.ok) { _, _ -> }
        .create()
        .show()
}

fun Context.showLogoutDialog(onAgree: () -> Unit, onDecline: () -> Unit) {
    // There is no setCancelable call here, so a cancel follows the builder's default, and a cancel
    // runs neither onAgree nor onDecline.
    Alert(this)
        .setTitle(getString(R.string.dialog_log_out_message))
        .setPositiveButton(getString(R.string.dialog_log_out_positive)) { _, _ -> onAgree() }
        .setNegativeButton(getString(R.string.dialog_log_out_negative)) { _, _ -> onDecline() }
        .show()
}

fun Context.showHomeTypeDialog(onType: (AppCategory) -> Unit, enlargeCallback: () -> Int) {
    val title = getString(R.string.select_type)
    // The labels are built from values() in enum order, which makes a picked index i stand for
    // values()[i]. For example, the second label maps to AppCategory.values()[1].
    val types = AppCategory.values().map { getString(it.titleResId) }
    DropListDialog(
        this, title, types, { onType(AppCategory.values()[it]) }, enlargeCallback
    ).show()
}

/**
 * The picked index is passed through unchanged, so it indexes into the caller's own categories
 * list.
 */
fun Context.showHomeCategoriesDialog(categories: List<String>, onCategory: (Int) -> Unit, enlargeCallback: () -> Int) {
    val title = getString(R.string.select_category)
    DropListDialog(
        this, title, categories, onCategory, enlargeCallback
    ).show()
}

fun Context.showMyListTypeDialog(onType: (MyListCategory) -> Unit, enlargeCallback: () -> Int) {
    val title = getString(R.string.select_type)
    // The labels come from mapStringRes() rather than a field on the enum, but the index still
    // maps back through values() in the same order.
    val types = MyListCategory.values().map { getString(it.mapStringRes()) }
    DropListDialog(
        this, title, types, { onType(MyListCategory.values()[it]) }, enlargeCallback
    ).show()
}

fun Context.showTvWarningDialog() {
    val title = getString(R.string.dialog_tv_warning)
    createOkDialog(this, title).show()
}

fun Context.showHomeExitDialog(onAgree: () -> Unit) {
    Alert(this)
        .setTitle(R.string.exit_dialog)
        .setPositiveButton(R.string.yes) { _, _ -> onAgree() }
        .setNegativeButton(R.string.no) { _, _ -> }
        .show()
}

fun Context.showDeleteDebugDialog(onAgree: () -> Unit, onDecline: () -> Unit) {
    // setCancelable(false) removes the dismiss path, so the dialog closes only through a button
    // and runs exactly one of onAgree or onDecline.
    Alert(this)
        .setTitle(getString(R.string.remove_old_version))
        .setPositiveButton(R.string.yes) { _, _ -> onAgree() }
        .setNegativeButton(R.string.no) { _, _ -> onDecline() }
        .setCancelable(false)
        .show()
}

fun Context.showContinueWatchingDialog(
    tvShowTitle: String,
    onAgree: () -> Unit,
    onDecline: () -> Unit,
) {
    // The show title is formatted into the continue_question string. Non-cancelable, so one of the
    // two callbacks always runs.
    Alert(this)
        .setTitle(getString(R.string.continue_question, tvShowTitle))
        .setPositiveButton(getString(R.string.continue_watching)) { _, _ -> onAgree() }
        .setNegativeButton(getString(R.string.back)) { _, _ -> onDecline() }
        .setCancelable(false)
        .show()
}

fun Context.showLinkHomeTypeDialog(onType: (LinkActivity.Type) -> Unit, enlargeCallback: () -> Int) {
    val title = getString(R.string.select_type)
    // Works like showHomeTypeDialog, with each label's position matching the same index in
    // LinkActivity.Type.values().
    val types = LinkActivity.Type.values().map { getString(it.titleResId) }
    DropListDialog(
        this, title, types, { onType(LinkActivity.Type.values()[it]) }, enlargeCallback
    ).show()
}

fun Context.showNothingFoundDialog() {
    val title = getString(R.string.search_nothing_found)
    createOkDialog(this, title).show()
}

fun Context.showInvalidKeyword() {
    val title = getString(R.string.search_invalid_query)
    createOkDialog(this, title).show()
}

/**
 * item is formatted into the confirmation title. No has an empty listener, so only Yes triggers an
 * action.
 */
fun Context.showRemoveFavoriteChannelDialog(item: String, onAgree: () -> Unit) {
    Alert(this)
        .setTitle(getString(R.string.confirm_remove_channel_from_favorite, item))
        .setPositiveButton(R.string.yes) { _, _ -> onAgree() }
        .setNegativeButton(R.string.no) { _, _ -> }
        .show()
}

fun Context.showEmptyRecentDialog() {
    val title = getString(R.string.message_empty_recent)
    createOkDialog(this, title).show()
}

fun Context.showSelectCategoriesDialog(
    categories: List<Category>,
    selectedCategoriesCallback: (List<Category>) -> Unit,
) {
    val title = getString(R.string.settings_select_categories)
    SelectCategoriesDialog(
        this, title, categories, selectedCategoriesCallback
    ).show()
}

fun Context.showConfirmDeleteDialog(
    title: String,
    onConfirmCallback: () -> Unit,
) {
    // The caller supplies the full title text. Cancel only dismisses, so onConfirmCallback runs
    // only on the delete button.
    Alert(this)
            .setTitle(title)
            .setPositiveButton(R.string.delete) { _, _ -> onConfirmCallback() }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
}

fun Context.showDeleteAllDownloads(
    tvShowName: String,
    onAgree: () -> Unit,
    onDecline: () -> Unit,
) {
    Alert(this)
            .setTitle(getString(R.string.delete_all_dialog, tvShowName))
            .setPositiveButton(R.string.yes) { _, _ -> onAgree() }
            .setNegativeButton(R.string.no) { _, _ -> onDecline() }
            .show()
}

fun Context.showFailedDownloadDialog(onConfirmCallback: () -> Unit) {
    // With a single button, onConfirmCallback runs only when OK is pressed and not on a cancel by
    // the builder's default.
    Alert(this)
            .setTitle(getString(R.string.download_failed_message))
            .setPositiveButton(R.string.ok) { _, _ -> onConfirmCallback() }
            .show()
}

/**
 * The caller picks the positive label. Because the dialog is non-cancelable, onProceed always gets
 * exactly one of POSITIVE, NEGATIVE or NEUTRAL.
 */
fun Context.showMobileDataWarning(@StringRes positiveButtonRes: Int, onProceed: ((DialogActionType) -> Unit)) {
    Alert(this)
            .setTitle(R.string.mobile_data_warning)
            .setCancelable(false)
            .setPositiveButton(positiveButtonRes) { _, _ -> onProceed(POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> onProceed(NEGATIVE) }
            .setNeutralButton(R.string.settings) { _, _ -> onProceed(NEUTRAL) }
            .show()
}

/**
 * Never reports POSITIVE. Settings reports NEUTRAL, as the settings button in
 * showMobileDataWarning does, and OK reports NEGATIVE, so a shared handler can treat both dialogs
 * alike.
 */
fun Context.showMobileDataRestriction(onProceed: ((DialogActionType) -> Unit)) {
    Alert(this)
            .setMessage(R.string.mobile_data_restriction)
            .setCancelable(false)
            .setPositiveButton(R.string.settings) { _, _ -> onProceed(NEUTRAL) }
            .setNegativeButton(R.string.ok) { _, _ -> onProceed(NEGATIVE) }
            .show()
}

fun Context.showDownloadsPauseWarning(
        hasNeutralAction: Boolean,
        onProceed: ((DialogActionType) -> Unit) = {}) {
    // Kept as a value so that the neutral button can be added conditionally before show().
    val dialog = Alert(this)
            .setMessage(R.string.downloads_pause_warning)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> onProceed(POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> onProceed(NEGATIVE) }

    // NEUTRAL can reach onProceed only when hasNeutralAction is true. Otherwise the dialog has
    // just OK and Cancel.
    if (hasNeutralAction) {
        dialog.setNeutralButton(R.string.downloads_pause_warning_allow) { _, _ -> onProceed(NEUTRAL) }
    }

    dialog.show()
}

fun Context.showDisconnectedWarning(onProceed: ((DialogActionType) -> Unit) = {}) {
    // There is no setCancelable call, so a dismissal outside the buttons skips onProceed entirely.
    Alert(this)
            .setTitle(R.string.disconnected_warning)
            .setPositiveButton(R.string.goto_downloads) { _, _ -> onProceed(POSITIVE) }
            .setNegativeButton(R.string.cancel) { _, _ -> onProceed(NEGATIVE) }
            .show()
}

fun Context.showSleepTimerDialog(options: List<Time>, onChoose: (Int) -> Unit) {
    // The turn-off entry goes first, then one label per option. For example, with three options
    // the list holds four items, and tapping the third item (position 2) calls onChoose(1), which
    // is options[1].
    val list = mutableListOf(getString(R.string.player_timer_turn_off))
    list.addAll(options.map { getString(R.string.player_timer_option, it.duration) })
    Alert(this)
        .setTitle(R.string.player_timer_title)
        // The leading turn-off item is reported as -1, the options from 0 on
        .setItems(list.toTypedArray()) { _, position -> onChoose(position - 1) }
        .show()
}

fun Context.showSleepSoonDialog(onTurnOff: () -> Unit) {
    val message = getString(R.string.player_timer_sleep_soon)
    // The arguments are positional: cancelable true, onTurnOff as onAgree, and the turn-off label
    // on the only button. A cancel therefore leaves the timer callback unrun.
    createOkDialog(this, message, true, onTurnOff, R.string.player_timer_turn_off).show()
}

/**
 * Returns a created but unshown dialog, and each caller calls show(). positiveTextId is the string
 * resource for the button label. With onAgree null the button only dismisses the dialog.
 */
internal fun createOkDialog(
    context: Context,
    title: String,
    cancelable: Boolean = true,
    onAgree: (() -> Unit)? = null,
    positiveTextId: Int = R.string.ok,
    message: String? = null,
): AlertDialog {
    // title carries the main text and message is optional. With cancelable false, the positive
    // button is the only way to close the dialog.
    return Alert(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(positiveTextId) { _, _ -> onAgree?.invoke() }
        .create()
}
