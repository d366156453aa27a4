/*
 * Shows the app's settings screen and binds each control to a SettingsViewModel property, with
 * some choices also written into process-wide holders such as TimeZone, TimeUtils, LocaleUtils and
 * DataUsageUtils. initViewModels subscribes to the user, live TV category and download count
 * streams. initViews wires every control and starts a shimmer skeleton, which onUser hides once
 * user info arrives. The category dialog is gated by the isShowDialog flag, which is kept across
 * recreation through the saved instance state. A mobile network change made while on mobile data
 * parks a one-shot callback, and the next download count answers it; language changes, cache
 * clearing and logout end by restarting the app or moving to login.
 */
package io.norvaza.startupshow.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.enums.AppCategory
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.LocaleUtils
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.getNativeDisplayLanguage
import io.norvaza.core.utils.mapStringRes
import io.norvaza.core.viewmodel.DownloadViewModel
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.data.entity.Credentials
import io.norvaza.data.entity.User
import io.norvaza.data.entity.UserInfo
import io.norvaza.data.entity.category.Category
import io.norvaza.data.enumes.AppLanguage
import io.norvaza.data.enumes.MobileNetworkType
import io.norvaza.data.enumes.MyListCategory
import io.norvaza.data.enumes.PlayerType
import io.norvaza.data.enumes.TimeFormat
import io.norvaza.increment.Increment
import io.norvaza.spinner.Spinner
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.adapter.UserInfoAdapter
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.fragment.base.MainFragment
import io.norvaza.startupshow.utils.objects.DataUsageUtils
import io.norvaza.startupshow.utils.objects.DialogActionType
import io.norvaza.startupshow.utils.objects.DownloadUtils
import io.norvaza.startupshow.utils.objects.ImageUtils
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.StorageUtils
import io.norvaza.startupshow.utils.objects.showDownloadsPauseWarning
import io.norvaza.startupshow.utils.objects.showLogoutDialog
import io.norvaza.startupshow.utils.objects.showSelectCategoriesDialog
import io.norvaza.toggleview.CheckItem
import io.norvaza.toggleview.CheckLineView
import java.util.Locale
import java.util.TimeZone

class SettingsFragment : AbsFragment(R.layout.fragment_settings), MainFragment {

    companion object {

        /**
         * Bundle key under which isShowDialog is saved and restored across fragment recreation.
         */
        private const val SHOW_DIALOG_KEY = "SHOW_DIALOG_KEY"

        fun create(): SettingsFragment {
            return SettingsFragment()
        }
    }

    private val settingsViewModel by viewModels<SettingsViewModel> { appViewModelFactory }
    private val downloadViewModel by viewModels<DownloadViewModel> { appViewModelFactory }
    /**
     * Created once per fragment instance; its rows are replaced by onUser on every user emission.
     */
    private val infoAdapter = UserInfoAdapter()

    // One-shot callback answered by the next download count update
    private var onHasActiveDownloads: ((Boolean) -> Unit)? = null

    /**
     * Any category emission that arrives while this is true opens the dialog. onCategories clears
     * it, so later emissions stay silent until the button re-arms it. It starts true, so an
     * emission before any click also opens the dialog.
     */
    private var isShowDialog = true

    override fun initViewModels() {
        settingsViewModel.userLiveData.observeState(
                this,
                ::onUser
        )
        settingsViewModel.liveTvCategoryLiveData.handle(
                this,
                ::onCategories
        )
        // Requests user data; the result reaches onUser, which also hides the skeleton started at
        // the end of initViews.
        settingsViewModel.updateUser(true)

        // Every count update is routed to onDownloadCount, which only acts while a callback is
        // parked in onHasActiveDownloads.
        downloadViewModel.downloadCountLiveData.observe(
                this,
                ::onDownloadCount
        )
    }

