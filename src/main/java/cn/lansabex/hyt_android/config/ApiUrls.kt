/*
 * Builds every server endpoint string by appending a path segment to one base URL, which comes
 * from the JVM property hyt.api.base or a default. The private getters recompute their string from
 * the base on each access. Each public val and @JvmField copies its getter's result once, when the
 * companion object initializes. So the property must be set before anything first touches ApiUrls,
 * or callers keep the old host. The local home URL alone ignores the base and points into the
 * app's bundled assets.
 */
package cn.lansabex.hyt_android.config

/**
 * Central list of endpoint strings. Public vals forward to private properties, so
 * callers depend only on these names and the constants can change freely.
 */
class ApiUrls {
    companion object {
        /**
         * A deprecated member still resolves to a real path. The annotation only makes the
         * compiler warn callers that use it.
         */
        @Deprecated("没有了")
        val pushDetails = PUSH_DETAILS_URL

        val messageList = MESSAGE_LIST_URL

        val readSysMessage = READ_SYS_MESSAGE_URL

        val sendRecordList = SEND_RECORD_LIST_URL

        val removeUser = REMOVE_USER_URL

        val removeWorks = REMOVE_WORKS_URL

        /**
         * identify resolves to "getIdentify". Several names differ from their paths this way:
         * sendRecordStatus goes to "sendRecordGetStatus", recycleBin to "myWorksRecycleBin" and
         * formNotifyState to "getFormNotifyState". Search the private getters, not the public
         * names, to find a path.
         */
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

        /**
         * editUserProfile and editUser both end in "user/edit", so both names send requests to the
         * same path.
         */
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
         * Exposes the base itself. Like every other public val, it is captured once at companion
         * initialization, so it does not follow later changes to the property.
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

        /**
         * Unlike the other endpoints, this is a file URL into the app's bundled assets, with
         * "#/home" as the page's hash route. It stays the same whatever base is configured.
         */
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

        /**
         * Callers append a work id to this string, so 42 gives "...?workId=42". If the base
         * contains no "/api/", substringBefore returns the whole base, and the preview path is
         * then appended to the full base instead of to the host.
         */
        val workPreviewUrl = WORK_PREVIEW_URL


        /**
         * Every path below is appended with no leading slash, so this base must keep its trailing
         * slash. For example, "login" becomes ".../api/V1_0_0/login". Changing the host or version
         * here moves every endpoint except the local URL; the preview URL follows its host. The JVM
         * property hyt.api.base replaces it.
         */
        private val BASE_URL get() =
                System.getProperty("hyt.api.base", "https://app.example/api/public/index.php/api/V1_0_0/")

        /**
         * Takes the host from BASE_URL (what precedes "/api/"), outside BASE_URL's path. It ends with
         * an empty workId parameter, so the id is appended as is. For example, 42 gives
         * "...h5-swiper.html?workId=42".
         */
        private val WORK_PREVIEW_URL get() =
                BASE_URL.substringBefore("/api/") + "/hyt/preview/src/views/h5-swiper.html?workId="

        private val LOCAL_HOME_URL get() =
                "file:///android_asset/release/index.html#/home"

        /**
         * The login-related paths sit directly on the base, while account actions sit under
         * "user/". For example, logout becomes ".../V1_0_0/user/logout".
         */
        private val LOGIN_URL get() = BASE_URL + "login"

        private val ONE_LOGIN_URL get() = BASE_URL + "oneLogin"

        private val WX_APP_LOGIN_URL get() = BASE_URL + "wxAppLogin"

        /**
         * This path nests under "users/" (plural), unlike the "user/" group below.
         */
        private val CODE_LOGIN_URL get() = BASE_URL + "users/codeLogin"

        private val IDENTIFY_URL get() = BASE_URL + "getIdentify"

        private val RESET_PASSWORD_URL get() = BASE_URL + "resetPassword"

        private val LOGOUT_URL get() = BASE_URL + "user/logout"

        private val REMOVE_USER_URL get() = BASE_URL + "user/remove"

        private val UNBIND_WX_URL get() = BASE_URL + "user/unbindWx"

        private val EDIT_USER_URL get() = BASE_URL + "user/edit"

        private val APP_BIND_WX_URL get() = BASE_URL + "user/appBindWx"

        private val CONTACTS_LIST_URL get() = BASE_URL + "contactsList"

        private val ADD_CONTACTS_URL get() = BASE_URL + "addContacts"

        private val IMPORT_CONTACTS_BY_WORKS_URL get() = BASE_URL + "importContactsByWorks"

        private val IMPORT_BY_CONTACTS_URL get() = BASE_URL + "importByContacts"

        private val ADD_MSG_TEMPLATE_URL get() = BASE_URL + "addMsgTemplate"

        private val MSG_TEMPLATE_LIST_URL get() = BASE_URL + "msgTemplateList"

        private val EDIT_CONTACTS_URL get() = BASE_URL + "editContacts"

        private val DEL_CONTACTS_URL get() = BASE_URL + "delContacts"

        private val SEND_RECORD_LIST_URL get() = BASE_URL + "sendRecordList"

        private val SEND_MSG_NOTICE_URL get() = BASE_URL + "sendMsgNotice"

        /**
         * Both send-record status and works list use the "sendRecordGet" prefix on the server
         * side, though their public names drop "Get".
         */
        private val SEND_RECORD_STATUS_URL get() = BASE_URL + "sendRecordGetStatus"

        private val DEL_SEND_RECORD_URL get() = BASE_URL + "delSendRecord"

        private val DEL_MSG_TEMPLATE_URL get() = BASE_URL + "delMsgTemplate"

        private val SEND_RECORD_WORKS_LIST_URL get() = BASE_URL + "sendRecordGetWorksList"

        private val USER_INFO_URL get() = BASE_URL + "user/info"

        private val EDIT_USER_PROFILE_URL get() = BASE_URL + "user/edit"

        private val WX_BIND_MOBILE_URL get() = BASE_URL + "wxBindMobile"

        private val MESSAGE_LIST_URL get() = BASE_URL + "messageList"

        /**
         * Only the deprecated pushDetails reads this path. It is the one endpoint under "push/".
         */
        private val PUSH_DETAILS_URL get() = BASE_URL + "push/pushDetails"

        private val READ_ALL_URL get() = BASE_URL + "readAll"

        private val MESSAGE_REMOVE_URL get() = BASE_URL + "messageRemove"

        private val READ_SYS_MESSAGE_URL get() = BASE_URL + "readSysMessage"

        private val MY_WORKS_URL get() = BASE_URL + "myWorks"

        private val WORKS_DETAILS_URL get() = BASE_URL + "worksDetails"

        private val WORKS_STATE_URL get() = BASE_URL + "worksState"

        private val TEMPLATE_LIST_URL get() = BASE_URL + "templateList"

        private val RESTORE_WORKS_URL get() = BASE_URL + "restoreWorks"

        private val REAL_REMOVE_WORKS_URL get() = BASE_URL + "realRemoveWorks"

        private val REMOVE_WORKS_URL get() = BASE_URL + "removeWorks"

        /**
         * The recycle bin list is a separate path from myWorks. restoreWorks and realRemoveWorks
         * act on items listed here, while removeWorks acts on live works.
         */
        private val RECYCLE_BIN_URL get() = BASE_URL + "myWorksRecycleBin"

        private val COPY_WORKS_URL get() = BASE_URL + "copyWorks"

        private val EDIT_WORKS_URL get() = BASE_URL + "editWorks"

        /**
         * Only the deprecated settingWorks reads this path.
         */
        private val SETTING_WORKS_URL get() = BASE_URL + "settingWorks"

        private val MY_PICS_URL get() = BASE_URL + "myPics"

        /**
         * The statistics paths nest under "statistics/", so this one resolves to
         * ".../V1_0_0/statistics/count", with formData built the same way.
         */
        private val STATISTICS_COUNT_URL get() = BASE_URL + "statistics/count"

        private val STATISTICS_FORM_DATA_URL get() = BASE_URL + "statistics/formData"

        private val REMOVE_FORM_URL get() = BASE_URL + "removeForm"

        private val IMPORT_CONTACTS_GET_WORKS_URL get() = BASE_URL + "importContactsGetWorks"

        private val IMPORT_CONTACTS_GET_WORKS_CONTACTS_URL get() = BASE_URL + "importContactsGetWorksContacts"

        private val SHARE_WORKS_URL get() = BASE_URL + "shareWorks"

        private val FORM_NOTIFY_STATE_URL get() = BASE_URL + "getFormNotifyState"

        private val NOTIFY_FORM_URL get() = BASE_URL + "notifyForm"

        /**
         * As with every getter here, changing this string has no effect on checkVersion once the
         * companion has initialized.
         */
        private val CHECK_VERSION_URL get() = BASE_URL + "checkVersion"
    }
}
