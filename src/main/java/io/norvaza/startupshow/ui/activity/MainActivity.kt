/*
 * Hosts the main screen: a fragment container, a bottom navigation bar and a shared progress bar,
 * with the shown fragment chosen by a serializable FragmentBuilder carried in the launching
 * intent. onCreate either restores the selected bottom bar button from saved state or runs the
 * intent's builder, then wires the download, update and settings view models. The update path runs
 * from onVersionData through the update dialog and tryDownload, with an optional storage
 * permission round trip through onRequestPermissionsResult, to updateApp, whose downloaded file is
 * staged for deletion at the next creation. Receivers and the update dialog live only between
 * onStart and onStop, and the bottom bar selection follows the fragment stack through
 * manageBottomBar.
 */
package io.norvaza.startupshow.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import io.norvaza.core.datasource.mapper.mapVersion
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.statelivedata.handleOnce
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.core.utils.DeviceUtils
import io.norvaza.core.utils.FileUtils
import io.norvaza.core.utils.PermissionsUtil
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.ToastUtils
import io.norvaza.core.utils.UpdateManager
import io.norvaza.core.utils.UpdateUtils
import io.norvaza.core.utils.ifTrue
import io.norvaza.core.utils.isTrue
import io.norvaza.core.utils.orZero
import io.norvaza.core.viewmodel.DownloadViewModel
import io.norvaza.core.viewmodel.SettingsViewModel
import io.norvaza.core.viewmodel.UpdateViewModel
import io.norvaza.data.entity.User
import io.norvaza.data.entity.VersionData
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.DownloadBroadcastReceiver
import io.norvaza.startupshow.background.NetworkBroadcastReceiver
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.ui.fragment.SettingsFragment
import io.norvaza.startupshow.ui.fragment.base.ScrollableFragment
import io.norvaza.startupshow.ui.fragment.details.AbsDetailsFragment
import io.norvaza.startupshow.ui.fragment.download.DownloadFragment
import io.norvaza.startupshow.ui.fragment.home.HomeFragment
import io.norvaza.startupshow.ui.fragment.search.SearchFragment
import io.norvaza.startupshow.ui.widget.BottomBarLayout
import io.norvaza.startupshow.utils.objects.Alert
import io.norvaza.startupshow.utils.objects.DataUsageUtils
import io.norvaza.startupshow.utils.objects.FragmentTransactionUtils
import io.norvaza.startupshow.utils.objects.FragmentTransactionUtils.AnimationType
import io.norvaza.startupshow.utils.objects.FragmentTransactionUtils.TransactionType
import io.norvaza.startupshow.utils.objects.NavigationUtils
import io.norvaza.startupshow.utils.objects.UpdateDialog
import io.norvaza.startupshow.utils.objects.showHomeExitDialog
import io.norvaza.startupshow.utils.objects.showTvWarningDialog
import java.io.Serializable

class MainActivity : AbsActivity(R.layout.activity_main, false) {

    /**
     * Cached state of the search screen.
     */
    var searchFragmentState: SearchFragmentState? = null

    /**
     * Saved and restored with the instance state under KEY_REFRESH_SCREEN; this class only carries
     * the value across recreation and never reads it for its own logic.
     */
    var isRefresh: Boolean = false

    /**
     * Flag telling that details need to be fetched.
     */
    var shouldFetchDetails: Boolean = false

    /**
     * Flag telling that live tv categories need to be updated.
     */
    var isUpdateLiveTvCategories = false

    /**
     * Download link for a new app version, kept while waiting for the user to grant
     * the permission to write to the external storage.
     */
    private var downloadLink: String? = null

    /**
     * Points at the UpdateDialog object only while the activity is started, so every ?. call on it
     * between onStop and the next onStart is skipped.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Lazy so the receiver is built on the first register call in onStart; each broadcast it
     * reports re-queries the downloading count, which reaches the bottom bar badge through
     * downloadCountLiveData and onDownloadData.
     */
    private val downloadBroadcastReceiver: DownloadBroadcastReceiver by lazy {
        DownloadBroadcastReceiver {
            downloadViewModel.getDownloadingCount()
        }
    }

    private val networkBroadcastReceiver: NetworkBroadcastReceiver by lazy { NetworkBroadcastReceiver() }

