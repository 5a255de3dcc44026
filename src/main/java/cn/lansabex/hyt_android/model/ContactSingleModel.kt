package cn.lansabex.hyt_android.model

import java.io.Serializable

data class ContactSingleModel(
    val name: String,
    val type: Int
) : Serializable{
    /**
     * It is declared in the body, so it is left out of equals, hashCode and copy.
     */
    var isCheck = false
}
