package io.norvaza.data.entity

import java.io.Serializable

/**
 * The latest published version, its parts as numbers ("1.8.2" is [1, 8, 2]), and one download per
 * application package.
 */
data class VersionData(
    val version: List<Int> = emptyList(),
    val packages: List<Package> = emptyList()
) : Serializable {

    data class Package(
        val appPackage: String = "",
        val downloadLink: String = ""
    ) : Serializable
}