    override fun initViews() {
        ImageUtils.loadIntoLogo(
                requireContext(),
                BrandingUtils.logo,
                requireView().findViewById(R.id.logo_image)
        )

        requireView().findViewById<Increment>(R.id.time_zone_increment).apply {
            setValue(settingsViewModel.timeZone)
            setIncrementCallback {
                settingsViewModel.timeZone = it
                // Also replaces the JVM-wide default time zone, so date formatting anywhere in the
                // process uses the new offset at once.
                TimeZone.setDefault(TimeUtils.getTimeZone(it))
            }
        }

        requireView().findViewById<ImageView>(R.id.save_login_button).apply {
            setButtonIconState(this, settingsViewModel.saveLogin)
            // Each click flips the stored flag; the icon is drawn from the negated old value,
            // which equals the new one.
            setOnClickListener {
                setButtonIconState(this, !settingsViewModel.saveLogin)
                settingsViewModel.saveLogin = !settingsViewModel.saveLogin
            }
        }

        requireView().findViewById<ImageView>(R.id.use_sdcard_button).apply {
            setButtonIconState(this, settingsViewModel.useSdCard)

            setOnClickListener {
                setButtonIconState(this, !settingsViewModel.useSdCard)
                settingsViewModel.useSdCard = !settingsViewModel.useSdCard
            }
        }

        // Re-arms the dialog flag before requesting categories, so the result delivered to
        // onCategories opens the dialog.
        requireView().findViewById<TextView>(R.id.select_category_btn).setOnClickListener {
            isShowDialog = true
            settingsViewModel.updateCategories()
        }

        requireView().findViewById<Spinner>(R.id.app_category_spinner).apply {
            BrandingUtils.color?.let {
                setDropDownItemBackground(ColorDrawable(it))
            }
            // Items are listed in enum order, so a spinner position equals the enum index; both
            // the initial selection and the listener rely on this.
            setData(AppCategory.values().map { getString(it.titleResId) })
            setSelectedItem(AppCategory.values().indexOf(settingsViewModel.appCategory))
            setOnItemSelectedListener { _, position ->
                settingsViewModel.appCategory = AppCategory.values()[position]
            }
        }

        requireView().findViewById<Spinner>(R.id.my_list_category_spinner).apply {
            BrandingUtils.color?.let {
                setDropDownItemBackground(ColorDrawable(it))
            }
            // Same position-equals-ordinal mapping as the app category spinner, here using the
            // enum's mapped string resource.
            setData(MyListCategory.values().map { getString(it.mapStringRes()) })
            setSelectedItem(MyListCategory.values().indexOf(settingsViewModel.myListCategory))
            setOnItemSelectedListener { _, position ->
                settingsViewModel.myListCategory = MyListCategory.values()[position]
            }
        }

        requireView().findViewById<Spinner>(R.id.app_language_spinner).apply {
            BrandingUtils.color?.let {
                setDropDownItemBackground(ColorDrawable(it))
            }
            setData(getLanguageList())
            // getLanguageList may drop languages, so the saved one is found by its label, not its
            // ordinal.
            setSelectedItem(data.indexOf(settingsViewModel.appLanguage.code.let {
                // A blank code stands for the system language and is shown with the system label;
                // any other code is shown by its native name.
                if (it.isBlank()) getString(R.string.settings_app_language_system) else Locale(it).getNativeDisplayLanguage()
            }))
            setOnItemSelectedListener { _, position ->
                val currentLanguage = settingsViewModel.appLanguage
                // Maps the chosen label back to a language by comparing native names across all
                // enum values; a label with no match falls back to SYSTEM.
                val selectedLanguage = AppLanguage.values().find { language ->
                    Locale(language.code).getNativeDisplayLanguage() == data[position]
                } ?: AppLanguage.SYSTEM
                settingsViewModel.appLanguage = selectedLanguage
                // A null locale means follow the system, so the activity is given defaultLocale
                // instead.
                LocaleUtils.locale = if (selectedLanguage.code.isNotBlank()) Locale(selectedLanguage.code) else null
                (activity as AbsActivity).setLanguage(LocaleUtils.locale ?: LocaleUtils.defaultLocale)
                // Only a real change pauses downloads and restarts the app; picking the current
                // language again just reapplies the locale.
                if (selectedLanguage != currentLanguage) {
                    DownloadUtils.pauseAll(requireContext())
                    restartStartup()
                }
            }
        }

        // Row 0 is VLC and row 1 is EXO; selecting a row saves the matching player type.
        requireView().findViewById<CheckLineView>(R.id.live_tv_checker).setupPlayerCheckLine(
                type = settingsViewModel.liveTvPlayerType
        ) {
            settingsViewModel.liveTvPlayerType = it
        }

        requireView().findViewById<CheckLineView>(R.id.vod_checker).setupPlayerCheckLine(
                type = settingsViewModel.vodPlayerType
        ) {
            settingsViewModel.vodPlayerType = it
        }

        requireView().findViewById<CheckLineView>(R.id.mobile_network_checker)
                .setupMobileNetworkCheckLine(
                        selected = settingsViewModel.mobileNetworkType
                ) { mobileNetworkType ->
                    context?.run {
                        // Active downloads only matter when the device is on mobile data now and
                        // the new choice restricts mobile data; every other case is saved
                        // directly.
                        if (NetworkUtils.getConnectionType(this) == NetworkUtils.ConnectionType.MOBILE &&
                                mobileNetworkType != MobileNetworkType.ALLOW_MOBILE_DATA) {
                            // The callback is parked first and then the count is requested, so the
                            // next count update answers it once.
                            onHasActiveDownloads = { hasActiveDownloads ->
                                if (hasActiveDownloads) {
                                    showDownloadsPauseWarning(mobileNetworkType)
                                } else {
                                    updateMobileNetworkType(mobileNetworkType)
                                }
                            }
                            downloadViewModel.getDownloadingCount()
                        } else {
                            updateMobileNetworkType(mobileNetworkType)
                        }
                    }
                }

        requireView().findViewById<CheckLineView>(R.id.time_format_checker).setupTimeFormatCheckLine(
                timeFormat = settingsViewModel.timeFormat
        ) {
            settingsViewModel.timeFormat = it
            // Mirrors the choice into TimeUtils so time formatting changes without reloading
            // settings.
            TimeUtils.timeFormat = it
        }

        val spinner = requireView().findViewById<Spinner>(R.id.subtitles_language_spinner)
        spinner.apply {
            BrandingUtils.color?.let {
                setDropDownItemBackground(ColorDrawable(it))
            }
            // Options come from a string array resource, and the saved language is stored as the
            // label text itself.
            setData(spinner.resources.getStringArray(R.array.subtitles_languages).toList())
            setOnItemSelectedListener { _, position ->
                settingsViewModel.subtitlesLanguage = spinner.data[position]
            }
        }.setSelectedItem(spinner.data.indexOf(settingsViewModel.subtitlesLanguage))

        requireView().findViewById<Increment>(R.id.subtitles_font_size_increment).apply {
            setValue(settingsViewModel.subtitlesFontSize)
            setIncrementCallback {
                settingsViewModel.subtitlesFontSize = it
            }
        }

        requireView().findViewById<Button>(R.id.cache_button).setOnClickListener {
            // Link and credentials are read before clearCache runs, so the login screen can still
            // be prefilled after the cached data is wiped.
            val savedLoginLink = settingsViewModel.m3uLink
            val savedCredentials = settingsViewModel.getCredentials()
            // Downloads are deleted and stopped before the cache is cleared.
            DownloadUtils.deleteAndStop(requireContext())
            settingsViewModel.clearCache()

            gotoLogin(
                    m3uLink = savedLoginLink,
                    credentials = savedCredentials
            )
        }

        requireView().findViewById<Button>(R.id.logout_button).setOnClickListener {
            requireContext().showLogoutDialog(
                    {
                        DownloadUtils.deleteAndStop(requireContext())
                        settingsViewModel.logout()

                        gotoLogin(
                                m3uLink = settingsViewModel.m3uLink,
                                credentials = settingsViewModel.getCredentials()
                        )
                    },
                    {  }
            )
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = infoAdapter
        }

        requireView().findViewById<LinearLayout>(R.id.use_sdcard_layout).apply {
            // The SD card row is hidden when no card is present; its button listener is still
            // attached above.
            visibility = if (StorageUtils.hasSdCard(requireContext())) View.VISIBLE else View.GONE
        }

        requireView().findViewById<Button>(R.id.speedtest_button).setOnClickListener {
            NavigationUtils.gotoSpeedTest(requireContext())
        }

        // The shimmer keeps running until hideSkeleton is called from onUser.
        showSkeleton()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A missing bundle or key yields true, so a fresh fragment behaves the same as one created
        // without saved state.
        isShowDialog = savedInstanceState?.getBoolean(SHOW_DIALOG_KEY, true) ?: true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SHOW_DIALOG_KEY, isShowDialog)
    }

    /**
     * Returns true only when the installer package name is one of the two listed packages; a null
     * installer name yields false.
     */
    private fun verifyInstallFromMarket(): Boolean {
        val validPackages = listOf("com.android.vending", "com.google.android.feedback")
        val packageMarketName =
                (activity as AbsActivity).packageManager.getInstallerPackageName((activity as AbsActivity).packageName)
        return packageMarketName != null && validPackages.contains(packageMarketName)
    }

    private fun getLanguageList(): List<String> {
        val languages = mutableListOf<String>()
        // Filtering by system languages applies only on API 24+ and for store installs; otherwise
        // the list stays empty and every language is offered.
        val allowedLanguages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && verifyInstallFromMarket()) {
            // Keeps the part before the first hyphen of each system tag: "en-US,fr-FR" becomes
            // ["en", "fr"], and a tag without a hyphen is kept whole.
            Resources.getSystem().configuration.locales.toLanguageTags().split(',')
                    .map { languageTag ->
                        val index = languageTag.indexOf('-')
                        if (index > 0) languageTag.substring(0, index) else languageTag
                    }
        } else {
            listOf()
        }
        // Enum order is preserved. A blank code always adds the system row. Other codes are added
        // when there is no filter, or when their tag is in the filter: with ["en", "fr"], a "de"
        // entry is dropped.
        AppLanguage.values().forEach {
            when {
                it.code.isBlank() -> {
                    languages.add(getString(R.string.settings_app_language_system))
                }
                allowedLanguages.isNotEmpty()-> {
                    if (allowedLanguages.contains(Locale(it.code).toLanguageTag())) {
                        languages.add(Locale(it.code).getNativeDisplayLanguage())
                    }
                }
                else -> {
                    languages.add(Locale(it.code).getNativeDisplayLanguage())
                }
            }
        }
        return languages
    }

    /**
     * Starts the package's launcher component as a new task with makeRestartActivityTask, clearing
     * the current task so the app starts over with the new locale.
     */
    private fun restartStartup() {
        context?.let { context ->
            val restartIntent = requireContext().packageManager.getLaunchIntentForPackage(
                    requireContext().packageName
            )
            context.startActivity(Intent.makeRestartActivityTask(restartIntent?.component))
        }
    }

    /**
     * Writes both the stored setting and the DataUsageUtils copy; every path that accepts a mobile
     * network choice goes through here.
     */
    private fun updateMobileNetworkType(mobileNetworkType: MobileNetworkType) {
        settingsViewModel.mobileNetworkType = mobileNetworkType
        DataUsageUtils.mobileNetworkType = mobileNetworkType
    }

    private fun showDownloadsPauseWarning(mobileNetworkType: MobileNetworkType) {
        // The flag tells the dialog whether the new choice is ALWAYS_ASK.
        requireContext().showDownloadsPauseWarning(
                mobileNetworkType == MobileNetworkType.ALWAYS_ASK
        ) { action ->
            when (action) {
                // Saves the choice and pauses all downloads.
                DialogActionType.POSITIVE -> {
                    updateMobileNetworkType(mobileNetworkType)
                    DownloadUtils.pauseAll(requireContext())
                }
                // Saves the choice without touching running downloads.
                DialogActionType.NEUTRAL -> {
                    updateMobileNetworkType(mobileNetworkType)
                }
                // Nothing was saved, so the stored type is still the old one; re-selecting its
                // index reverts the visible checker.
                DialogActionType.NEGATIVE -> {
                    requireView().findViewById<CheckLineView>(R.id.mobile_network_checker).setSelectedItem(
                            settingsViewModel.mobileNetworkType.getMobileNetworkIndex()
                    )
                }
            }
        }
    }

    private fun gotoLogin(
            m3uLink: String? = null,
            credentials: Credentials? = null
    ) {
        NavigationUtils.gotoLogin(
                context = requireContext(),
                m3uLink = m3uLink,
                credentials = credentials
        )
        // Finishes the hosting activity after starting login, so it does not stay on the back
        // stack.
        activity?.finish()
    }

    private fun onUser(user: User) {
        // Works on a copy of the user's info list and appends an app version row; if the fragment
        // has no context, that row is skipped.
        infoAdapter.update(user.info.toMutableList().apply {
            context?.let {
                add(UserInfo(it.getString(R.string.settings_app_version), it.packageManager.getPackageInfo(it.packageName, 0).versionName))
            }
        })
        hideSkeleton()
    }

    /**
     * Opens at most one dialog per arming. Saved categories are persisted, and a MainActivity host
     * is flagged to refresh its live TV categories; other hosts are ignored by the safe cast.
     */
    private fun onCategories(categories: List<Category>) {
        if (isShowDialog) {
            isShowDialog = false
            requireContext().showSelectCategoriesDialog(
                    categories = categories
            ) { savedCategories ->
                settingsViewModel.saveCategories(savedCategories)
                (activity as? MainActivity)?.isUpdateLiveTvCategories = true
            }
        }
    }

    /**
     * A count of 2 passes true and shows the pause warning; a count of 0 passes false and saves
     * directly. The callback is cleared afterwards, so later updates do nothing until the next
     * request.
     */
    private fun onDownloadCount(count: Int) {
        onHasActiveDownloads?.invoke(count > 0)
        onHasActiveDownloads = null
    }

    /**
     * Started by initViews and stopped by hideSkeleton.
     */
    private fun showSkeleton() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).startShimmer()
    }

    /**
     * Fades the shimmer out and removes it, then reveals the info list with a fade-in.
     */
    private fun hideSkeleton() {
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_layout).apply {
            startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out))
            stopShimmer()
            visibility = View.GONE
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in))
        }
    }

    /**
     * A checked state shows ic_my_list and an unchecked state shows ic_empty.
     */
    private fun setButtonIconState(imageView: ImageView, isChecked: Boolean) {
        imageView.setImageResource(if (isChecked) R.drawable.ic_my_list else R.drawable.ic_empty)
    }

    /**
     * Any type other than VLC selects the EXO row at index 1. If the fragment has no context, no
     * items are set.
     */
    private fun CheckLineView.setupPlayerCheckLine(
            type: PlayerType = PlayerType.EXO,
            onSelect: (playerType: PlayerType) -> Unit
    ) {
        setupCheckLine(this)
        this@SettingsFragment.context?.let { safeContext ->
            val items: List<CheckItem> = listOf(
                    setupCheckView(safeContext, safeContext.getString(R.string.player_vlc)) {
                        onSelect(PlayerType.VLC)
                    },
                    setupCheckView(safeContext, safeContext.getString(R.string.player_exo)) {
                        onSelect(PlayerType.EXO)
                    }
            )
            setItemList(items, if (type == PlayerType.VLC) 0 else 1)
        }
    }

    /**
     * The item order must match getMobileNetworkIndex (0 Wi-Fi only, 1 ask, 2 allow), because the
     * same index is used for both the initial selection and the revert.
     */
    private fun CheckLineView.setupMobileNetworkCheckLine(
            selected: MobileNetworkType,
            onSelect: (mobileNetworkType: MobileNetworkType) -> Unit
    ) {
        setupCheckLine(this)
        this@SettingsFragment.context?.let { safeContext ->
            val items: List<CheckItem> = listOf(
                    setupCheckView(safeContext, safeContext.getString(R.string.settings_mobile_network_wifi)) {
                        onSelect(MobileNetworkType.WIFI_ONLY)
                    },
                    setupCheckView(safeContext, safeContext.getString(R.string.settings_mobile_network_ask)) {
                        onSelect(MobileNetworkType.ALWAYS_ASK)
                    },
                    setupCheckView(safeContext, safeContext.getString(R.string.settings_mobile_network_allow)) {
                        onSelect(MobileNetworkType.ALLOW_MOBILE_DATA)
                    }
            )
            setItemList(items, selected.getMobileNetworkIndex())
        }
    }

    /**
     * Any format other than TWELVE_HOUR selects the 24-hour row at index 1.
     */
    private fun CheckLineView.setupTimeFormatCheckLine(
            timeFormat: TimeFormat = SettingsRepository.DEFAULT_TIME_FORMAT,
            onSelect: (timeFormat: TimeFormat) -> Unit
    ) {
        setupCheckLine(this)

        this@SettingsFragment.context?.let { safeContext ->
            val items: List<CheckItem> = listOf(
                    setupCheckView(safeContext, safeContext.getString(R.string.settings_time_format_12)) {
                        onSelect(TimeFormat.TWELVE_HOUR)
                    },
                    setupCheckView(safeContext, safeContext.getString(R.string.settings_time_format_24)) {
                        onSelect(TimeFormat.TWENTY_FOUR_HOUR)
                    }
            )

            setItemList(items, if (timeFormat == TimeFormat.TWELVE_HOUR) 0 else 1)
        }
    }

    /**
     * Gives all three check lines the same item spacing and corner radius.
     */
    private fun setupCheckLine(checkLineView: CheckLineView) {
        checkLineView.apply {
            setItemSpace(10)
            setRadius(10f)
        }
    }

    /**
     * The border uses the branding color when one is set and falls back to colorAccent.
     */
    private fun setupCheckView(
            context: Context,
            checkItemText: String,
            onClick: (CheckItem) -> Unit,
    ): CheckItem {
        return CheckItem(
                checkItemText = checkItemText,
                checkItemTextSize = context.resources.getDimension(R.dimen.text_normal),
                checkItemTextColor = ContextCompat.getColor(context, R.color.white),
                checkItemBorderColor = BrandingUtils.color ?: ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                ),
                checkItemCircleColor = ContextCompat.getColor(context, R.color.gray_xlight),
                onCheckItemClick = onClick,
        )
    }

    /**
     * Maps each value to its row in the mobile network check line; the exhaustive when fails to
     * compile if a new enum value is added without a row.
     */
    private fun MobileNetworkType.getMobileNetworkIndex(): Int {
        return when (this) {
            MobileNetworkType.WIFI_ONLY -> 0
            MobileNetworkType.ALWAYS_ASK -> 1
            MobileNetworkType.ALLOW_MOBILE_DATA -> 2
        }
    }
}
