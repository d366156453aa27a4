/*
 * Shows the full details of one item of type T on a scrolling screen. The view model's item stream
 * feeds onData, which fills the banner, title, detail view holders and action buttons. A watcher
 * on the plot text uses the text's length to decide whether the main details box is clipped to a
 * fixed height, and a click on the details then animates between clipped and full height through
 * animateDetails. Scroll changes drive setGradientVisibility, which fades the bottom gradient in
 * or out. The collapsed flag and item id are kept in saved state, and favorites are toggled
 * through a second view model and mirrored into a lifecycle buffer.
 */
package io.norvaza.startupshow.ui.fragment.details

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.LifecycleBuffer
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.viewmodel.details.AbsDetailsViewModel
import io.norvaza.core.viewmodel.update.favorite.AbsUpdateFavoriteViewModel
import io.norvaza.data.interfaces.AdditionalDetailsHolder
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.MainDetailsHolder
import io.norvaza.data.interfaces.TrailerHolder
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment
import io.norvaza.startupshow.ui.viewholder.AdditionalDetailsViewHolder
import io.norvaza.startupshow.ui.viewholder.MainDetailsViewHolder
import io.norvaza.startupshow.utils.objects.ImageUtils
import io.norvaza.startupshow.utils.objects.YouTubeUtils

/**
 * Subclasses supply the layout, the buffer key, both view models and the first-load fetch flag; T
 * must carry an id, a favorite flag, main and additional details and trailer data.
 */
