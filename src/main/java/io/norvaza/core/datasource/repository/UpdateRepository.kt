/*
 * Checks for app updates and keeps update bookkeeping across restarts. getVersion builds a fresh
 * ServerLoader on each call, fetching through PlainApi at a fixed request address and mapping the
 * reply with VersionMapper. deletionQueue and updateFilePath read and write the shared preference
 * store from AbsRepository. Each of them falls back to an empty value when nothing is stored.
 */
package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.loaders.smart.ServerLoader
import io.norvaza.core.datasource.mapper.VersionMapper
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.PlainApi
import io.norvaza.core.datasource.ws.helper.PlainApiHelper
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.VersionData
import io.reactivex.Observable
import java.io.Serializable
import javax.inject.Inject

class UpdateRepository
@Inject
constructor(private val plainApi: PlainApi,
            sharedPreferenceUtil: SharedPreferenceUtil):
    AbsRepository(sharedPreferenceUtil){

    // Serializable, so the whole list can be saved as one preference object. EMPTY is the shared
    // fallback returned whenever no queue is stored.
    data class DeletionQueue(
        val files: List<String>): Serializable{
        companion object{
            val EMPTY = DeletionQueue(emptyList())
        }
    }

    companion object{
        private const val REQUEST_LINK = "https://updates.example/repo/apk.json"
        private const val FILE_TO_DELETE_ID = "FILE_TO_DELETE_ID"
        private const val FILE_TO_UPDATE_ID = "FILE_TO_UPDATE_ID"
    }

    // Returns a new Observable per call; nothing is cached between calls.
    fun getVersion(): Observable<StatefulData<VersionData>> = ServerLoader(
        VersionMapper,
        PlainApiHelper(plainApi, REQUEST_LINK)
    ).load()

    var deletionQueue: DeletionQueue
        get() = getSharedPreferenceUtil().loadObject(FILE_TO_DELETE_ID,
            DeletionQueue::class.java)
            ?: DeletionQueue.EMPTY
        set(value) = getSharedPreferenceUtil().insertObject(FILE_TO_DELETE_ID, value, true)

    // The type is inferred as String from the getter. An unset key and a stored empty string read
    // the same.
    var updateFilePath
            get() = getSharedPreferenceUtil().loadObject(FILE_TO_UPDATE_ID,
                String::class.java) ?: ""
        set(value) = getSharedPreferenceUtil().insertObject(FILE_TO_UPDATE_ID, value, true)
}
