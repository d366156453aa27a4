/*
 * Shows a bottom sheet of actions for one downloadable item: restart, pause or resume, and delete.
 * create() stores the item and a delete callback. initViews() wires each button and its label to
 * the same action, then sets their enabled state and icons from the item's status. Each action
 * sends a StartupDownloadService action through DownloadUtils.enqueue for a Movie or
 * TvShow.Episode and closes the sheet. Deleting first asks for confirmation and then calls the
 * callback.
 */
package io.norvaza.startupshow.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.StartupDownloadService
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.norvaza.startupshow.utils.objects.showConfirmDeleteDialog

class DownloadBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * The item whose status decides which buttons are live and which action is sent.
     */
    private var item: Downloadable? = null
    /**
     * Called with the item after a confirmed delete, whether or not a DELETE action was sent.
     */
    private var deleteCallback: ((Identifiable) -> Unit)? = null

    companion object {
        fun create(
            downloadable: Downloadable,
            onDelete: ((Identifiable) -> Unit)
        ): DownloadBottomSheetFragment {
            return DownloadBottomSheetFragment().apply {
                this.item = downloadable
                this.deleteCallback = onDelete
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only create() sets item and deleteCallback, and the callback can't be saved: a sheet that
        // the system makes again (after a configuration change) has neither, so it closes.
        if (item == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // If the item is not Identifiable, the title is null and the label shows no text.
        requireView().findViewById<TextView>(R.id.title_text)
            .also { it.text = (item as? Identifiable)?.title }

        // Restart starts disabled; only the FAILED branch below turns it back on.
        requireView().findViewById<ImageView>(R.id.restart_button).isEnabled = false
        requireView().findViewById<TextView>(R.id.restart_text).isEnabled = false

        requireView().findViewById<ImageView>(R.id.restart_button).setOnClickListener {
            enqueue(StartupDownloadService.ActionType.DOWNLOAD)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.restart_text).setOnClickListener {
            enqueue(StartupDownloadService.ActionType.DOWNLOAD)
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.resume_pause_button).setOnClickListener {
            resumePauseDownload()
        }
        requireView().findViewById<TextView>(R.id.resume_pause_text).setOnClickListener {
            resumePauseDownload()
        }

        requireView().findViewById<ImageView>(R.id.delete_button).setOnClickListener {
            deleteDownload()
        }
        requireView().findViewById<TextView>(R.id.delete_text).setOnClickListener {
            deleteDownload()
        }

        // FAILED enables restart and disables resume/pause. SUCCESS disables both. IN_PROGRESS and
        // PENDING show the pause icon, and PAUSED shows the play icon. Any other status, or a null
        // item, keeps the defaults with restart disabled.
        when (item?.status) {
            Downloadable.Status.FAILED -> setMenuItemState(true)
            Downloadable.Status.SUCCESS -> setMenuItemState(false)
            Downloadable.Status.IN_PROGRESS, Downloadable.Status.PENDING -> setResumePause(false)
            Downloadable.Status.PAUSED -> setResumePause(true)
            else -> {
            }
        }
    }

    private fun enqueue(action: StartupDownloadService.ActionType) {
        // Only Movie and TvShow.Episode items are sent; any other Downloadable type does nothing.
        // The host activity must be an AbsActivity, or the cast throws.
        when (item) {
            is Movie -> DownloadUtils.enqueue(requireActivity() as AbsActivity, item as Movie, action)
            is TvShow.Episode -> DownloadUtils.enqueue(
                requireActivity() as AbsActivity,
                item as TvShow.Episode,
                action
            )
        }
    }

    private fun resumePauseDownload() {
        // IN_PROGRESS and PENDING ask to pause; every other status, including PAUSED, asks to
        // resume.
        val type = when {
            item?.status == Downloadable.Status.IN_PROGRESS -> StartupDownloadService.ActionType.PAUSE
            item?.status == Downloadable.Status.PENDING -> StartupDownloadService.ActionType.PAUSE
            else -> StartupDownloadService.ActionType.RESUME
        }
        enqueue(type)
        dismiss()
    }

    private fun deleteDownload() {
        requireActivity().showConfirmDeleteDialog(resources.getString(R.string.confirm_delete_download)) {
            // For a FAILED item only the callback runs; every other status also sends DELETE to
            // the service.
            if (item?.status != Downloadable.Status.FAILED) {
                enqueue(StartupDownloadService.ActionType.DELETE)
            }
            // Requires the item to be Identifiable; otherwise the cast throws.
            deleteCallback?.invoke(item as Identifiable)
            dismiss()
        }
    }

    /**
     * When restartState is true, restart is enabled in white; when false, it is greyed out.
     * Resume/pause is greyed and disabled in both cases.
     */
    private fun setMenuItemState(restartState: Boolean) {
        requireView().findViewById<ImageView>(R.id.restart_button).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                if (restartState) R.color.white else R.color.gray_disabled
            )
        )
        requireView().findViewById<ImageView>(R.id.restart_button).isEnabled = restartState
        requireView().findViewById<TextView>(R.id.restart_text).setTextColor(
            resources.getColor(
                if (restartState) R.color.white else R.color.gray_disabled
            )
        )
        requireView().findViewById<TextView>(R.id.restart_text).isEnabled = restartState

        requireView().findViewById<ImageView>(R.id.resume_pause_button).setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.gray_disabled)
        )
        requireView().findViewById<ImageView>(R.id.resume_pause_button).isEnabled = false
        requireView().findViewById<TextView>(R.id.resume_pause_text).setTextColor(
            resources.getColor(
                R.color.gray_disabled
            )
        )
        requireView().findViewById<TextView>(R.id.resume_pause_text).isEnabled = false
    }

    /**
     * Changes only the icon and label. The action sent on click is chosen again from the status in
     * resumePauseDownload().
     */
    private fun setResumePause(isPaused: Boolean) {
        requireView().findViewById<ImageView>(R.id.resume_pause_button).setImageResource(
            if (isPaused) R.drawable.ic_play_circle else R.drawable.ic_pause_circle
        )
        requireView().findViewById<TextView>(R.id.resume_pause_text).text =
            resources.getString(if (isPaused) R.string.resume else R.string.menu_pause)
    }
}
