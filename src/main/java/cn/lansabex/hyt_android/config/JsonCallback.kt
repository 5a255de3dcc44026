/*
 * Turns each OkGo request into a signed call with encrypted parameters, and turns each JSON reply
 * into a typed result or an exception. onStart runs before sending: it adds the sign, the stored
 * id and token, and a device value, then folds every url parameter into one encrypted "data" field
 * and re-adds the file parameters. convertResponse reads the reply's "code", "msg" and encrypted
 * "data", then either parses the decrypted data with Gson or shows a toast and throws. Exceptions
 * thrown there reach onError. The constructor chosen decides which toasts appear and whether the
 * data is parsed as a list.
 */
package cn.lansabex.hyt_android.config

import android.content.Context
import android.text.TextUtils
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.model.UpdateModel
import cn.lansabex.hyt_android.ui.login.LoginActivity
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.CryptoUtil
import com.apkfuns.logutils.LogUtils
import com.google.gson.Gson
import io.paperdb.Paper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Calendar
import java.util.Random
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class JsonCallback<T> : AbsCallback<T> {
    /**
     * Defaults to true; the two constructors that take a type set it to false, so list and typed
     * calls show no toast on code 200.
     */
    private var showSuccessToast = true
    /**
     * Only the three-argument constructor changes this flag, and it only affects code 602.
     */
    private var show602Toast = true
    /**
     * When non-null, code-200 data is parsed as a list whose elements each have this type, not as
     * T.
     */
    var type: Type? = null
    /**
     * Key of the array inside the decrypted object; only the three-argument type constructor
     * changes it from "list".
     */
    var node: String = "list"
    /**
     * When null, no toast, logout or update dialog is shown, and onStart skips all request
     * preparation.
     */
    private var context: Context? = null

    constructor(context: Context?, type: Type?, node: String) : super() {
        this.context = context
        this.type = type
        this.node = node
        showSuccessToast = false
    }

    constructor(context: Context?, type: Type?) : super() {
        this.context = context
        this.type = type
        showSuccessToast = false
    }

    constructor(context: Context?, showSuccessToast: Boolean, show602Toast: Boolean) : super() {
        this.context = context
        this.showSuccessToast = showSuccessToast
        this.show602Toast = show602Toast
    }

    constructor(context: Context?) : super() {
        this.context = context
    }

    constructor(context: Context?, showToast: Boolean) : super() {
        this.context = context
        showSuccessToast = showToast
    }


    // Decrypts the response data and maps the server code to a result or an error
    override fun convertResponse(response: okhttp3.Response?): T? {
        // Any HTTP status other than 200 throws before the body is read, with url, status and
        // message in the text.
        if (response!!.code() != 200) {
            throw IllegalStateException(
                "${response.request().url()} ${response.code()}:${response.message()}"
            )
        }

        val body = response.body()
        val bodyString = body!!.string()
        val json = JSONObject(bodyString)
        // T is taken from the generic superclass of the runtime class, so callers must subclass
        // with a concrete type argument, such as object : JsonCallback<Foo>(ctx) {}.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        // A missing code becomes 0, which goes to the else branch: toast and throw.
        val optInt = json.optInt("code", 0)
        val optString: String = json.optString("msg", "")
        LogUtils.d("code:$optInt")
        LogUtils.d("url:${response.request().url()}")
        LogUtils.d("message:$optString")
        // Decrypted once here for the log and list parsing; the Gson paths for 200 and 201 decrypt
        // again.
        val aesDecrypt = CryptoUtil.aesDecrypt(json.optString("data"))
        LogUtils.d("data:$aesDecrypt")
        val g = Gson()
        when (optInt) {
            200 -> {
                if (showSuccessToast) {
                    context?.run {
                        ToastUtils.showToast(this, optString)
                    }
                }
                // With T as Void, the data is never parsed and null is returned.
                if (type.toString().endsWith("java.lang.Void")) {
                    return null
                }
                if (this.type != null) {
                    // Falls back to a top-level array when the node is missing
                    var jsonArray: JSONArray
                    try {
                        // For example, decrypted {"list":[{…},{…}]} with node "list" gives two
                        // elements; decrypted text that is a JSON array makes JSONObject throw, so
                        // the catch parses it as the array.
                        jsonArray = JSONObject(aesDecrypt).optJSONArray(node)
                    } catch (e: Exception) {
                        jsonArray = JSONArray(aesDecrypt)
                    }
                    val list = ArrayList<Any>()
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        // Each element is turned back into text and parsed with the type field,
                        // and the unchecked cast means T must be a list type.
                        list.add(g.fromJson(jsonArray.get(i).toString(), this.type))
                    }
                    return list as T
                }
                return g.fromJson(
                    CryptoUtil.aesDecrypt(json.optString("data")),
                    type
                )
            }
            // Always toasts msg, then parses data as T, ignoring the type field and the Void check
            // used by 200.
            201 -> {
                context?.run {
                    ToastUtils.showToast(this, optString)
                }
                return Gson().fromJson(
                    CryptoUtil.aesDecrypt(json.optString("data")),
                    type
                )
            }
            400,402 -> {
                context?.run {
                    ToastUtils.showToast(this, optString)
                }
                throw IllegalStateException(optString)
            }
            // Toasts, then redirectToLogin logs out at most once while the login flag is set.
            401 -> {
                context?.run {
                    ToastUtils.showToast(this, optString)
                }
                context?.run {
                    redirectToLogin(this)
                }
                throw IllegalStateException(optString)
            }
            // Logs out without a toast.
            604 -> {
                context?.run {
                    AppSession.logout(this)
                }
                throw  IllegalStateException(optString)
            }
            606 -> {
                context?.run {
                    ToastUtils.showToast(this, optString)
                }
                // Unlike 400, 401 and 402, the exception message carries the "606:" prefix.
                throw IllegalStateException("606:$optString")
            }
            500 -> {
                // With an empty msg, one fixed text is used for both the toast and the exception.
                if (TextUtils.isEmpty(optString)) {
                    context?.run {
                        ToastUtils.showToast(
                            this, "内部错误"
                        )
                    }
                    throw  IllegalStateException("500:内部错误")
                } else {
                    context?.run {
                        ToastUtils.showToast(this, optString)
                    }
                    throw IllegalStateException("500:$optString")
                }
            }
            603 -> {
                context?.let { c ->
                    ToastUtils.showToast(c, optString)
                }
                // The toast shows the server msg, but the exception carries a fixed text.
                throw IllegalStateException("系统错误")
            }
            602 -> {
                if (show602Toast) {
                    context?.run { ToastUtils.showToast(this, optString) }
                }
                throw IllegalStateException("602:$optString")
            }
            9999 -> {
                // Only the first 9999 sets the update-dialog flag and shows the update dialog; both
                // paths throw.
                if (AppSession.isUpdateDialogShown()) {
                    throw IllegalStateException("9999:$optString")
                } else {
                    AppSession.setUpdateDialogShown(true)
                    // The decrypted data of a 9999 reply is parsed as an UpdateModel for the
                    // dialog.
                    val updateModel: UpdateModel = g.fromJson(aesDecrypt, UpdateModel::class.java)
                    context?.run {
                        AppSession.showUpdateDialog(this, updateModel)
                    }
                    throw IllegalStateException("9999:$optString")
                }
            }
            else -> {
                context?.run {
                    ToastUtils.showToast(this, optString)
                }
                throw IllegalStateException(optString)
            }
        }
    }

    override fun onError(response: Response<T>?) {
        super.onError(response)
        // Codes -1 and 200 show no toast; any other code, or a null response, toasts the exception
        // message, which becomes "null" when missing.
        if (response?.code() == -1 || response?.code() == 200) {

        } else {
            context?.run {
                ToastUtils.showToast(this, response?.exception?.message.toString())
            }
        }

    }

    override fun onSuccess(response: Response<T>?) {
        if (context == null) {

        }

    }

    // Adds the sign and session parameters, then packs all url parameters into one encrypted "data" field
    override fun onStart(request: Request<T, out Request<Any, Request<*, *>>>?) {
        // Without a context, no sign, session or encryption is added, and super.onStart is not called.
        val ctx = context ?: return
        // Tags the request with the context, so OkGo's tag-based cancel can find it.
        request!!.tag(ctx)
        request.params.put("sign", generateSign(ctx))

        // The id and token are added only when a non-empty id is stored in Paper's default book.
        val id = Paper.book().read("id", "")
        if (!TextUtils.isEmpty(id)) {
            val token = Paper.book().read("token", "")
            request.params.put("id",id)
            request.params.put("token",token)
        }
        request.params.put("device", 1)

        val jsonObject = JSONObject()
        val keySet = request.params.urlParamsMap.keys
        for (key in keySet) {
            try {
                // Only the first value of each key is kept; a key sent with values a and b carries
                // only a.
                jsonObject.put(key, request.params.urlParamsMap[key]!![0])
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        LogUtils.d("data:$jsonObject")

        // Must follow the copy loop: clearing first would encrypt an empty object.
        request.params.urlParamsMap.clear()
        request.params.put("data", CryptoUtil.aesEncrypt(jsonObject.toString()))
        val list = request.params.fileParamsMap
        LogUtils.d("file:KEY-VALUE" +  Gson().toJson(list))
        // Re-adds the first file under each file key after the url parameters are replaced.
        for (key in list.keys) {
            request.params.put(key, list[key]!![0])
        }
        super.onStart(request)
    }

    // Encrypts the secret, the current time, a random six-character nonce and the device id
    @Synchronized
    open fun generateSign(context: Context?): String? {
        val sb = StringBuilder()
        val r = Random()
        // Six rounds, each picking an index from 0 to 61 into the 62-character alphabet.
        for (i in 0..5) {
            sb.append("1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[Math.abs(
                r.nextInt(62)
            )])
        }
        val calendar = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("GMT+:08:00")
        calendar.timeZone = timeZone
        val date = calendar.time
        // Joins four fields with "@": the fixed prefix, epoch milliseconds, the nonce and the
        // device id.
        val str: String =
            "APP_SECRET_PLACEHOLDER@" + date.time + "@" + sb.toString() + "@" + AppUtils.getDeviceId(
                context
            )
        // If encryption throws, the sign is an empty string and the request still goes ahead.
        return try {
            CryptoUtil.aesEncrypt(str)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * Sets the flag before logging out, so later calls do nothing while the flag stays true.
     */
    open fun redirectToLogin(context: Context) {
        if (!LoginActivity.isLoginVisible) {
            LoginActivity.isLoginVisible = true
            AppSession.logout(context)
        }
    }
}
