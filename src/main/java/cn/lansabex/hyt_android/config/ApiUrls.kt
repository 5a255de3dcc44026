package cn.lansabex.hyt_android.config

/**
 * Central list of endpoint strings. Public vals forward to private compile-time constants, so
 * callers depend only on these names and the constants can change freely.
 */
class ApiUrls {
    companion object {
        @Deprecated("没有了")
        val pushDetails = PUSH_DETAILS_URL

        val messageList = MESSAGE_LIST_URL

        val readSysMessage = READ_SYS_MESSAGE_URL

        val sendRecordList = SEND_RECORD_LIST_URL

        val removeUser = REMOVE_USER_URL

        val removeWorks = REMOVE_WORKS_URL

        val identify = IDENTIFY_URL

        val sendMsgNotice = SEND_MSG_NOTICE_URL

        val sendRecordStatus = SEND_RECORD_STATUS_URL

        val notifyForm = NOTIFY_FORM_URL

        val resetPassword = RESET_PASSWORD_URL

        @Deprecated("与worksUpdate合并")
        val settingWorks = SETTING_WORKS_URL

        val shareWorks = SHARE_WORKS_URL

        val templateList = TEMPLATE_LIST_URL

        val msgTemplateList = MSG_TEMPLATE_LIST_URL

        val unbindWx = UNBIND_WX_URL

        val editUserProfile = EDIT_USER_PROFILE_URL

        val editUser = EDIT_USER_URL

        val checkVersion = CHECK_VERSION_URL

        val userInfo = USER_INFO_URL

        val statisticsCount = STATISTICS_COUNT_URL

        val importContactsGetWorks = IMPORT_CONTACTS_GET_WORKS_URL

        val importContactsGetWorksContacts = IMPORT_CONTACTS_GET_WORKS_CONTACTS_URL

        val statisticsFormData = STATISTICS_FORM_DATA_URL

        val realRemoveWorks = REAL_REMOVE_WORKS_URL

        val myWorks = MY_WORKS_URL

        val copyWorks = COPY_WORKS_URL

        val addContacts = ADD_CONTACTS_URL

        val worksDetails = WORKS_DETAILS_URL

        val addMsgTemplate = ADD_MSG_TEMPLATE_URL

        val restoreWorks = RESTORE_WORKS_URL

        val readAll = READ_ALL_URL

        val worksState = WORKS_STATE_URL
        /**
         * Exposes the raw base for callers that build their own paths. Those callers must not add
         * a leading slash.
         */
        val baseUrl = BASE_URL

        val editWorks = EDIT_WORKS_URL

        val wxBindMobile = WX_BIND_MOBILE_URL

        val wxAppLogin = WX_APP_LOGIN_URL

        val appBindWx = APP_BIND_WX_URL

        @Deprecated("去掉了")
        val codeLogin = CODE_LOGIN_URL

        val contactsList = CONTACTS_LIST_URL

        val messageRemove = MESSAGE_REMOVE_URL

        val delContacts = DEL_CONTACTS_URL

        val delMsgTemplate = DEL_MSG_TEMPLATE_URL

        val delSendRecord = DEL_SEND_RECORD_URL

        val removeForm = REMOVE_FORM_URL

        val editContacts = EDIT_CONTACTS_URL

        val formNotifyState = FORM_NOTIFY_STATE_URL

        val sendRecordWorksList = SEND_RECORD_WORKS_LIST_URL

        val localHomeUrl = LOCAL_HOME_URL

        val importByContacts = IMPORT_BY_CONTACTS_URL

        val importContactsByWorks = IMPORT_CONTACTS_BY_WORKS_URL

        @JvmField
        val PROTOCOL_OWNER_URL = BASE_URL + "protocolOwner"

        @JvmField
        val PRIVACY_POLICY_URL = BASE_URL + "privacyPolicy"

        @JvmField
        val STS_TOKEN_URL = BASE_URL + "getStsToken"

        val loginUrl = LOGIN_URL

        val logout = LOGOUT_URL

        val recycleBin = RECYCLE_BIN_URL

        val oneLogin = ONE_LOGIN_URL

        val myPics = MY_PICS_URL

        val workPreviewUrl = WORK_PREVIEW_URL

        private const val ENABLED = true


        /**
         * Every path below is appended with no leading slash, so this base must keep its trailing
         * slash. For example, "login" becomes ".../api/V1_0_0/login". Changing the host or version
         * here moves every endpoint except the preview and local URLs.
         */
        private const val BASE_URL =
                "https://app.example/api/public/index.php/api/V1_0_0/"

        /**
         * Repeats the host outside BASE_URL, so a host change must be made here too. It ends with
         * an empty workId parameter, so the id is appended as is. For example, 42 gives
         * "...h5-swiper.html?workId=42".
         */
        private const val WORK_PREVIEW_URL =
                "https://app.example/hyt/preview/src/views/h5-swiper.html?workId="

        /**
         * Android's asset scheme points at a page bundled in the APK, so it works without network
         * and is independent of BASE_URL. "#/home" is a fragment handled by the page, not a server
         * path.
         */
        private const val LOCAL_HOME_URL =
                "file:///android_asset/release/index.html#/home"

        private const val LOGIN_URL = BASE_URL + "login"

        private const val ONE_LOGIN_URL = BASE_URL + "oneLogin"

        private const val WX_APP_LOGIN_URL = BASE_URL + "wxAppLogin"

        private const val CODE_LOGIN_URL = BASE_URL + "users/codeLogin"

        private const val IDENTIFY_URL = BASE_URL + "getIdentify"

        private const val RESET_PASSWORD_URL = BASE_URL + "resetPassword"

        private const val LOGOUT_URL = BASE_URL + "user/logout"

        private const val REMOVE_USER_URL = BASE_URL + "user/remove"

        private const val UNBIND_WX_URL = BASE_URL + "user/unbindWx"

        private const val EDIT_USER_URL = BASE_URL + "user/edit"

        private const val APP_BIND_WX_URL = BASE_URL + "user/appBindWx"

        private const val CONTACTS_LIST_URL = BASE_URL + "contactsList"

        private const val ADD_CONTACTS_URL = BASE_URL + "addContacts"

        private const val IMPORT_CONTACTS_BY_WORKS_URL = BASE_URL + "importContactsByWorks"

        private const val IMPORT_BY_CONTACTS_URL = BASE_URL + "importByContacts"

        private const val ADD_MSG_TEMPLATE_URL = BASE_URL + "addMsgTemplate"

        private const val MSG_TEMPLATE_LIST_URL = BASE_URL + "msgTemplateList"

        private const val EDIT_CONTACTS_URL = BASE_URL + "editContacts"

        private const val DEL_CONTACTS_URL = BASE_URL + "delContacts"

        private const val SEND_RECORD_LIST_URL = BASE_URL + "sendRecordList"

        private const val SEND_MSG_NOTICE_URL = BASE_URL + "sendMsgNotice"

        private const val SEND_RECORD_STATUS_URL = BASE_URL + "sendRecordGetStatus"

        private const val DEL_SEND_RECORD_URL = BASE_URL + "delSendRecord"

        private const val DEL_MSG_TEMPLATE_URL = BASE_URL + "delMsgTemplate"

        private const val SEND_RECORD_WORKS_LIST_URL = BASE_URL + "sendRecordGetWorksList"

        private const val USER_INFO_URL = BASE_URL + "user/info"

        /**
         * Same path as EDIT_USER_URL, so editUser and editUserProfile hit one endpoint. Changing
         * either string splits them.
         */
        private const val EDIT_USER_PROFILE_URL = BASE_URL + "user/edit"

        private const val WX_BIND_MOBILE_URL = BASE_URL + "wxBindMobile"

        private const val MESSAGE_LIST_URL = BASE_URL + "messageList"

        private const val PUSH_DETAILS_URL = BASE_URL + "push/pushDetails"

        private const val READ_ALL_URL = BASE_URL + "readAll"

        private const val MESSAGE_REMOVE_URL = BASE_URL + "messageRemove"

        private const val READ_SYS_MESSAGE_URL = BASE_URL + "readSysMessage"

        private const val MY_WORKS_URL = BASE_URL + "myWorks"

        private const val WORKS_DETAILS_URL = BASE_URL + "worksDetails"

        private const val WORKS_STATE_URL = BASE_URL + "worksState"

        private const val TEMPLATE_LIST_URL = BASE_URL + "templateList"

        private const val RESTORE_WORKS_URL = BASE_URL + "restoreWorks"

        private const val REAL_REMOVE_WORKS_URL = BASE_URL + "realRemoveWorks"

        private const val REMOVE_WORKS_URL = BASE_URL + "removeWorks"

        private const val RECYCLE_BIN_URL = BASE_URL + "myWorksRecycleBin"

        private const val COPY_WORKS_URL = BASE_URL + "copyWorks"

        private const val EDIT_WORKS_URL = BASE_URL + "editWorks"

        private const val SETTING_WORKS_URL = BASE_URL + "settingWorks"

        private const val MY_PICS_URL = BASE_URL + "myPics"

        private const val STATISTICS_COUNT_URL = BASE_URL + "statistics/count"

        private const val STATISTICS_FORM_DATA_URL = BASE_URL + "statistics/formData"

        private const val REMOVE_FORM_URL = BASE_URL + "removeForm"

        private const val IMPORT_CONTACTS_GET_WORKS_URL = BASE_URL + "importContactsGetWorks"

        private const val IMPORT_CONTACTS_GET_WORKS_CONTACTS_URL = BASE_URL + "importContactsGetWorksContacts"

        private const val SHARE_WORKS_URL = BASE_URL + "shareWorks"

        private const val FORM_NOTIFY_STATE_URL = BASE_URL + "getFormNotifyState"

        private const val NOTIFY_FORM_URL = BASE_URL + "notifyForm"

        private const val CHECK_VERSION_URL = BASE_URL + "checkVersion"
    }
}
