/*
 * Pairs an optional ContentBean with an itemType, which a multi-type list adapter uses to choose
 * each row's layout.
 */
package cn.lansabex.hyt_android.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class MultipleTemplateItem(override var itemType: Int) : MultiItemEntity {
    var contentBean: ContentBean? = null
    constructor(itemType: Int, contentBean: ContentBean?) : this(itemType) {
        this.contentBean = contentBean
    }
}
