/*
 * Converts OkGo HttpParams URL parameters to a JSON string and back, sets the status bar text
 * colour, and shows a centred long toast. The toast is held in the file-level currentToast and is
 * cancelled by mainHandler 2 or 3 seconds after it is shown. showToast cancels any toast that is
 * still pending before it shows the next one. ToastUtils forwards to each helper through static
 * methods.
 */
package cn.lansabex.hyt_android.base

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import org.json.JSONObject

// Cancels the current toast once its delayed message arrives
private val mainHandler = Handler(Looper.getMainLooper()) {
    currentToast?.cancel()
    // Returning false lets the Handler's own handleMessage run as well; that method adds nothing
    // here.
    false
}
/**
 * This is shared by showToast and the handler callback, and both only touch it on the main thread.
 */
private var currentToast: Toast? = null

fun toJson(params: HttpParams): String {
    // Only the first value of each URL parameter is kept
    val map = HashMap<String, String>()
    for (key in params.urlParamsMap.keys) {
        // A key whose value list is null becomes the text "null", and an empty list throws.
        map[key] = params.urlParamsMap[key]?.get(0).toString()
    }
    val gson = Gson()
    return gson.toJson(map)
}

fun jsonToParams(json: String): HttpParams {
    val params = HttpParams()
    val json = JSONObject(json)
    val it = json.keys()
    while (it.hasNext()) {
        var key = it.next()
        // optString turns numbers and nested objects into text.
        params.put(key, json.optString(key))
    }
    return params
}

fun BaseActivity.setStatusBarTextWhite(white: Boolean) {
    // The light status bar flag needs API 23, so older devices keep their current look.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!white) {
            //深色文字
            window
                .decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            //浅色文字
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}

fun Context.showToast(text: String) {
    // Posting to the top activity's UI thread lets callers on any thread show a toast.
    MyApplication.getTopActivity().runOnUiThread {
        // A pending message means an earlier toast is still up, so it is cancelled at once.
        if (mainHandler.hasMessages(0)) {
            mainHandler.removeMessages(0)
            currentToast?.cancel()
        }
        currentToast = Toast.makeText(this, text, Toast.LENGTH_LONG)
        currentToast?.setText(text)
        currentToast?.setGravity(Gravity.CENTER, 0, 0)
        currentToast?.show()
        // An 11-character text is cut off after 3000 ms, and a 5-character text after 2000 ms.
        if (text.length > 10)
            mainHandler.sendEmptyMessageDelayed(0, 3000)
        else
            mainHandler.sendEmptyMessageDelayed(0, 2000)
    }
}

/**
 * The helpers above, for callers that write ToastUtils.showToast(context, text) and the like.
 */
object ToastUtils {
    @JvmStatic
    fun showToast(context: Context, text: String) = context.showToast(text)

    @JvmStatic
    fun setStatusBarTextWhite(activity: BaseActivity, white: Boolean) = activity.setStatusBarTextWhite(white)

    @JvmStatic
    fun jsonToParams(json: String) = cn.lansabex.hyt_android.base.jsonToParams(json)

    @JvmStatic
    fun toJson(params: HttpParams) = cn.lansabex.hyt_android.base.toJson(params)
}
