/*
 * Carries a single QNYToken string in a Serializable wrapper.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

data class QNYTokenModel(
        val QNYToken:String
) : Serializable
