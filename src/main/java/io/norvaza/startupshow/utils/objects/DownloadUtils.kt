/*
 * Routes download requests for a movie, a TV show season or a single episode to
 * StartupDownloadService, putting a mobile-data check in front of the DOWNLOAD and RESUME actions.
 * Each enqueue overload wraps the service call and the caller's callback in one lambda and passes
 * it to checkPermission. That lambda either runs at once or waits for the data-usage reaction in
 * runWithPermission. pauseAll and deleteAndStop call the service directly with no check.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.background.StartupDownloadService
import io.norvaza.startupshow.ui.activity.base.AbsActivity

object DownloadUtils {
	
	fun enqueue(
		activity: AbsActivity, movie: Movie,
		actionType: StartupDownloadService.ActionType = StartupDownloadService.ActionType.DOWNLOAD,
		action: () -> Unit = {}
	) {
		// The caller's action runs after the enqueue inside the same lambda, so it is skipped
		// whenever the check does not lead to an enqueue.
		checkPermission(activity, actionType) {
			StartupDownloadService.enqueue(activity, movie, actionType)
			action()
		}
	}
	
	fun enqueue(
		activity: AbsActivity, tvShow: TvShow, seasonIndex: Int,
		actionType: StartupDownloadService.ActionType = StartupDownloadService.ActionType.DOWNLOAD,
		action: () -> Unit = {}, isCancel: Boolean = false
	) {
		checkPermission(activity, actionType) {
			// isCancel is passed through only in this season overload, with a default of false.
			StartupDownloadService.enqueue(activity, tvShow, seasonIndex, actionType, isCancel)
			action()
		}
	}
	
	fun enqueue(
		activity: AbsActivity, episode: TvShow.Episode,
		actionType: StartupDownloadService.ActionType = StartupDownloadService.ActionType.DOWNLOAD,
		action: () -> Unit = {}
	) {
		checkPermission(activity, actionType) {
			StartupDownloadService.enqueue(activity, episode, actionType)
			action()
		}
	}
	
	fun pauseAll(context: Context) {
		StartupDownloadService.pauseAll(context)
	}
	
	fun deleteAndStop(context: Context) {
		StartupDownloadService.deleteAndStop(context)
	}
	
	private fun checkPermission(activity: AbsActivity, actionType: StartupDownloadService.ActionType, action: () -> Unit) {
		// Any other action type runs the block immediately, without showing the data-usage
		// warning.
		if (actionType == StartupDownloadService.ActionType.DOWNLOAD
			|| actionType == StartupDownloadService.ActionType.RESUME
		) {
			runWithPermission(activity) {
				action()
			}
		} else {
			action()
		}
	}
	
	// Only starts the download once the user accepted the mobile data usage warning (or is on Wi-Fi)
	private fun runWithPermission(activity: AbsActivity, block: () -> Unit) {
		DataUsageUtils.checkMobileDataUsage(
			activity,
			DataUsageUtils.ActionType.DOWNLOAD,
			DataUsageUtils.ConnectivityCheckType.WARNING
		) {
			// GOTO_SETTINGS and GOTO_DOWNLOADS navigate away without running the block, so the
			// pending enqueue is dropped. CANCEL and OK drop it silently.
			when (it) {
				DataUsageUtils.ReactionType.USING_WIFI -> block()
				DataUsageUtils.ReactionType.ALLOW_MOBILE_DATA -> block()
				DataUsageUtils.ReactionType.GOTO_SETTINGS -> NavigationUtils.gotoSettings(activity, false)
				DataUsageUtils.ReactionType.GOTO_DOWNLOADS -> NavigationUtils.gotoDownload(activity)
				DataUsageUtils.ReactionType.CANCEL, DataUsageUtils.ReactionType.OK -> Unit
			}
		}
	}
	
}
