/*
 * Shows or hides only through showError and its own retry tap. The owner registers a RetryCallback
 * and calls showError after a load. The retry tap hides the view before calling back, so the new
 * load starts with the error page gone.
 */
package cn.lansabex.hyt_android.widget

import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.lansabex.hyt_android.R

/**
 * Network error page with a retry button. It decides for itself whether to show: showError(true)
 * shows it only while the device is offline, and a tap on retry hides it and reports type 1 (a
 * user retry) to the callback.
 */
class EmptyAndRetryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var retryCallback: RetryCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_empty_and_retry, this, true)
        // Hidden from the start until showError makes it visible.
        visibility = View.GONE
        findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            visibility = View.GONE
            retryCallback?.onRetry(1)
        }
    }

    fun setRetryClickCallBack(callback: RetryCallback) {
        this.retryCallback = callback
    }

    fun showError(show: Boolean) {
        // A failure while online keeps the view hidden: showError(true) on a connected network
        // still gives GONE.
        visibility = if (show && !isNetworkAvailable(context)) View.VISIBLE else View.GONE
    }

    interface RetryCallback {
        fun onRetry(type: Int)
    }

    /**
     * Placing the check in the companion lets other code call it without a view instance.
     */
    companion object networkChecker {
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or one that is not connected, counts as offline.
            // activeNetworkInfo needs the network state permission.
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
