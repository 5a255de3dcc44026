/*
 * Stateless helpers that screens call directly. They report the app version, measure and empty the
 * cache folders, reset web cookies and storage, check passwords and URLs, and build intents for
 * the dialer, the browser and the package installer. Nothing is kept between calls; each method
 * reads what it needs from the context it is given.
 */
package cn.lansabex.hyt_android.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Patterns
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {

    fun getVersionName(context: Context): String {
        // A null versionName from the package manager becomes "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * Size of the internal and external cache folders, e.g. "1.5M".
     */
    fun getCacheSize(context: Context): String {
        // folderSize walks the tree recursively. externalCacheDir can be null when external
        // storage is unavailable, and then only the internal size counts.
        var size = folderSize(context.cacheDir)
        context.externalCacheDir?.let { size += folderSize(it) }
        // Converts bytes to mebibytes with one decimal. Locale.US keeps the decimal point a dot,
        // so 1572864 bytes gives "1.5M" on every device.
        return String.format(Locale.US, "%.1fM", size / 1024.0 / 1024.0)
    }

    private fun folderSize(file: File): Long {
        // A plain file counts its own length, and anything else is treated as a folder. listFiles
        // returns null for a missing or unreadable path, which then adds 0.
        if (file.isFile) return file.length()
        var size = 0L
        file.listFiles()?.forEach { size += folderSize(it) }
        return size
    }

    fun clearCache(context: Context) {
        deleteChildren(context.cacheDir)
        context.externalCacheDir?.let { deleteChildren(it) }
    }

    private fun deleteChildren(dir: File) {
        // Deletes what is inside the folder but keeps the folder itself, so the cache paths stay
        // usable afterwards.
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Drops the web pages' cookies and storage.
     */
    fun clearWebData(context: Context) {
        // Passing null means no callback is wanted. The removal itself runs asynchronously.
        CookieManager.getInstance().removeAllCookies(null)
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * 6-16 letters and digits.
     */
    fun isValidPassword(pwd: String): Boolean {
        // Accepts ASCII letters and digits only. "abc123" passes; "abc12" (five characters) and
        // "abc 123" (space) fail.
        return pwd.matches(Regex("^[A-Za-z0-9]{6,16}$"))
    }

    fun isActivityDestroyed(activity: Activity): Boolean {
        // isDestroyed also counts, so callers can check before touching views or showing dialogs
        // after onDestroy.
        return activity.isFinishing || activity.isDestroyed
    }

    /**
     * 拨打电话: opens the dialer with the number filled in.
     */
    fun dial(context: Context, phone: String) {
        // ACTION_DIAL only fills in the number, and the user still places the call.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun getTimeCompareString(millis: Long, pattern: String): String {
        // A new SimpleDateFormat is created per call, so concurrent callers never share a
        // formatter. millis is epoch milliseconds in the device's time zone.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    fun isValidUrl(url: String): Boolean {
        // matches() requires the whole string to fit the platform WEB_URL pattern, not just a part
        // of it.
        return Patterns.WEB_URL.matcher(url).matches()
    }

    fun openBrowser(context: Context, url: String?) {
        // A null or empty url starts nothing. A URL that no app can open makes startActivity
        // throw.
        if (url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Hands the downloaded APK to the system installer, through the app's FileProvider from N on.
     */
    fun installApk(path: String, context: Context) {
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets a non-activity context, such as a download service, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant lets the installer open the content URI handed to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority is the package name plus ".fileprovider", so it must match the
            // provider declared for the app.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    /**
     * The device's ANDROID_ID; "" without a context.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context?): String {
        if (context == null) return ""
        // A null from Settings also maps to "".
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
