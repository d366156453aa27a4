/*
 * A search screen that hosts one of four child result grids, picked with toggle buttons, plus a
 * text query field and voice input. A category click or restored state calls updateFragment, which
 * builds a new child grid from the current query, swaps it into the container and recolours the
 * toggle group. Typed searches from the IME action and recognized speech both go through
 * performSearch, which validates the query and forwards it to the current child. The voice flags
 * are shared with onPause, so a recognizer destroyed there is recreated on next use. On view
 * destruction the query, type and child ids are stored on MainActivity and read back in initViews.
 */
package io.norvaza.startupshow.ui.fragment.search

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.content.Intent
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.PermissionsUtil
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.ifTrue
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.fragment.base.MainFragment
import io.norvaza.startupshow.ui.widget.BottomBarLayout
import io.norvaza.startupshow.utils.objects.EasterEggsUtils
import io.norvaza.startupshow.utils.objects.VoiceSearchDialog
import io.norvaza.startupshow.utils.objects.showInvalidKeyword
import timber.log.Timber

class SearchFragment : AbsFragment(R.layout.fragment_search), MainFragment {

    /**
     * Written into the saved-state Bundle as a Serializable under TYPE_ID, which works because
     * enum values are Serializable.
     */
    enum class Type { MOVIE, TVSHOW, SPORTEVENT, LIVETV }

    /**
     * Defaults to MOVIE when MainActivity holds no saved search state.
     */
    private var type: Type = Type.MOVIE

    internal var speechRecognizer: SpeechRecognizer? = null
    internal var voiceSearchDialog: VoiceSearchDialog? = null
    /**
     * Set by the dialog's cancel callback and by onPause, and cleared in onReadyForSpeech;
     * onResults checks it to drop results that arrive after cancellation.
     */
    internal var recognitionIsCanceled: Boolean = false
    /**
     * Whether the text was blank at the last afterTextChanged; it starts true because the field
     * starts empty, so the first typed character triggers the button swap.
     */
    internal var previousTextState: Boolean = true
    /**
     * True means the current recognizer was destroyed (or never made), so the next
     * startSpeechRecognition must create a new one.
     */
    internal var shouldCreateSpeechRecognizer: Boolean = true

    /**
     * The grid last committed by updateFragment; performSearch, onSaveInstanceState and
     * onDestroyView all read it.
     */
    private var childFragment: ISearchGridFragment? = null

    override fun initViews() {

        requireView().findViewById<Button>(R.id.movies_button).setOnClickListener {
            // also runs updateFragment with the new value before it is assigned to type, which is
            // fine because updateFragment takes the type as a parameter.
            type = Type.MOVIE.also { updateFragment(it) }
        }

        requireView().findViewById<Button>(R.id.tvshows_button).setOnClickListener {
            type = Type.TVSHOW.also { updateFragment(it) }
        }

        requireView().findViewById<Button>(R.id.sportevents_button).setOnClickListener {
            type = Type.SPORTEVENT.also { updateFragment(it) }
        }

        requireView().findViewById<Button>(R.id.livetv_button).setOnClickListener {
            type = Type.LIVETV.also { updateFragment(it) }
        }

        voiceSearchDialog = VoiceSearchDialog

        requireView().findViewById<EditText>(R.id.search_edittext).apply {
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                }
                // Returning true consumes every editor action, not just search, so other actions
                // do nothing.
                return@setOnEditorActionListener true
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    //Don't call beginDelayedTransition if the text state has not changed
                    if (s.toString().isBlank() != previousTextState) {
                        // Converts 44dp to pixels for the current density, e.g. 132 px at density
                        // 3.0.
                        val padding = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics)
                                .toInt()

                        val constraintLayout = requireView()
                                .findViewById<ConstraintLayout>(R.id.search_bar)

                        val transition = ChangeBounds()
                        transition.interpolator = AccelerateDecelerateInterpolator()
                        transition.duration = 300

                        TransitionManager.beginDelayedTransition(constraintLayout, transition)

                        // Clones the bar's current constraints and clears both buttons' horizontal
                        // anchors, then pins the visible button to the parent end and chains the
                        // other's start to that button's end with the padding. That places the
                        // other button outside the bar, so ChangeBounds slides one button out and
                        // the other in.
                        ConstraintSet().apply {
                            clone(requireView().findViewById<ConstraintLayout>(R.id.search_bar))
                            clear(R.id.erase_button, ConstraintSet.START)
                            clear(R.id.erase_button, ConstraintSet.END)
                            clear(R.id.voice_button, ConstraintSet.START)
                            clear(R.id.voice_button, ConstraintSet.END)

                            connect(
                                    if (s.toString().isBlank()) R.id.voice_button else R.id.erase_button,
                                    ConstraintSet.END,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.END,
                                    0)
                            connect(
                                    if (s.toString().isBlank()) R.id.erase_button else R.id.voice_button,
                                    ConstraintSet.START,
                                    if (s.toString().isBlank()) R.id.voice_button else R.id.erase_button,
                                    ConstraintSet.END,
                                    padding)
                        }.applyTo(requireView().findViewById<ConstraintLayout>(R.id.search_bar))
                    }

