/*
 * Holds the latest version request and the update file paths staged for deletion. updateVersion
 * goes through a RequestLiveData, so a new call replaces a request still running, and its steps
 * reach versionLiveData on the main thread. The deletion queue is kept by UpdateRepository and
 * read from it each time.
 */
package io.norvaza.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.UpdateRepository
import io.norvaza.core.datasource.repository.UpdateRepository.DeletionQueue
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.VersionData
import javax.inject.Inject

/** The latest published version, and the downloaded update files to delete on the next start. */
class UpdateViewModel @Inject constructor(
    private val updateRepository: UpdateRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    private val version = requestLiveData<VersionData>()

    val versionLiveData: LiveData<StatefulData<VersionData>> get() = version

    val filesToDelete: List<String> get() = updateRepository.deletionQueue.files

    fun updateVersion() = version.load(updateRepository.getVersion())

    fun clearDeletionQueue() {
        updateRepository.deletionQueue = DeletionQueue.EMPTY
    }

    fun stageForDelete(path: String) {
        // Builds a new queue from the stored files plus path and assigns it, so the change goes
        // through the repository's setter; a path already staged is added a second time.
        updateRepository.deletionQueue = DeletionQueue(updateRepository.deletionQueue.files + path)
    }
}
