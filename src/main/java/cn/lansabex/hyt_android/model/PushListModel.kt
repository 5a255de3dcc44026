package cn.lansabex.hyt_android.model

import java.io.Serializable

/*
*   "id": "1859a3fa-2ccb-4465-bb56-f15192886367",
"type_str": "未读",
"content": "<message text>",
"date": "4-5 12:31",
"works_id": "afe64e20-8606-4344-8b2c-443072138f14"
* */
data class PushListModel(
    val id: String,
    val content: String,
    var not_read_count: Int,
    val date: String,
    val type_str: String,
    val works_id: String
) : Serializable