    private val downloadViewModel: DownloadViewModel by viewModels { appViewModelFactory }

    private val updateViewModel: UpdateViewModel by viewModels { appViewModelFactory }

    private val settingsViewModel: SettingsViewModel by viewModels { appViewModelFactory }

    /**
     * True only on a fresh creation; any restored instance sets it false, so onVersionData stays
     * silent after a rotation instead of offering the update a second time.
     */
    private var isShowUpdateDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A true DOWNLOADS_KEY extra opens the downloads screen before the rest of setup runs; a
        // missing extra defaults to false.
        if (intent.getBooleanExtra(DOWNLOADS_KEY, false))
            NavigationUtils.gotoDownload(context = this)

        // getBoolean returns false for an absent key, so the ?.let only guards against a null
        // bundle, not a missing value.
        savedInstanceState?.getBoolean(KEY_UPDATE_LIVE_TV)?.let { isUpdateLiveTvCategories = it }
        savedInstanceState?.getBoolean(KEY_REFRESH_SCREEN)?.let { isRefresh = it }
        savedInstanceState?.let { isShowUpdateDialog = false }

        updateDialog = UpdateDialog

        // A null result here covers both a fresh start and a save made while the bottom bar had no
        // enabled button; either way the intent path below runs.
        val enabledButton = savedInstanceState?.getSerializable(KEY_ENABLED_BUTTON) as? BottomBarLayout.Button
        val bottomBar = enabledButton?.let { findViewById<BottomBarLayout>(R.id.bottom_bar) }

        // Restoring the button alone is enough after recreation, because the fragment manager
        // brings back its own fragments; running handleIntent again would stack a second
        // transaction on top of them.
        if (enabledButton == null || bottomBar == null) {
            intent?.let(::handleIntent)

            val homeFragment = supportFragmentManager.findFragmentById(R.id.home_fragment)
            // Syncs the bar with the statically placed home fragment, so a fresh launch without a
            // builder highlights HOME.
            manageBottomBar(homeFragment)
        } else {
            bottomBar.enableButton(enabledButton)
        }

        initViewModel()
        initView()
        // Any package name other than STARTUP_ID fetches the latest version through the view
        // model, which later reaches onVersionData; the matching package hands the update to
        // UpdateUtils.updateWithPlayStore instead.
        if (packageName != STARTUP_ID)
            updateViewModel.updateVersion()
        else
            UpdateUtils.updateWithPlayStore(this)

