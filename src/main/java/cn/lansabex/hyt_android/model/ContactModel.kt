/*
 * Holds a contact that can be made with a name, with a name, phone and id, or with a url and check
 * state. Whichever lateinit field a constructor leaves unset, contacts_id or url, throws if it is
 * read.
 */
package cn.lansabex.hyt_android.model

import java.io.Serializable

open class ContactModel(var name:String) : Serializable {
    var source:Int = 0
    var mobile: String = ""
    var is_mobile:Int = 1
    lateinit var contacts_id:String
    lateinit var url:String
    var isCheck = false

    constructor(name: String,phone:String,contacts_id:String):this(name){
        this.mobile = phone
        this.contacts_id = contacts_id
    }

    constructor(url:String,isCheck:Boolean):this(""){
        this.url = url
        this.isCheck = isCheck
    }
}