                    // Updated on every change, including those where no transition ran.
                    previousTextState = s.toString().isBlank()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        requireView().findViewById<ImageView>(R.id.erase_button).setOnClickListener {
            // Clearing the text fires afterTextChanged, which moves the voice button back into
            // view.
            requireView().findViewById<EditText>(R.id.search_edittext).text.clear()
        }

        requireView().findViewById<ImageView>(R.id.voice_button).setOnClickListener {
            // Recording permission is checked only when the device reports a recognition service;
            // otherwise a toast says voice search is unsupported.
            if (SpeechRecognizer.isRecognitionAvailable(context)) {
                if (PermissionsUtil.hasPermission(
                                activity as MainActivity,
                                PermissionsUtil.Permission.RECORD_AUDIO)) {
                    startSpeechRecognition()
                } else {
                    PermissionsUtil.requestPermission(
                            activity as MainActivity,
                            PermissionsUtil.Permission.RECORD_AUDIO)
                }
            } else {
                ToastUtils.showContinuousToast(requireContext(), R.string.search_voice_not_supported)
            }
        }

        // Restores the state saved in onDestroyView. setText runs before updateFragment because
        // updateFragment reads its query from the EditText.
        with((activity as MainActivity).searchFragmentState) {
            if (this != null) {
                this@SearchFragment.type = this.type
                requireView().findViewById<EditText>(R.id.search_edittext).setText(this.query)
            }

            // With no saved state, the current type (MOVIE on a fresh view) is shown with no ids.
            updateFragment(this@SearchFragment.type, this?.itemIds ?: emptyList())
        }

