/*
 * Describes an update with version, package URL, force marker and notice, all kept as strings.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class UpdateModel (
    val app_version: String,
    val apk_url: String,
    val is_force: String,
    val notice: String
) : Serializable
