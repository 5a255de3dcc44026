/*
 * Holds an id and name pair for a company drop-down list.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class CompanyDownListModel(val id: String, val name: String): Serializable