abstract class AbsDetailsFragment<T>(
    @LayoutRes contentLayoutId: Int
) : AbsRefreshableFragment(contentLayoutId) where T : Identifiable, T : Favorable, T : MainDetailsHolder, T : AdditionalDetailsHolder, T : TrailerHolder {

    companion object {

        // Saved instance
        private const val DATA_ID = "DATA_ID"
        private const val DESCRIPTION_STATE = "DESCRIPTION_STATE"

        // Animation
        private const val ANIMATION_DURATION = 300L
        /**
         * Used only for the bottom gradient fade, which is shorter than the expand/collapse
         * animation.
         */
        private const val GRADIENT_ANIMATION_DURATION = 100L

        // Sizes
        private const val COLLAPSED_DETAILS_SIZE = 150f
    }

    // Properties
    protected var data: T? = null
    /**
     * When true, the next refresh does no reloading and only clears this flag back to false.
     */
    protected var isShareAction = false
    /**
     * Set by the plot text watcher to true only when the text is longer than the orientation's
     * threshold; while false, clicks on the details do nothing.
     */
    internal var shouldCollapse = false
    /**
     * Starts true, is restored from saved state, and is flipped at the end of each animateDetails
     * call, so it always describes the box before the next click.
     */
    private var descriptionIsCollapsed = true

    // Abstract properties
    protected abstract val bufferKey: String
    protected abstract val shouldFetch: Boolean
    protected abstract val viewModel: AbsDetailsViewModel<T>
    protected abstract val favoriteViewModel: AbsUpdateFavoriteViewModel<T>

    // Views
    private val onlineLayout: View?
        get() = view?.findViewById(R.id.online_layout)
    /**
     * Each view getter looks the view up again on every access and yields null when the fragment
     * has no view, so every use is null-checked and does nothing without a view.
     */
    private val offlineLayout: View?
        get() = view?.findViewById(R.id.offline_layout)

    private val backButton: View?
        get() = view?.findViewById(R.id.back_button)
    internal val detailsScrollView: NestedScrollView?
        get() = view?.findViewById(R.id.details_scroll_view)
    internal val details: ViewGroup?
        get() = view?.findViewById(R.id.details)
    internal val detailsMain: View?
        get() = view?.findViewById(R.id.details_main)
    private val progress: RoundCornerProgressBar?
        get() = view?.findViewById(R.id.progress)
    private val plotText: TextView?
        get() = view?.findViewById(R.id.plot_text)
    private val detailsAdditional: View?
        get() = view?.findViewById(R.id.details_additional)
    private val arrow: View?
        get() = view?.findViewById(R.id.arrow)
    private val gradientDetails: View?
        get() = view?.findViewById(R.id.gradient_details)
    private val myListButton: View?
        get() = view?.findViewById(R.id.my_list_button)
    private val removeButton: View?
        get() = view?.findViewById(R.id.remove_button)
    private val bannerImage: ImageView?
        get() = view?.findViewById(R.id.banner_image)
    private val title: TextView?
        get() = view?.findViewById(R.id.title)
    private val trailerButton: View?
        get() = view?.findViewById(R.id.trailer_button)
    private val shareButton: View?
        get() = view?.findViewById(R.id.share_button)
    internal val gradientBottom: View?
        get() = view?.findViewById(R.id.gradient_bottom)

    // Initialize view models
    override fun initViewModels() {
        viewModel.apply {
            // Every item the view model emits goes straight to onData, observed against this
            // fragment's lifecycle.
            itemLiveData.handle(this@AbsDetailsFragment, Observer { data ->
                onData(data)
            })
            // If an item is already held from an earlier onData, it is requested again at once
            // with the subclass's fetch flag.
            data?.let { update(it, shouldFetch) }
        }
    }

    // Initialize views
    override fun initViews() {
        backButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Deferred with post so the scroll listener and click handler are attached on a later pass
        // of the main thread, after the current one.
        detailsScrollView?.post {

            // Update bottom gradient on scroll
            detailsScrollView
                ?.viewTreeObserver
                ?.addOnScrollChangedListener(onScrollChanged)

            // Expand or collapse the details on click
            details?.setOnClickListener {
                // beginDelayedTransition records bounds now and animates to the bounds after
                // animateDetails changes the height, so the resize is shown over
                // ANIMATION_DURATION instead of jumping.
                if (shouldCollapse) {
                    val transition = ChangeBounds()
                    transition.interpolator = AccelerateDecelerateInterpolator()
                    transition.duration = ANIMATION_DURATION
                    detailsScrollView?.let { it1 -> TransitionManager.beginDelayedTransition(it1, transition) }
                    detailsMain?.let { it1 -> animateDetails(it1) }
                }
            }
        }

        // Set progress color
        BrandingUtils.color?.let { color ->
            progress?.setProgressColor(color)
        }

        // Registers the plot text watcher that sizes the details box, toggles the arrow and
        // gradient, and fades the plot in.
        initDescription()

        // Check for connection
        checkOnlineOffline()
    }

    // The window's observer outlives this view, so the listener goes with it (taken from the
    // window, as the view is already detached here)
    private val onScrollChanged = ViewTreeObserver.OnScrollChangedListener { setGradientVisibility() }

    override fun onDestroyView() {
        activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChanged)
        super.onDestroyView()
    }

    // Refresh data and views
    override fun refresh() {
        // A refresh right after isShareAction was set skips the update and the connection check.
        if (!isShareAction) {
            // The activity's shouldFetchDetails decides whether this update fetches, and it is
            // then cleared so only the first refresh after it was set asks to fetch.
            data?.run {

                // Refresh details
                viewModel.update(this, (activity as MainActivity).shouldFetchDetails)
            }

            // Reset fetching
            (activity as? MainActivity)?.shouldFetchDetails = false

            // Check for connection
            checkOnlineOffline()
        }
        isShareAction = false
    }

    // Save items
    override fun onSaveInstanceState(outState: Bundle) {
        // Only the id is saved, not the item; on restore the view model is asked for it by id
        // without fetching.
        outState.putString(DATA_ID, data?.id)
        outState.putBoolean(DESCRIPTION_STATE, descriptionIsCollapsed)
        super.onSaveInstanceState(outState)
    }

    // Restore state
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.run {
            // getBoolean yields false when the key is missing, which would mean expanded.
            descriptionIsCollapsed = this.getBoolean(DESCRIPTION_STATE)
        }
        savedInstanceState?.let {
            val dataId = it.getString(DATA_ID)
            dataId?.let { id ->
                viewModel.update(id, false)
            }
        }
    }

    // Load data
    protected open fun onData(data: T) {
        this.data = data
        // The scroll view stays in its layout state until the first item arrives.
        detailsScrollView?.visibility = View.VISIBLE

        // Load image
        bannerImage?.post {
            bannerImage?.let {
                ImageUtils.load(requireContext(), data.bannerUrl, it)
            }
        }

        // Load title
        title?.text = data.title

        // Main details
        detailsMain?.let {
            MainDetailsViewHolder(it).update(data)
        }

        // Additional details
        detailsAdditional?.let {
            AdditionalDetailsViewHolder(it).update(data)
        }

        // Each action button first checks connectivity and shows the activity's connection error
        // dialog instead of acting when offline.
        trailerButton?.setOnClickListener {
            if (!NetworkUtils.isConnected(requireContext())) {
                (activity as AbsActivity).errorDialog?.apply {
                    showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
                }
            } else {
                YouTubeUtils.tryShow(requireContext(), data)
            }
        }

        // Both list buttons call toggleFavorite; which one is shown is set below from isFavorite.
        myListButton?.setOnClickListener {
            if (!NetworkUtils.isConnected(requireContext())) {
                (activity as AbsActivity).errorDialog?.apply {
                    showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
                }
            } else {
                toggleFavorite()
            }
        }

        removeButton?.setOnClickListener {
            if (!NetworkUtils.isConnected(requireContext())) {
                (activity as AbsActivity).errorDialog?.apply {
                    showDataErrorAlert(requireContext(), DataErrorType.ConnectionError)
                }
            } else {
                toggleFavorite()
            }
        }

        // The trailer button is hidden when YouTubeUtils reports the item cannot be shown.
        trailerButton?.visibility = if (YouTubeUtils.canShow(requireContext(), data)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The add and remove buttons are mutually exclusive: exactly one is visible, chosen by
        // isFavorite.
        myListButton?.visibility = if (data.isFavorite) {
            View.GONE
        } else {
            View.VISIBLE
        }

        removeButton?.visibility = if (data.isFavorite) {
            View.VISIBLE
        } else {
            View.GONE
        }

        shareButton?.visibility = View.VISIBLE
    }

    // Reload layout (orientation changed)
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Setting the text to itself fires the watcher again, so the length threshold is
        // recomputed for the new orientation.
        plotText?.text = plotText?.text
        bannerImage?.post {
            bannerImage?.let {
                ImageUtils.load(requireContext(), data?.bannerUrl, it)
            }
        }
        offlineLayout
            ?.findViewById<View>(R.id.offline_image)
            ?.layoutParams
            ?.run {
                this as? ViewGroup.MarginLayoutParams
            }
            ?.apply {
                // The bottom margin of the offline image becomes padding_xlarge only when the new
                // orientation is ORIENTATION_UNDEFINED; portrait and landscape both set it to 0.
                if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
                    bottomMargin =
                        resources.getDimensionPixelSize(R.dimen.padding_xlarge)
                } else {
                    bottomMargin = 0
                }
            }
        super.onConfigurationChanged(newConfig)
    }

    // Initialize description
    private fun initDescription() {
        plotText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text is ignored, so clearing the plot leaves the box size, arrow and
                // gradient as they were.
                if (s.toString().isNotEmpty()) {
                    // Landscape allows more characters before clipping, e.g. a 500 character plot
                    // is clipped in portrait (500 > 300) but shown fully in landscape (500 <=
                    // 900).
                    val shortTextSize = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        900
                    } else {
                        300
                    }
                    val isShortText = (plotText?.text?.length ?: 0) <= shortTextSize
                    shouldCollapse = !isShortText
                    detailsMain?.layoutParams = detailsMain?.layoutParams?.apply {
                        // Short text, or a long text the user has expanded, wraps its content; a
                        // collapsed long text is clipped to 150dp converted to pixels.
                        height = if (isShortText || !descriptionIsCollapsed) {
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                COLLAPSED_DETAILS_SIZE,
                                resources.displayMetrics
                            ).toInt()
                        }
                    }
                    arrow?.visibility = if (isShortText) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    gradientDetails?.visibility = if (isShortText) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    // With no arrow or gradient shown, the additional details get an 8dp top
                    // margin instead.
                    if (isShortText) {
                        val topMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            resources.displayMetrics
                        ).toInt()
                        (detailsAdditional
                            ?.layoutParams as? LinearLayout.LayoutParams)
                            ?.apply {
                                this.topMargin = topMargin
                            }
                    } else {
                        // When the state says expanded, the gradient and arrow are set without
                        // animation to match, so restoring an expanded box shows the up-pointing
                        // arrow.
                        if (!descriptionIsCollapsed) {
                            gradientDetails?.alpha = 0f
                            arrow?.rotation = 180f
                        }
                        // The arrow is faded in to full alpha; any earlier alpha, for example from
                        // layout, is the starting point.
                        arrow
                            ?.animate()
                            ?.apply {
                                alpha(1f)
                                duration = ANIMATION_DURATION
                            }
                    }
                    plotText?.visibility = View.VISIBLE
                    plotText
                        ?.animate()
                        ?.apply {
                            alpha(1f)
                            duration = ANIMATION_DURATION
                        }
                    // The plot's length changes the scroll content height, so the bottom gradient
                    // is reevaluated.
                    setGradientVisibility()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    // Set gradient visibility depending on scroll position
    internal fun setGradientVisibility() {
        // The first child's bottom is compared with the visible bottom, e.g. scrollY 200 plus
        // height 800 gives 1000, so content ending at 1000 hides the gradient and content ending
        // at 1200 shows it.
        detailsScrollView?.let { scrollView ->
            val detailsView = scrollView.getChildAt(0)
            val scrollViewBottom = scrollView.scrollY + scrollView.height
            val shouldHide = detailsView.bottom <= scrollViewBottom
            // Animation runs only when the visibility actually changes, so repeated scroll events
            // don't restart the fade.
            val shouldAnimate = if (shouldHide) {
                gradientBottom?.visibility == View.VISIBLE
            } else {
                gradientBottom?.visibility == View.GONE
            }
            // Made visible before fading in so the fade can be seen; hiding waits until the
            // fade-out ends.
            if (!shouldHide) {
                gradientBottom?.visibility = View.VISIBLE
            }
            if (shouldAnimate) {
                gradientBottom
                    ?.animate()
                    ?.apply {
                        alpha(if (shouldHide) 0f else 1f)
                        duration = GRADIENT_ANIMATION_DURATION
                        setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // The listener captures this call's shouldHide, so a fade-out sets
                                // GONE only when it was a hide request.
                                if (shouldHide) {
                                    gradientBottom?.visibility = View.GONE
                                }
                            }
                        })
                    }
            }
        }
    }

    // Expand or collapse description
    internal fun animateDetails(v: View) {
        // Reads the flag before it is flipped at the end, so a collapsed box expands to
        // WRAP_CONTENT and an expanded one shrinks back to 150dp.
        v.layoutParams = v.layoutParams.apply {
            height = if (descriptionIsCollapsed) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    COLLAPSED_DETAILS_SIZE,
                    resources.displayMetrics
                ).toInt()
            }
        }

        // Scroll top after collapsing the description
        if (!descriptionIsCollapsed) {
            // When collapsing, the scroll view returns smoothly to the top of its content so the
            // shrunken box stays in view.
            detailsScrollView
                ?.apply {
                    getChildAt(0)
                        .top
                        .let { top ->
                            smoothScrollTo(0, top)
                        }
                }
        }

        // Animate gradient and arrow
        gradientDetails
            ?.animate()
            ?.apply {
                // Expanding fades the details gradient out and turns the arrow to 180 degrees;
                // collapsing reverses both.
                alpha(if (descriptionIsCollapsed) 0f else 1f)
                duration = ANIMATION_DURATION
                interpolator = AccelerateDecelerateInterpolator()
            }
        arrow
            ?.animate()
            ?.apply {
                rotation(if (descriptionIsCollapsed) 180f else 0f)
                duration = ANIMATION_DURATION
                interpolator = AccelerateDecelerateInterpolator()
            }

        // Flipped last so every branch above used the old state.
        descriptionIsCollapsed = !descriptionIsCollapsed
    }

    // Toggle "My List" item
    private fun toggleFavorite() {
        // The buttons are switched using the favorite value before the toggle, so they show the
        // new state at once.
        data?.run {

            // Update button visibility
            myListButton?.visibility = if (this.isFavorite) {
                View.VISIBLE
            } else {
                View.GONE
            }
            removeButton?.visibility = if (this.isFavorite) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // Toggle item
            favoriteViewModel.toggleFavorite(this)
            // The local flag is flipped after the view model call, so favoriteViewModel receives
            // the item with its old flag and the toast gets the new one.
            this.isFavorite = !this.isFavorite
            ToastUtils.showFavoriteToast(requireContext(), this)

            // Update buffer
            LifecycleBuffer
                .get(this@AbsDetailsFragment)
                .apply {
                    // An item that is now a favorite is removed from the buffer under bufferKey,
                    // and an item that is no longer a favorite is saved there.
                    if (this@run.isFavorite) {
                        remove(bufferKey)
                    } else {
                        save(bufferKey, this@run)
                    }
                }
        }
    }

    // Check for connection
    private fun checkOnlineOffline() {
        // The online and offline layouts are mutually exclusive, chosen once per call from the
        // current connection.
        val connected = NetworkUtils.isConnected(requireContext())
        offlineLayout?.visibility = if (connected) {
            View.GONE
        } else {
            View.VISIBLE
        }
        onlineLayout?.visibility = if (connected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
