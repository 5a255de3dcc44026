package cn.lansabex.hyt_android.model

import java.io.Serializable

/*
*  {
"id": "5823d10b-dce9-41be-8eb3-01eada1da979",
"pic": "<image url>"
},
* */
data class PhotoGalleryModel(
    val id: String,
    val pic: String
) :Serializable
