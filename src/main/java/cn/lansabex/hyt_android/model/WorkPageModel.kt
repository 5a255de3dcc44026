/*
 * Pairs a URL with an integer type, and it can be built with or without the type.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

class WorkPageModel : Serializable {
    lateinit var url: String
    var type: Int

    constructor(url: String, type: Int) {
        this.url = url
        this.type = type
    }

    constructor(url: String) {
        this.url = url
        // With only a URL given, type becomes 1, so WorkPageModel(u).type is 1.
        type = 1
    }
}
