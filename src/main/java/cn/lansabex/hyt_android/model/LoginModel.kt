package cn.lansabex.hyt_android.model

/*
*   "token": "sdgdhgfdjgjkdljglkdjf",
"wx_id": ""
* */
data class LoginModel(
        val token:String ,
        val id:String ,
        val mobile:String ,
        val avatar:String ,
        val name:String,
        val wx_id: String,
        var wxUser: String
)
