/*
 * Base screen for the app's activities: onCreate sets up the status bar, inflates the layout from
 * getLayoutId, records the activity in MyApplication.activities, fills the title bar and then
 * calls the subclass's initViews. The title-bar helpers look up views through a per-activity id
 * cache, so repeated icon and text changes reuse the same view objects. One ActionReceiver,
 * created on the first registerActions call, passes broadcasts to onBroadcastReceived and is
 * unregistered in onDestroy. A LoadingDialog built at the end of onCreate backs showLoading and
 * hideLoading.
 */
package cn.lansabex.hyt_android.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null until registerActions runs with a non-null array, and onDestroy unregisters it
     * only when it is set.
     */
    private var receiver: ActionReceiver? = null
    /**
     * Set to true only on the Lollipop-and-later path of initStatusBar; initTitleBar reads it to
     * choose between hiding the title views and switching the status bar text.
     */
    private var statusBarTransparent = false

    /**
     * Assigned in onCreate after setContentView, so initTitleBar, initViews and later callbacks
     * can read it, but nothing may read it before onCreate.
     */
    lateinit var context:Context

    //判断是否为浅色状态栏的标志位
    private val LIGHT_STATUS_FLAG = 0x00000010

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView because the pre-Lollipop branch calls setTheme, which has to
        // be applied before content is inflated.
        initStatusBar()
        setContentView(LayoutInflater.from(this).inflate(getLayoutId(), null))
        // Added here and removed in onDestroy. Keep the two paired so finished activities do not
        // stay in MyApplication.activities.
        MyApplication.activities.add(this)
        context = this

        // initTitleBar reads statusBarTransparent, so it has to follow initStatusBar; initViews
        // comes after it, so subclasses find the title bar already set up.
        initTitleBar()

        initViews()

        // The dialog is built only after initViews, so a showLoading call made from inside
        // initViews finds loadingDialog null and shows nothing.
        createLoadingDialog(this, "")

        // Runs after initTitleBar, so it comes after the call with true that initTitleBar makes
        // when the status bar is transparent.
        ToastUtils.setStatusBarTextWhite(this,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered once here, however many times registerActions was called.
        if (receiver != null) {
            unregisterReceiver(receiver)
        }
        MyApplication.activities.remove(this)
    }

    abstract fun getLayoutId(): Int

    protected open fun initStatusBar() {
        // 状态栏背景透明、 文字深色 需要android M
        val sdkInt = Build.VERSION.SDK_INT
        // From Lollipop on, the layout extends under a transparent status bar. The M branch
        // assigns systemUiVisibility instead of adding to it, so LAYOUT_STABLE from the first
        // assignment is not kept there, and LIGHT_STATUS_BAR asks for dark status bar text.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            if (sdkInt >= Build.VERSION_CODES.M) {
                window.navigationBarColor = getColor(R.color.design_default_color_on_primary)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Before M, View has no light-status-bar flag, so two manufacturers get their own
                // handling: vivo gets a color resource instead of transparent, and oppo goes
                // through the LIGHT_STATUS_FLAG path of setLightStatusBar.
                if (Build.MANUFACTURER.equals("vivo", ignoreCase = true)) {
                    window.statusBarColor = resources.getColor(R.color.transparent_dialog_color)
                }
                if (Build.MANUFACTURER.equals("oppo", ignoreCase = true)) {
                    setLightStatusBar(true)
                }

            }
            statusBarTransparent = true
        } else {
            setTheme(R.style.myTransparent) //仿透明的经典体验
        }
    }

    private var loadingDialog: LoadingDialog? = null

    /**
     * Builds the dialog without showing it. Back can cancel it but outside touches cannot. A
     * second call replaces loadingDialog, and hideLoading can no longer reach the earlier dialog.
     */
    open fun createLoadingDialog(activity:Activity,message:String){
        val loadingDialog = LoadingDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(true)
            .setCanceledOnTouchOutside(false)
            .build()
        this.loadingDialog = loadingDialog

    }

    abstract fun initViews()

    /**
     * 覆写该方法来自定义Activity中的头部设置
     */
    protected open fun initTitleBar() {
        // title_layout_status_bar is a spacer sized to the system status bar height, so the title
        // content sits below the bar drawn over the layout; layouts without it skip this step.
        val statusBar = findViewById<View>(R.id.title_layout_status_bar)
        if (statusBar != null) {
            val params = statusBar.layoutParams
            params.height = ScreenUtils.getStatusBarHeight(statusBar.context)
            statusBar.layoutParams = params
        }
        if (!statusBarTransparent) {
            // This branch uses !!, so any layout that reaches it must contain all four title views
            // or it throws.
            findViewCached(R.id.title_layout_iv_back)!!.visibility = View.GONE
            findViewCached(R.id.title_layout_tv_right)!!.visibility = View.GONE
            findViewCached(R.id.title_layout_tv_center)!!.visibility = View.GONE
            findViewCached(R.id.title_layout_iv_right)!!.visibility = View.GONE
        } else {
            ToastUtils.setStatusBarTextWhite(this,true)
        }
        // Looked up directly rather than through the cache; a layout without a back view just gets
        // no handler.
        val back = findViewById<View>(R.id.title_layout_iv_back)
        back?.setOnClickListener { finish() }
    }

    /**
     * Sets or clears one bit of systemUiVisibility and keeps the others: with lightMode false it
     * computes vis and the inverse of the flag, so only that bit becomes 0. Between Lollipop and M
     * it uses LIGHT_STATUS_FLAG instead, and older versions write vis back unchanged.
     */
    open fun setLightStatusBar(lightMode:Boolean){

        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            var vis = window.decorView.systemUiVisibility
            vis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6

                if (lightMode) {
                    vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (lightMode) {
                    vis or LIGHT_STATUS_FLAG
                } else {
                    vis and LIGHT_STATUS_FLAG.inv()
                }
            } else {
                vis
            }
            window.decorView.systemUiVisibility = vis
        }
    }

    open fun hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing)
                loadingDialog!!.dismiss()
        }
    }

    open fun showLoading() {
        // Calls within 300 ms of the previous one are dropped through ThrottleGuard. The dialog is
        // also skipped when the activity is finishing, has no dialog yet, or is already showing
        // it.
        if (ThrottleGuard.isThrottledFor(context, 300L)) return
        if (!isFinishing && loadingDialog != null && !loadingDialog!!.isShowing) {

            loadingDialog!!.show()
        }
    }

    fun setRightIcon(@DrawableRes iconRes: Int, click: View.OnClickListener) {
        // Every step goes through findViewCached, so the view is found once and reused; if the
        // layout lacks title_layout_iv_right, all four steps are skipped.
        findViewCached(R.id.title_layout_iv_right)?.visibility = View.VISIBLE
        (findViewCached(R.id.title_layout_iv_right) as ImageView?)?.setImageResource(iconRes)
        findViewCached(R.id.title_layout_iv_right)?.isClickable =true
        findViewCached(R.id.title_layout_iv_right)?.setOnClickListener(click)

    }

    fun setRightText(title: String, click: View.OnClickListener?) {
        // Unlike the following steps, this one uses !!, so the layout must contain
        // title_layout_tv_right. Passing a null click clears any earlier listener.
        findViewCached(R.id.title_layout_tv_right)!!.visibility = View.VISIBLE
        (findViewCached(R.id.title_layout_tv_right) as TextView?)?.text = title
        findViewCached(R.id.title_layout_tv_right)?.setOnClickListener(click)
    }
    /**
     * searchClick goes to the search icon in title_layout_iv_right_1 and addClick goes to the add
     * icon in title_layout_iv_right.
     */
    fun setSearchAndAddIcons(searchClick: View.OnClickListener,addClick: View.OnClickListener) {
        findViewCached(R.id.title_layout_iv_right_1)?.visibility = View.VISIBLE
        (findViewCached(R.id.title_layout_iv_right_1) as ImageView?)?.setImageResource(R.mipmap.ic_work_search)
        findViewCached(R.id.title_layout_iv_right_1)?.isClickable =true
        // Tooltips exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewCached(R.id.title_layout_iv_right_1)!!.tooltipText = "搜索"
        }
        findViewCached(R.id.title_layout_iv_right_1)?.setOnClickListener(searchClick)

        findViewCached(R.id.title_layout_iv_right)?.visibility = View.VISIBLE
        (findViewCached(R.id.title_layout_iv_right) as ImageView?)?.setImageResource(R.mipmap.ic_message_add)
        findViewCached(R.id.title_layout_iv_right)?.isClickable =true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewCached(R.id.title_layout_iv_right)!!.tooltipText = "添加"
        }
        findViewCached(R.id.title_layout_iv_right)?.setOnClickListener(addClick)
    }

    /**
     * register broadcast actions
     */
    protected fun registerActions(actions: Array<String>?) {
        // A null array registers nothing and creates no receiver.
        if (actions == null) {
            return
        }
        val filter = IntentFilter()
        for (action in actions) {
            filter.addAction(action)
        }
        // One receiver serves every call, and each call registers it again with a filter holding
        // only that call's actions.
        if (receiver == null) {
            receiver = ActionReceiver(this)
        }
        this.registerReceiver(receiver, filter)
    }

    /**
     * handle broadcast
     */
    protected open fun onBroadcastReceived(context: Context?, intent: Intent?) {

    }

    private class ActionReceiver(private val activity: BaseActivity?) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are ignored. The activity reference lives as long as the
            // receiver, which is unregistered in onDestroy.
            intent.action ?: return
            activity?.onBroadcastReceived(context, intent)
        }
    }
    fun setTitleText(title: String) {
        val tvCenter = findViewById<TextView>(R.id.title_layout_tv_center)
        tvCenter?.text = title
    }

    /**
     * Created on the first lookup. clearViewCache empties it, which is needed after the content
     * view changes, since cached entries would still point at views from the old layout.
     */
    private var viewCache: HashMap<Int, View?>? = null
    open fun clearViewCache(){
        viewCache?.clear()
    }
    open fun findViewCached(i: Int): View? {
        if(viewCache==null){
            viewCache = HashMap()
        }
        // A stored null counts as a miss, so an id that was not found is searched again on every
        // call, while found views come from the map.
        var view: View? = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i]=view
        }
        return view
    }
}
