/*
 * Builds and shows one alert dialog for a data error, with its text, buttons and cancel behaviour
 * chosen by the error's type. It stores the dialog in the inherited dialog field, so a later call
 * can see whether an earlier dialog is still on screen.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context

import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.isTrue
import io.norvaza.startupshow.R

import timber.log.Timber

class ErrorDialog : AbsDialogManager() {

    /**
     * Picks a dialog builder per error type, stores the result in dialog and then shows it. Not
     * every type uses every argument: HostError and ServerError ignore cancelable and onAgree, and
     * onNeutralOption is used only by RegionError and ApiError.
     */
    fun showDataErrorAlert(
        context: Context,
        dataError: DataErrorType,
        cancelable: Boolean = true,
        onAgree: (() -> Unit)? = null,
        onNeutralOption: (() -> Unit)? = null
    ) {
        // While a previous error dialog is still showing, a new error is dropped rather than
        // stacked on top of it.
        if (dialog?.isShowing.isTrue()) {
            return
        }
        dialog = when (dataError) {
            is DataErrorType.ConnectionError -> {
                createOkDialog(context,
                    context.getString(R.string.network_error),
                    cancelable,
                    onAgree
                )
            }
            is DataErrorType.HostError -> {
                createOkDialog(context,
                    context.getString(R.string.host_error)
                )
            }
            is DataErrorType.ServerError -> {
                // The server's message becomes the title when present, and the status code goes
                // into the body only when it is non-null.
                createOkDialog(context,
                    dataError.message ?: context.getString(R.string.server_error),
                    message = dataError.code?.let { context.getString(R.string.status_code, it) }
                )
            }
            is DataErrorType.AuthError -> {
                // AuthError always passes cancelable = true, whatever the caller gave.
                createOkDialog(context,
                    dataError.message ?: context.getString(R.string.auth_error),
                    cancelable = true,
                    onAgree = onAgree,
                    message = dataError.code?.let { context.getString(R.string.status_code, it) }
                )
            }

            // В случае DataErrorType.RegionError кнопка «больше не показывать» выполняет onNeutralOption
            is DataErrorType.RegionError -> {
                // This dialog cannot be dismissed with back or an outside tap, so the user has to
                // pick one of the two buttons.
                Alert(context)
                    .setTitle(context.getString(R.string.region_error))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ -> onAgree?.invoke() }
                    .setNeutralButton(R.string.never_show_again) { _, _ -> onNeutralOption?.invoke() }
                    .create()
            }

            // В случае DataErrorType.ApiError в зависимости от кода и onNeutralOption реализуется 1 из 2 стратегий поведения
            is DataErrorType.ApiError -> {
                when {
                    // 1) показать ошибку с одной кнопкой
                    onNeutralOption == null || dataError.code == IPS_COUNT_LIMIT_CODE -> {
                        // The dialog can be cancelled only when there is no onAgree callback. With
                        // onAgree set, the button is the only way out, so the callback always
                        // runs.
                        createOkDialog(context,
                            dataError.message ?: context.getString(R.string.api_error),
                            cancelable = onAgree == null,
                            onAgree = onAgree,
                            message = dataError.code?.let { context.getString(R.string.status_code, it) }
                        )
                    }
                    // 2) показать ошибку, кнопку повторения запроса и кнопку выхода на предыдущий экран
                    else -> {
                        // onNeutralOption is known to be non-null here because of the first
                        // branch's condition, so it is invoked directly.
                        Alert(context)
                            .setTitle(dataError.message ?: context.getString(R.string.api_error))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.reload)) { _, _ -> onAgree?.invoke() }
                            .setNegativeButton(R.string.back) { _, _ -> onNeutralOption() }
                            .create()
                    }
                }
            }
            else -> {
                // Any other error type is only logged, and returning early skips show(), so dialog
                // keeps its previous value.
                Timber.d("showErrorDialog $dataError")
                return
            }
        }
        dialog?.show()
    }
}