        // Passes manageBottomBar so the highlighted button can be kept in step as fragments are
        // pushed and popped.
        FragmentTransactionUtils.manageStackChanges(supportFragmentManager, ::manageBottomBar)
    }


    private fun initViewModel() {
        // Each new count replaces the badge, so repeated refresh calls just overwrite the shown
        // number.
        downloadViewModel.downloadCountLiveData.observe(this) { count -> onDownloadData(count) }
        updateViewModel.versionLiveData.handle(this, ::onVersionData)
        // Removes the files updateApp staged during an earlier run, then empties the queue so the
        // same paths are not deleted again.
        FileUtils.deleteFile(*updateViewModel.filesToDelete.toTypedArray())
        updateViewModel.clearDeletionQueue()

        // handleOnce limits the subscription warning to one delivery of the user, even if
        // updateUser below publishes again.
        handleOnce(settingsViewModel.userLiveData, this, ::onRenewSubscriptionCheck)
        settingsViewModel.updateUser(checkVersion = true)

        // Cache these settings for use across the application.
        DataUsageUtils::mobileNetworkType.set(settingsViewModel.mobileNetworkType)
        TimeUtils::timeFormat.set(settingsViewModel.timeFormat)
    }

    private fun initView() {
        findViewById<BottomBarLayout>(R.id.bottom_bar).apply {
            // enableButton runs before the branch for every button, so even a button that falls
            // into the else case is still highlighted.
            onClick = setOnClick@{
                enableButton(it)
                when (it) {
                    BottomBarLayout.Button.HOME -> {
                        // With an empty back stack home is already showing, so a tap scrolls it up
                        // rather than navigating again.
                        if (supportFragmentManager.backStackEntryCount == 0) scrollToTop()
                        else
                            NavigationUtils.gotoHome(context = context)
                    }
                    BottomBarLayout.Button.SEARCH -> {
                        val currentFragment = supportFragmentManager.fragments.last()
                        val previousFragment =
                            supportFragmentManager.fragments.getOrNull(supportFragmentManager.fragments.lastIndexOf(currentFragment) - 1)
                        // When details were opened from search, the tap pops back to that search
                        // instead of opening a fresh one; if search itself is on top, its last
                        // child is scrolled up.
                        if (currentFragment is AbsDetailsFragment<*> && previousFragment is SearchFragment)
                            onBackPressed()
                        else if (currentFragment is SearchFragment) {
                            val lastFragmentInSearch = currentFragment.childFragmentManager.fragments.last()
                            (lastFragmentInSearch as? ScrollableFragment)?.scrollToTop()
                        } else NavigationUtils.gotoSearch(context = context)
                    }
                    BottomBarLayout.Button.DOWNLOAD -> NavigationUtils.gotoDownload(context = context)
                    BottomBarLayout.Button.MORE -> NavigationUtils.gotoSettings(context = context)
                    else -> return@setOnClick
                }
            }
        }

        // A null brand colour leaves the progress bar's default tint; SRC_IN repaints the
        // drawable's visible pixels with the colour.
        BrandingUtils.color?.let {
            findViewById<ProgressBar>(R.id.progress_bar).indeterminateDrawable?.setColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Scroll the first child fragment to the top in the home fragment on click of home button.
     */
    internal fun scrollToTop() {
        // Only the home fragment's first child is scrolled, and only when it implements
        // ScrollableFragment.
        val childFragment: Fragment? =
            (supportFragmentManager.findFragmentById(R.id.home_fragment) as? HomeFragment)?.childFragmentManager?.fragments?.get(0)
        if (childFragment is ScrollableFragment) childFragment.scrollToTop()
    }

    private fun onDownloadData(count: Int) {
        findViewById<BottomBarLayout>(R.id.bottom_bar).downloadingNotify(count)
    }

    private fun onRenewSubscriptionCheck(user: User) {
        // A missing expiration becomes 0, which yields a large negative difference and falls
        // outside the warning range below.
        val expirationTime = user.expirationTimestamp.orZero()
        val currentTime = TimeUtils.currentTime
        val hoursLeft = TimeUtils.millsToHour(expirationTime - currentTime)
        // Only a result of 1 to 48 shows the warning; if millsToHour gives 30 for a user due to
        // expire later that day the dialog appears, while 0, negative (already expired) or 49
        // returns quietly.
        if (hoursLeft !in 1..48) return // show warning from last 2 days
        // The dialog needs a renewal site to link to and is skipped while isRestore is true.
        if (!user.retailWebsite.isNullOrBlank() && !isRestore) {
            Alert(this)
                .setTitle(getString(R.string.renew_subscription_title))
                .setMessage(getString(R.string.renew_subscription_message, hoursLeft.toString(), user.retailWebsite))
                .setNegativeButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(getString(R.string.renew_button)) { _, _ ->
                    val updateWebsiteIntent = Intent(Intent.ACTION_VIEW, user.retailWebsite?.toUri())
                    // The positive button opens the user's retail site with ACTION_VIEW; the
                    // negative one only closes the dialog, and setCancelable(false) forces a
                    // choice between the two.
                    startActivity(updateWebsiteIntent)
                }
                .setCancelable(false)
                .show()
        }
    }

    private fun onVersionData(latestVersion: VersionData) {
        if (!isShowUpdateDialog) return

        // The running version is read from the installed package.
        val shouldUpdate = UpdateUtils.shouldUpdate(latestVersion.version, packageManager.getPackageInfo(packageName, 0).versionName.mapVersion())
        if (shouldUpdate) updateDialog?.showUpdateDialog(this) {
            // Picks the download entry whose appPackage equals this app's package; with no match
            // the let yields null, and isTrue turns that into the Boolean the dialog callback
            // returns.
            latestVersion.packages.find { it.appPackage == packageName }?.let { tryDownload(it.downloadLink) }.isTrue()
        }
    }

    /**
     * Starts a download of the APK, first making sure that all the permissions are expected.
     * @return True if the download was started without issues, or if a permission was missing and
     * requested. In all other cases - false.
     */
    private fun tryDownload(url: String): Boolean {
        val permission = PermissionsUtil.Permission.WRITE_EXTERNAL_STORAGE
        return if (!PermissionsUtil.canInstallApk(this)) {
            // When the app may not install APKs, the user is sent to the unknown-sources screen
            // and nothing is downloaded; the update has to be accepted again afterwards.
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:tv.startupshop.android"))
            startActivity(intent)
            false
        } else if (!PermissionsUtil.hasPermission(this, permission)) {
            // The link is parked so onRequestPermissionsResult can start the download once the
            // grant arrives.
            downloadLink = url
            PermissionsUtil.requestPermission(this, permission)
            true
        } else {
            updateApp(url)
            true
        }
    }

    private fun updateApp(url: String) {
        UpdateManager(this).apply {
            // A new UpdateManager is built per call; its status drives the progress dialog through
            // onUpdateStatus while the activity is alive.
            statusLiveData.observe(this@MainActivity, Observer(::onUpdateStatus))
            pathLiveData.observe(this@MainActivity, Observer {
                // The downloaded path is queued for deletion, which initViewModel carries out on a
                // later creation.
                updateViewModel.stageForDelete(it)
            })

            // The notification title is the update download string filled with the app name.
            update(url, getString(R.string.update_app_download_title, getString(R.string.app_name)))
        }
    }

    private fun onUpdateStatus(status: UpdateManager.UpdateStatus?) {
        when (status) {
            // Started shows the progress dialog, completed or failed closes it, and any other or
            // null status is ignored.
            UpdateManager.UpdateStatus.DOWNLOAD_STARTED -> updateDialog?.showUpdateProgressDialog(this)
            UpdateManager.UpdateStatus.DOWNLOAD_COMPLETED -> updateDialog?.destroyDialog()
            UpdateManager.UpdateStatus.DOWNLOAD_FAILED -> {
                updateDialog?.destroyDialog()
                ToastUtils.showQuickToast(this, R.string.toast_download_failed)
            }
            else -> return
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionsUtil.Permission.WRITE_EXTERNAL_STORAGE.requestCode -> {
                // An empty result array, as when the request is interrupted, falls to the denied
                // toast just like an explicit refusal.
                grantResults.firstOrNull()?.let { permission ->
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        downloadLink?.let(::updateApp)
                        // Cleared only after a grant; on refusal the parked link stays until the
                        // next tryDownload overwrites it.
                        downloadLink = null
                    } else
                        ToastUtils.showQuickToast(this, R.string.toast_download_denied)
                } ?: ToastUtils.showQuickToast(this, R.string.toast_download_denied)
            }
            PermissionsUtil.Permission.RECORD_AUDIO.requestCode -> {
                grantResults.firstOrNull()?.let { permission ->
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        // Re-clicks the voice button so the action that asked for the microphone
                        // proceeds; if that view is absent the ?. makes this a no-op.
                        findViewById<ImageView>(R.id.voice_button)?.callOnClick()
                    } else
                        ToastUtils.showQuickToast(this, R.string.toast_cannot_record)
                } ?: ToastUtils.showQuickToast(this, R.string.toast_cannot_record)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the downloading count on every resume, so downloads finished while the screen
        // was hidden still update the badge.
        refresh()
        // Runs on every resume, so on a TV device the warning dialog appears each time the
        // activity comes back to the front.
        checkIfTv()
    }

    override fun onStart() {
        super.onStart()
        // Receivers are registered here and unregistered in onStop, keeping the two calls paired
        // across each start/stop cycle.
        downloadBroadcastReceiver.register(this)
        networkBroadcastReceiver.register(this)
        updateDialog = UpdateDialog
    }

    override fun onStop() {
        super.onStop()
        // updateDialog is assigned again in onStart, so dialog calls made while stopped do
        // nothing.
        updateDialog?.destroyDialog()
        updateDialog = null
        downloadBroadcastReceiver.unregister(this)
        networkBroadcastReceiver.unregister(this)
    }

    override fun onBackPressed() {
        // At the root the user confirms through the exit dialog, which calls finish; otherwise the
        // top back stack entry is popped.
        if (supportFragmentManager.backStackEntryCount >= 1) super.onBackPressed()
        else showHomeExitDialog { finish() }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // With FLAG_ACTIVITY_SINGLE_TOP an already-running instance receives the builder here
        // instead of in onCreate.
        intent?.let(::handleIntent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_UPDATE_LIVE_TV, isUpdateLiveTvCategories)
        outState.putBoolean(KEY_REFRESH_SCREEN, isRefresh)
        // A null bottom bar or enabled button stores null, which onCreate treats as a fresh start.
        outState.putSerializable(KEY_ENABLED_BUTTON, findViewById<BottomBarLayout>(R.id.bottom_bar)?.enabledButton)
        super.onSaveInstanceState(outState)
    }

    fun handleNonBlockingProgressBar(isLoading: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun handleIntent(intent: Intent) {
        // Intents without a builder extra are ignored; otherwise the builder's own transaction and
        // animation settings apply.
        getFragmentBuilder(intent)?.apply {
            setupFragment(build(), transactionType, getAnimationType())
        }
    }

    private fun setupFragment(fragment: Fragment, transactionType: TransactionType, animationType: AnimationType) {
        FragmentTransactionUtils.manageTransaction(
            supportFragmentManager,
            R.id.fragment_container,
            fragment,
            transactionType,
            animationType,
        )
    }

    /**
     * Selects the bottom bar button matching the given fragment.
     */
    private fun manageBottomBar(fragment: Fragment?) {
        val bottomBar = findViewById<BottomBarLayout>(R.id.bottom_bar)
        // Fragments of any other type leave the current highlight unchanged.
        if (fragment is HomeFragment) bottomBar.enableButton(BottomBarLayout.Button.HOME)
        else if (fragment is SearchFragment) bottomBar.enableButton(BottomBarLayout.Button.SEARCH)
        else if (fragment is DownloadFragment) bottomBar.enableButton(BottomBarLayout.Button.DOWNLOAD)
        else if (fragment is SettingsFragment) bottomBar.enableButton(BottomBarLayout.Button.MORE)
    }

    private fun refresh() {
        downloadViewModel.getDownloadingCount()
    }

    private fun checkIfTv() {
        DeviceUtils.isTV(this).ifTrue { showTvWarningDialog() }
    }

    /**
     * Serializable so an implementation can travel as an intent extra and be rebuilt in
     * handleIntent; implementations get REPLACE with no animation unless they override.
     */
    interface FragmentBuilder : Serializable {
        fun build(): Fragment

        val transactionType: TransactionType get() = TransactionType.REPLACE
        fun getAnimationType(): AnimationType = AnimationType.NONE
    }

    /**
     * Holds the state of the search fragment.
     */
    data class SearchFragmentState(
        val query: Editable,
        val type: SearchFragment.Type,
        val itemIds: MutableList<String>,
    )

    companion object {
        private const val DOWNLOADS_KEY = "DOWNLOADS_KEY"
        private const val KEY_ENABLED_BUTTON = "KEY_ENABLED_BUTTON"
        private const val KEY_FRAGMENT_BUILDER = "KEY_FRAGMENT_BUILDER"
        private const val KEY_UPDATE_LIVE_TV = "KEY_UPDATE_LIVE_TV"
        private const val KEY_REFRESH_SCREEN = "KEY_REFRESH_SCREEN"

        private const val STARTUP_ID = "tv.startupshop.android"

        /**
         * SINGLE_TOP lets a running instance receive the intent through onNewIntent; the builder
         * goes in under KEY_FRAGMENT_BUILDER for getFragmentBuilder to read back.
         */
        fun createIntent(context: Context, fragmentBuilder: FragmentBuilder): Intent {
            return Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra(KEY_FRAGMENT_BUILDER, fragmentBuilder)
            }
        }

        private fun getFragmentBuilder(intent: Intent): FragmentBuilder? {
            // A missing extra gives null; the unchecked as cast expects any value under this key
            // to be a FragmentBuilder.
            return intent.getSerializableExtra(KEY_FRAGMENT_BUILDER) as FragmentBuilder?
        }
    }
}