        BrandingUtils.color?.let { color ->
            requireView().findViewById<ImageView>(R.id.search_icon).setColorFilter(color)
        }
    }

    private fun startSpeechRecognition() {
        // Local to one session; it stays true unless the user dismisses the dialog, so onError
        // shows a failure toast only for errors the user did not cause.
        var isRecognitionError = true

        // Reuses the existing recognizer unless onPause or a dialog cancel destroyed it.
        if (shouldCreateSpeechRecognizer){
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            shouldCreateSpeechRecognizer = false
        }

        // The listener is replaced on every call, so each session gets its own isRecognitionError.
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                recognitionIsCanceled = false

                context?.let { context ->
                    voiceSearchDialog?.showVoiceSearchDialog(context) {
                        // Dismissing the dialog counts as a cancel: later results are ignored, any
                        // error is silent, and the destroyed recognizer is flagged for recreation.
                        isRecognitionError = false
                        recognitionIsCanceled = true
                        shouldCreateSpeechRecognizer = true
                        speechRecognizer?.destroy()
                    }
                }
            }

            override fun onRmsChanged(rmsdB: Float) {
                voiceSearchDialog?.animateVoiceInput(rmsdB)
            }

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onBeginningOfSpeech() {}
            override fun onEndOfSpeech() {}
            override fun onEvent(eventType: Int, params: Bundle?) {}

            override fun onError(error: Int) {
                // The dialog is closed on every error; the toast depends on whether the user
                // cancelled.
                voiceSearchDialog?.destroyDialog()

                if (isRecognitionError) {
                    context?.let { context ->
                        ToastUtils.showQuickToast(
                                context, getString(R.string.search_voice_recognition_fail))
                    }
                }
            }

            override fun onResults(results: Bundle?) {
                voiceSearchDialog?.destroyDialog()

                // Drops results delivered after a dialog cancel or onPause.
                if (recognitionIsCanceled) {
                    return
                }

                if (results == null || !results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
                    return
                }

                with(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)) {

                    results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES)

                    // The first hypothesis in the list is taken as the query; an empty or missing
                    // list does nothing.
                    this?.get(0)?.let { query ->
                        //Update search query with retrieved speech
                        requireView().findViewById<EditText>(R.id.search_edittext)?.setText(
                                SpannableStringBuilder(query))
                        Timber.tag("voice: ").v(query)
                        // Moves the cursor to the end of the recognized text before searching.
                        requireView().findViewById<EditText>(R.id.search_edittext)
                                ?.setSelection(requireView().findViewById<EditText>(R.id.search_edittext).text.length)

                        // performSearch reads the query back from the EditText just filled.
                        performSearch()
                    }
                }
            }
        })

        // Free-form language model with the language fixed to en-US.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity?.packageName)
        }

        speechRecognizer?.startListening(intent)
    }

    override fun initViewModels() {
    }

    /**
     * The field is focused and the keyboard shown only when the search tab is active, no result
     * ids were saved and the query is empty.
     */
    override fun onResume() {
        super.onResume()

        with(activity as MainActivity) {
            val isButtonEnabled = findViewById<BottomBarLayout>(R.id.bottom_bar)
                    .enabledButton == BottomBarLayout.Button.SEARCH
            // A null state or null ids both count as having no saved results.
            val hasSavedState = (this@with).searchFragmentState?.itemIds?.isNotEmpty() ?: false
            val isQueryEmpty = requireView().findViewById<EditText>(R.id.search_edittext).text.isNullOrEmpty()

            if (isButtonEnabled && !hasSavedState && isQueryEmpty) {
                requireView().findViewById<EditText>(R.id.search_edittext).requestFocus()
                val inputMethodManager =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager
                inputMethodManager.showSoftInput(requireView().findViewById<EditText>(R.id.search_edittext),
                        InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Tears down any voice session so results that arrive after pausing are ignored and the next
     * voice click creates a fresh recognizer.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
        voiceSearchDialog?.destroyDialog()
        //Stop any search processes in progress and update current state, just in case
        recognitionIsCanceled = true
        shouldCreateSpeechRecognizer = true
        speechRecognizer?.destroy()
    }

    /**
     * Saves before super.onDestroyView so requireView still returns the view; an empty builder and
     * an empty id list stand in when the view or child is missing.
     */
    override fun onDestroyView() {
        (activity as MainActivity)
                .searchFragmentState = MainActivity.SearchFragmentState(
                requireView().findViewById<EditText>(R.id.search_edittext)?.text
                        ?: SpannableStringBuilder(""),
                this.type,
                this.childFragment?.ids ?: mutableListOf())
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The recognizer may already have been destroyed by onPause or a dialog cancel.
        speechRecognizer?.destroy()
        voiceSearchDialog = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The saved type comes from the child's class, not the type field, and is null when no
        // child exists yet.
        outState.putSerializable(TYPE_ID, when(childFragment) {
            is MovieSearchGridFragment -> Type.MOVIE
            is TvShowsSearchGridFragment -> Type.TVSHOW
            is SportEventSearchGridFragment -> Type.SPORTEVENT
            is LiveTvSearchGridFragment -> Type.LIVETV
            else -> null
        })

        super.onSaveInstanceState(outState)
    }

    /**
     * When a type was saved, the child grid for that type is rebuilt with no ids.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        (savedInstanceState?.getSerializable(TYPE_ID) as? Type)?.let { type -> updateFragment(type) }
    }

    /**
     * The hideKeyboard lambda is handed to each child grid so the grid can dismiss the keyboard.
     */
    private fun updateFragment(newType: Type, ids: List<String> = emptyList()) {
        val hideKeyboard: () -> Unit = {
            hideKeyboard()
        }

        val unparsedQuery = requireView().findViewById<EditText>(R.id.search_edittext).text.toString()
        // Blank text such as "   " fails validateKeyword, so the child never receives whitespace
        // as its starting query.
        val query = validateKeyword(unparsedQuery).ifTrue { unparsedQuery }

        val fragment = when (newType) {
            Type.MOVIE -> MovieSearchGridFragment.create(query, hideKeyboard, ids)
            Type.TVSHOW -> TvShowsSearchGridFragment.create(query, hideKeyboard, ids)
            Type.SPORTEVENT -> SportEventSearchGridFragment.create(query, hideKeyboard, ids)
            Type.LIVETV -> LiveTvSearchGridFragment.create(query, hideKeyboard, ids)
        }

        // replace removes whatever grid is in the container. commit is asynchronous, so
        // childFragment is set before the transaction actually runs.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()

        childFragment = fragment

        // Maps the type to its button so the toggle group highlights the matching category.
        val view = when (newType) {
            Type.MOVIE -> requireView().findViewById<Button>(R.id.movies_button)
            Type.TVSHOW -> requireView().findViewById<Button>(R.id.tvshows_button)
            Type.LIVETV -> requireView().findViewById<Button>(R.id.livetv_button)
            Type.SPORTEVENT -> requireView().findViewById<Button>(R.id.sportevents_button)
        }

        manageToggleGroup(view)
    }

    private fun performSearch() {
        // Returns without searching if the EditText is not found.
        val query = requireView().findViewById<EditText>(R.id.search_edittext)
                ?.text?.toString() ?: return

        // The easter-egg check sees every submitted query, including ones that then fail
        // validation.
        EasterEggsUtils.tryShowDialog(requireContext(), query)

        if (!validateKeyword(query)) {
            requireContext().showInvalidKeyword()
        } else {
            childFragment?.performSearch(query)
        }
    }

    private fun validateKeyword(query: String): Boolean {
        // Empty or whitespace-only queries are invalid.
        return !query.isBlank()
    }

    /**
     * Turns all four buttons off and then the chosen one on, so exactly one stays highlighted.
     */
    private fun manageToggleGroup(toggledButton: Button) {

        toggleButton(requireView().findViewById<Button>(R.id.movies_button), false)
        toggleButton(requireView().findViewById<Button>(R.id.tvshows_button), false)
        toggleButton(requireView().findViewById<Button>(R.id.sportevents_button), false)
        toggleButton(requireView().findViewById<Button>(R.id.livetv_button), false)
        toggleButton(toggledButton, true)
    }

    private fun toggleButton(button: Button, toggleOn: Boolean) {
        // Returns without restyling when the fragment has no context.
        val context = context ?: return

        val backgroundColour = if (toggleOn) {
            // The selected button uses the branding colour when one is set, otherwise the accent
            // colour, with white text.
            BrandingUtils.color ?: ContextCompat.getColor(context, R.color.colorAccent)
        } else {
            ContextCompat.getColor(context, R.color.gray_xlight)
        }

        val textColour = if (toggleOn) {
            ContextCompat.getColor(context, R.color.white)
        } else {
            ContextCompat.getColor(context, R.color.gray_light)
        }

        button.backgroundTintList = ColorStateList.valueOf(backgroundColour)
        button.setTextColor(textColour)
    }

    private fun hideKeyboard() {
        // Acts on whichever view has focus in the activity and does nothing if none does.
        val view = activity?.currentFocus ?: return

        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)

        // Clearing focus keeps the field from reopening the keyboard on its own.
        view.clearFocus()
    }

    companion object {
        /**
         * Bundle key for the child grid's type in onSaveInstanceState.
         */
        private const val TYPE_ID = "TYPE_ID"

        fun create() = SearchFragment()
    }
}
