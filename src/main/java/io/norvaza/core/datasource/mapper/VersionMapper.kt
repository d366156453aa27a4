package io.norvaza.core.datasource.mapper

import com.google.gson.JsonParser
import io.norvaza.core.di.module.WebServiceModule
import io.norvaza.data.entity.VersionData

/**
 * The version file: {"version": "1.9.0", "packages": [{"appPackage": ..., "downloadLink": ...}]}.
 */
object VersionMapper : Mapper<String, VersionData> {
    override fun map(response: String): VersionData {
        val json = JsonParser.parseString(response).asJsonObject
        return VersionData(
            json["version"].asString.mapVersion(),
            json["packages"].asJsonArray.map { WebServiceModule.gson.fromJson(it, VersionData.Package::class.java) }
        )
    }
}

/** "1.8.2" as [1, 8, 2]; a part that is not a number counts as 0. */
fun String.mapVersion(): List<Int> = trim().split('.').map { it.toIntOrNull() ?: 0 }
