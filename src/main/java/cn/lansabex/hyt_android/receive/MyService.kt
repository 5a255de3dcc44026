/*
 * Shows a draggable panel over other apps whose send button posts a form submission carrying the
 * id typed into the panel. onCreate fetches the window manager and inflater. Each onStartCommand
 * then removes any earlier panel, builds window params, adds a fresh panel and wires its touch and
 * click listeners. Dragging flows from FloatTouchListener through the shared currentX and currentY
 * fields into updateLayout, which moves the window. onDestroy removes the panel so it does not
 * outlive the service.
 */
package cn.lansabex.hyt_android.receive

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.widget.EditText

import com.lzy.okgo.OkGo

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback

class MyService : Service() {
    /**
     * Set in onCreate, which Android runs before onStartCommand, so the later non-null assertions
     * hold.
     */
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var inflater: LayoutInflater? = null
    /**
     * The panel currently shown, or null before the first successful start; kept so the next start
     * and onDestroy can remove it.
     */
    private var floatView: View? = null
    override fun onCreate() {
        super.onCreate()
        windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        inflater = LayoutInflater.from(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without the right to draw over other apps no panel can be added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) return super.onStartCommand(intent, flags, startId)
        // Each start command replaces the panel of the one before, so one panel shows and moves on
        // drag.
        floatView?.let { windowManager?.removeView(it) }
        // Inflated with no parent, so the layout root's own layout attributes are dropped and the
        // window params below size the panel instead.
        floatView = inflater?.inflate(R.layout.float_test, null)
        floatView!!.setOnTouchListener(FloatTouchListener())

        layoutParams = WindowManager.LayoutParams()
        // Anchoring at the top-left makes x and y plain offsets from that corner, which the drag
        // arithmetic assumes.
        layoutParams!!.gravity = Gravity.LEFT or Gravity.TOP
        layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        layoutParams!!.format = PixelFormat.RGBA_8888
        // Touches outside the panel go to the window behind it; the panel takes focus, so the id
        // can be typed.
        layoutParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        layoutParams!!.x = 50
        // The shared position mirrors the window's starting offset, so both agree before any drag.
        currentX = 50
        layoutParams!!.y = 50
        currentY = 50
        layoutParams!!.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        // From API 26 this replaces TYPE_PHONE above; overlay windows need the
        // draw-over-other-apps permission, checked above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

        windowManager!!.addView(floatView, layoutParams)
        var etId = floatView?.findViewById<EditText>(R.id.etId)
        // Only a prefill; whatever the field holds when the button is tapped is what gets sent.
        etId?.setText("293")
        floatView?.findViewById<View>(R.id.tv_send_msg)?.setOnClickListener {
            // Math.random() lies in [0,1), so this is a non-negative integer below 1000000000,
            // e.g. 0.1234567891 gives 123456789. Being digits only, it needs no escaping inside
            // the hand-built JSON string below.
            var random = (Math.random() * 1000000000).toInt().toString()
            // The response type is Void and the callback overrides nothing, so the result is not
            // used here.
            OkGo.post<Void>(ApiUrls.baseUrl + "submitForm")
                    .params("works_id", etId?.text.toString())
                    .params("content", "{\"name\":\"用户\",\"mobile\":\"" + random + "\"}")
                    .params("client_name", "测试001")
                    .params("client_avatar", "https://pic01.jituwang.com/191005/256490-19100519491764-lp.jpg")
                    .execute(object : JsonCallback<Void>(baseContext, false, false) {
                    })
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // The null check covers a service whose start returned early for lack of overlay
        // permission.
        floatView?.let { windowManager?.removeView(it) }
        super.onDestroy()
    }

    override fun startService(service: Intent?): ComponentName? {
        return super.startService(service)
    }

    /**
     * Binding returns null, so the service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Latest position derived from the finger: written by onStartCommand and the touch listener,
     * read by updateLayout.
     */
    private var currentX = 0
    private var currentY = 0
    /**
     * Subtracted from the raw touch point so the panel sits up and left of the finger, e.g. a
     * touch at (300, 500) places its corner at (250, 420).
     */
    private val floatViewWidth = 50
    private val floatViewHeight = 80

    // Moves the floating view along with the finger.
    inner class FloatTouchListener : OnTouchListener {
        /**
         * Every event recomputes the position, but only ACTION_MOVE applies it. Returning true
         * claims the gesture, so the following move events keep arriving.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            currentX = event.rawX.toInt() - floatViewWidth
            currentY = event.rawY.toInt() - floatViewHeight
            when (event.action) {
            MotionEvent.ACTION_MOVE -> updateLayout()
            }

            return true
        }
    }

    /**
     * Pushes the shared position into the window params; needs onStartCommand to have set
     * layoutParams and floatView first.
     */
    private fun updateLayout() {
        layoutParams!!.x = currentX
        layoutParams!!.y = currentY
        windowManager!!.updateViewLayout(floatView, layoutParams)
    }
}
