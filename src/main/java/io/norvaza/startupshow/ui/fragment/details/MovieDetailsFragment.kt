/*
 * Shows the details screen for one movie on top of the shared details base class, which hands the
 * loaded movie to onData. The screen's own view model is scoped to this fragment, while the
 * favorite view model is shared with the host activity. onData first runs the base binding, then
 * wires play, share and download actions and sets the download and watch-progress views from the
 * movie's fields.
 */
package io.norvaza.startupshow.ui.fragment.details

import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import io.norvaza.core.error.DataErrorType
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ShareUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.viewmodel.details.DetailsMovieViewModel
import io.norvaza.core.viewmodel.update.favorite.UpdateFavoriteMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.norvaza.startupshow.utils.objects.PlayerUtils
import kotlinx.android.synthetic.main.fragment_movie_details.*

class MovieDetailsFragment : AbsDetailsFragment<Movie>(R.layout.fragment_movie_details) {

    override val viewModel: DetailsMovieViewModel by viewModels { appViewModelFactory }
    // Activity scope lets other fragments of the same activity share this favorite-update state.
    override val favoriteViewModel: UpdateFavoriteMovieViewModel by activityViewModels { appViewModelFactory }

    override val bufferKey = "MOVIE_FAVORITE_REMOVE_ITEM"
    override val shouldFetch = false

    override fun initViews() {
        super.initViews()
        downloaded_image.setDisabledColor()
    }

    override fun onData(data: Movie) {
        super.onData(data)
        banner_layout.setOnClickListener { PlayerUtils.play(activity as AbsActivity, data) }
        share_button.setOnClickListener {
            isShareAction = true
            ShareUtils.share(requireContext(), data)
        }
        download_button.setOnClickListener {
            // When offline, a connection error alert replaces the download request.
            if(!NetworkUtils.isConnected(requireContext())) {
                (activity as AbsActivity).errorDialog?.showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
            } else {
                // The callback hides the button so the same movie is not queued twice from this
                // screen.
                DownloadUtils.enqueue(activity as AbsActivity, data) {
                    download_button.visibility = View.GONE
                }
            }
        }

        download_button.visibility = if (data.isAbleToDownload) View.VISIBLE else View.GONE
        downloaded_image.visibility = if (data.status == Downloadable.Status.SUCCESS) View.VISIBLE else View.GONE

        // Shown only for partly watched movies: progress 0 or a finished movie hides it.
        progress_layout.visibility = if (data.progress > 0 && !data.isFinished) View.VISIBLE else View.GONE
        // Remaining time is duration minus progress, e.g. 7200 and 1800 give 5400.
        time_remaining.text = getString(R.string.time_remaining, TimeUtils.getHourMin(data.duration - data.progress))
        // A null percentage counts as 0; a fraction of 0.25 becomes 25.
        progress.progress = (data.progressPercentage ?: 0f) * 100F

    }
    companion object {
        /**
         * The movie is set on the new instance before it is shown, so the base class can bind it.
         */
        fun create(movie: Movie): MovieDetailsFragment {
            val fragment = MovieDetailsFragment()
            fragment.data = movie
            return fragment
        }
    }
}
