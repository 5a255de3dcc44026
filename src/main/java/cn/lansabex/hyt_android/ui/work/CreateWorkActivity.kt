/*
 * Runs a work editor: a web view loads the editing page with the stored id and token, and a
 * ViewPager2 banner below it shows the work's pages as entries of type 0 (leading entry), type 1
 * (content page) and type 2 (trailing add tile). The activity's pages list is handed to
 * PageBannerAdapter, which also reads it to keep the add tile at the end. The page-change callback
 * records currentPage, which the manage dialog's add and delete actions act on. A file request
 * from the web view is stored as a pending callback, answered from the picker dialog or from
 * onActivityResult. JsBridge lets page script close the activity, dial, log out, open the publish
 * screen or broadcast a save.
 */
package cn.lansabex.hyt_android.ui.work

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.BaseWebActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.model.WorkPageModel
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.widget.BottomAnimationDialog
import cn.lansabex.hyt_android.widget.BottomBackGroundColorDialog
import cn.lansabex.hyt_android.widget.BottomCallDialog
import cn.lansabex.hyt_android.widget.ChoosePicDialog
import cn.lansabex.hyt_android.widget.ComponentDialog
import cn.lansabex.hyt_android.widget.EditDialog
import cn.lansabex.hyt_android.widget.ManageDialog

import com.apkfuns.logutils.LogUtils
import com.bigkoo.convenientbanner.utils.ScreenUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.to.aboomy.pager2banner.ScaleInTransformer

import io.paperdb.Paper

import kotlin.math.abs

class CreateWorkActivity : BaseWebActivity() {

    /**
     * Intent extra keys: EXTRA_FROM selects the URL built in loadWorkPage ("main", "edit" or
     * "template"), EXTRA_DATA carries a serialized ContentBean, and EXTRA_ID carries the
     * template's work id.
     */
    companion object {
        const val EXTRA_ID = "extra_id"
        const val EXTRA_FROM = "extra_from"
        const val EXTRA_DATA = "extra_data"
    }

    /**
     * Created in initPageBanner over pages; the manage dialog inserts and removes entries through
     * it at currentPage.
     */
    var pageAdapter: BaseQuickAdapter<WorkPageModel, BaseViewHolder>? = null
    /**
     * Index of the selected banner entry, written only by pageChangeCallback; 0 is the leading
     * type-0 entry.
     */
    var currentPage = 0

    /**
     * Pending multi-uri callback from onShowFileChooser. The picker dialog and onActivityResult
     * both answer it, but only the onActivityResult paths set it back to null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Single-uri callback from the older openFileChooser entry point; onActivityResult serves it
     * ahead of filePathCallback when both are set.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    var isDirty = false
        private set
    /**
     * Point in px where simulateWebTap presses the page, set in loadWorkPage from 24 dp and 27 dp.
     */
    var touchX = 0
    var touchY = 0
    /**
     * Picker shown by showFileChooser, replaced on each file request.
     */
    var dialog: ChoosePicDialog? = null
    /**
     * Request code for CreateQrActivity, started from the component dialog's QR action.
     */
    val qrRequestCode = 18
    /**
     * Banner entries in order: index 0 is type 0, content pages are type 1, and a type-2 add tile
     * ends the list while there is room for it (see PageBannerAdapter).
     */
    var pages: ArrayList<WorkPageModel> = arrayListOf()
    /**
     * Enables editing controls only away from the leading entry. Example: at position 0 the
     * empty-settings bar shows, the bottom settings and manage bars hide, and last-step, preview,
     * save and publish are disabled. Any other position, the add tile included, reverses all of
     * this.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentPage = position
            if (position == 0) {
                findViewById<LinearLayout>(R.id.llMangePageEmptySetting).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llBottomSetting).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.llMangePage).visibility = View.GONE
                findViewById<ImageView>(R.id.ivLastStep).isEnabled = false
                findViewById<ImageView>(R.id.ivPreview).isEnabled = false
                findViewById<ImageView>(R.id.ivSave).isEnabled = false
                findViewById<LinearLayout>(R.id.llPublish).isEnabled = false
            } else {
                findViewById<LinearLayout>(R.id.llMangePageEmptySetting).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llBottomSetting).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llMangePage).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivLastStep).isEnabled = true
                findViewById<ImageView>(R.id.ivPreview).isEnabled = true
                findViewById<ImageView>(R.id.ivSave).isEnabled = true
                findViewById<LinearLayout>(R.id.llPublish).isEnabled = true
            }
        }
    }

    /**
     * On success, asks the media scanner to index the uri and passes it as a one-item array;
     * otherwise it passes null. A null uri on success sends nothing, but the reference is cleared
     * either way.
     */
    private fun deliverFilePathResult(resultCode: Int, data: Uri?) {
        if (RESULT_OK == resultCode) {
            notifyMediaScanner(data)
            data?.let { filePathCallback?.onReceiveValue(arrayOf(it)) }
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        filePathCallback = null
    }

    /**
     * Same flow as deliverFilePathResult, for the single-uri callback.
     */
    private fun deliverUploadMessage(resultCode: Int, data: Uri?) {
        if (RESULT_OK == resultCode) {
            notifyMediaScanner(data)
            data?.let { uploadMessage?.onReceiveValue(it) }
        } else {
            uploadMessage?.onReceiveValue(null)
        }
        uploadMessage = null
    }

    /**
     * Opens the picker for a web view file request. Cancel returns null, and confirm returns the
     * chosen path parsed as a uri. The result goes to filePathCallback on Lollipop and later, or
     * to uploadMessage before that.
     */
    private fun showFileChooser() {
        dialog = ChoosePicDialog(
            context,
            object : ChoosePicDialog.ChoosePicListener {
                override fun onCancel() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        filePathCallback?.onReceiveValue(null)
                    } else {
                        uploadMessage?.onReceiveValue(null)
                    }
                }

                override fun confirm(urlPath: String) {
                    val uri = Uri.parse(urlPath)
                    val results = arrayOf(uri)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        filePathCallback?.onReceiveValue(results)
                    } else {
                        uploadMessage?.onReceiveValue(Uri.parse(urlPath))
                    }
                }
            },
        )
        // Not cancelable, so the user leaves only through onCancel or confirm, and one of them
        // answers the web view; cropping and the cloud option are turned off.
        dialog?.setCancelable(false)
        dialog?.cropEnabled = false
        dialog?.show()
        dialog?.hideCloudOption()
    }

    private fun openPhotoPicker() {
        context.let {
            EasyPhotos.createCamera(this).setFileProviderAuthority(it.packageName + ".fileprovider").start(101)
        }
    }

    /**
     * Wires the bottom bars. The manage bar edits pages at currentPage. The component bar opens
     * ComponentDialog, whose QR action returns through onActivityResult with qrRequestCode. The
     * empty-settings bar, visible only on the leading entry, opens CreateLoadingPageActivity.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.llMangePage).setOnClickListener {
            ManageDialog(
                this,
                object : ManageDialog.ManageCallback {
                    override fun onAddPage() {
                        // Inserts a blank type-1 page at the current position; PageBannerAdapter.addData
                        // enforces the page cap.
                        pageAdapter?.addData(currentPage, WorkPageModel("", 1))
                    }

                    // PageBannerAdapter.removeAt appends a new add tile if the removal left none
                    // at the end.
                    override fun onDeletePage() {
                        pageAdapter?.removeAt(currentPage)
                    }

                    // The reorder screen gets only content pages, so the leading and trailing
                    // entries are left out of its copy. They are added back in onActivityResult for
                    // request 2457.
                    override fun onRangePage() {
                        val toI = Intent(context, WorkPageChangeRangeActivity::class.java)
                        toI.putExtra("pages", ArrayList(pages.subList(1, pages.size - 1)))
                        startActivityForResult(toI, 2457)
                    }
                },
            ).show()
        }
        findViewById<LinearLayout>(R.id.llSettingTxt).setOnClickListener {
            ToastUtils.showToast(
                context,
                "向h5内添加一个文本框 同时调起自己的属性编辑框编辑文字",
            )
        }
        findViewById<LinearLayout>(R.id.llSettingImg).setOnClickListener {
            ToastUtils.showToast(context, "调起相册 选择后向h5添加一个图片")
        }
        findViewById<LinearLayout>(R.id.llSettingComponent).setOnClickListener {
            ComponentDialog(
                context,
                object : ComponentDialog.ComponentListener {
                    override fun onSpinner() {
                    }

                    override fun onCall() {
                        BottomCallDialog(
                            context,
                            object : BottomCallDialog.BottomCallListener {
                                override fun onEdit() {
                                    EditDialog(
                                        context,
                                        1,
                                        object : EditDialog.EditSubmitCallback {
                                            override fun onSubmit(
                                                callName: String,
                                                callMobile: String,
                                                checkType: String,
                                                inputName: String,
                                                isMust: Boolean?,
                                                submitTip: String,
                                            ) {
                                            }

                                        },
                                    ).show()
                                }

                                override fun onAnim() {
                                    BottomAnimationDialog(context,
                                        object : BottomAnimationDialog.ConfirmCallback {
                                            override fun confirm() {
                                            }
                                        }).show()
                                }

                                override fun onColor() {
                                    BottomBackGroundColorDialog(context,
                                        "按钮颜色",
                                        object :
                                            BottomBackGroundColorDialog.ColorConfirmListener {
                                            override fun confirm(color: String) {

                                            }
                                        }).show()
                                }
                            },
                        ).show()
                    }

                    override fun onQr() {
                        val intent = Intent(context, CreateQrActivity::class.java)
                        startActivityForResult(intent, qrRequestCode)
                    }

                    override fun onInput() {
                        ToastUtils.showToast(
                            context,
                            "向h5内添加一个输入框 同时调起自己的属性编辑框",
                        )
                        EditDialog(
                            context,
                            2,
                            object : EditDialog.EditSubmitCallback {
                                override fun onSubmit(
                                    callName: String,
                                    callMobile: String,
                                    checkType: String,
                                    inputName: String,
                                    isMust: Boolean?,
                                    submitTip: String,
                                ) {
                                }

                            },
                        ).show()
                    }

                    override fun onSubmit() {
                        ToastUtils.showToast(
                            context,
                            "向h5内添加一个表达吗 同时调起自己的属性编辑框",
                        )
                        EditDialog(
                            context,
                            3,
                            object : EditDialog.EditSubmitCallback {
                                override fun onSubmit(
                                    callName: String,
                                    callMobile: String,
                                    checkType: String,
                                    inputName: String,
                                    isMust: Boolean?,
                                    submitTip: String,
                                ) {
                                }

                            },
                        ).show()
                    }
                },
            ).show()
        }
        findViewById<LinearLayout>(R.id.llMangePageEmptySetting).setOnClickListener {
            val intent = Intent(context, CreateLoadingPageActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Hooks the web view's file requests, exposes JsBridge as JsToAndroid, loads baseUrl with
     * query parameters chosen by EXTRA_FROM, and sets the tap point.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun loadWorkPage(baseUrl: String) {

        findViewById<WebView>(R.id.webViewCreateWork).webChromeClient =
            object : WebChromeClient() {
                // Returning true tells the web view the app will answer filePathCallback itself;
                // the callback is kept until the picker or onActivityResult answers it.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?,
                ): Boolean {
                    this@CreateWorkActivity.filePathCallback = filePathCallback
                    showFileChooser()
                    return true
                }

                // Older entry point that asks for a single uri; stored in uploadMessage and served
                // by the same picker.
                override fun openFileChooser(
                    uploadFile: com.tencent.smtt.sdk.ValueCallback<Uri>?,
                    acceptType: String?,
                    capture: String?,
                ) {
                    uploadMessage = uploadFile
                    showFileChooser()
                }
            }

        if (intent.hasExtra(EXTRA_DATA)) {
            val contentBean = intent.getSerializableExtra(EXTRA_DATA) as ContentBean
        }
        // Page script reaches JsBridge under the name JsToAndroid.
        findViewById<WebView>(R.id.webViewCreateWork).addJavascriptInterface(
            JsBridge(),
            "JsToAndroid",
        )
        // id and token come from Paper storage and go into every URL below as query parameters,
        // together with device=1.
        var token = Paper.book().read<String>("token")
        val id = Paper.book().read<String>("id")

        // Only "main", "edit" and "template" load a page; a missing or different EXTRA_FROM leaves
        // the web view unloaded, since equals on a null string is false. Edit and template both
        // cast EXTRA_DATA to ContentBean. Edit takes workId from the bean's id; template takes it
        // from EXTRA_ID and adds isTemplate=1.
        when {
            intent?.getStringExtra(EXTRA_FROM).equals("main") -> {
                findViewById<WebView>(R.id.webViewCreateWork).loadUrl(
                    "$baseUrl?id=$id&token=$token&device=1",
                )
            }

            intent?.getStringExtra(EXTRA_FROM).equals("edit") -> {
                val contentBean = intent.getSerializableExtra(EXTRA_DATA) as ContentBean
                findViewById<WebView>(R.id.webViewCreateWork).loadUrl(
                    baseUrl + "?id=" + id + "&token=" + token + "&device=1&workId=" +
                        contentBean.id + "&state=" + contentBean.status,
                )
            }

            intent?.getStringExtra(EXTRA_FROM).equals("template") -> {
                val contentBean = intent.getSerializableExtra(EXTRA_DATA) as ContentBean
                val workId = intent.getStringExtra(EXTRA_ID)
                findViewById<WebView>(R.id.webViewCreateWork).loadUrl(
                    baseUrl + "?id=" + id + "&token=" + token + "&device=1&workId=" + workId + "&state=" +
                        contentBean.status + "&isTemplate=1",
                )
            }
        }
        findViewById<WebView>(R.id.webViewCreateWork).getUrl().toString()
        // Converts the tap point from dp to px for this screen's density; simulateWebTap reads
        // these values.
        touchX = ScreenUtils.dpToPx(context, 24.0f)
        touchY = ScreenUtils.dpToPx(context, 27.0f)
    }

    /**
     * Builds the starting five entries: the type-0 entry, three type-1 pages with fixed URLs and
     * the type-2 add tile.
     */
    private fun initPageBanner() {
        pages.add(WorkPageModel("", 0))
        pages.add(WorkPageModel("http://www.baidu.com", 1))
        pages.add(WorkPageModel("https://www.oschina.net/", 1))
        pages.add(WorkPageModel("https://www.sina.com.cn/", 1))
        pages.add(WorkPageModel("", 2))
        pageAdapter = PageBannerAdapter(this, R.layout.fragment_h5_work_page, pages)
        findViewById<ViewPager2>(R.id.workBanner).adapter = pageAdapter
        // Keeps every entry present at setup laid out offscreen while another one is selected.
        findViewById<ViewPager2>(R.id.workBanner).offscreenPageLimit = pages.size
        findViewById<ViewPager2>(R.id.workBanner).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Registered before currentItem is set below, so the jump to entry 1 runs through
        // pageChangeCallback and enables the controls for a content page.
        findViewById<ViewPager2>(R.id.workBanner).registerOnPageChangeCallback(pageChangeCallback)
        // 20 dp on each side plus a 10 dp gap; the padding arithmetic is in applyBannerPadding.
        applyBannerPadding(
            findViewById<ViewPager2>(R.id.workBanner),
            ScreenUtil.dip2px(context, 20.0f),
            ScreenUtil.dip2px(context, 20.0f),
            ScreenUtil.dip2px(context, 10.0f),
        )

        // Starts on the first content page rather than on the leading entry.
        if (pages.size > 1) findViewById<ViewPager2>(R.id.workBanner).currentItem = 1
        else findViewById<ViewPager2>(R.id.workBanner).currentItem = 0
    }

    /**
     * Padding on the inner RecyclerView, with clipToPadding off, leaves neighbouring pages visible
     * at the edges. Example, horizontal: tlWidth 40 and pageMargin 20 give a left padding of 60 px.
     */
    private fun applyBannerPadding(
        viewPager2: ViewPager2,
        tlWidth: Int,
        brWidth: Int,
        pageMargin: Int,
    ) {
        // A negative margin is clamped to 0 before it feeds both the margin transformer and the
        // padding.
        val pagerPadding = if (pageMargin < 0) 0 else pageMargin
        val pageTransformer = CompositePageTransformer()
        // Scaling is combined with a fixed gap between neighbouring pages.
        pageTransformer.addTransformer(ScaleInTransformer())
        pageTransformer.addTransformer(MarginPageTransformer(pagerPadding))
        viewPager2.setPageTransformer(pageTransformer)
        // ViewPager2 holds its pages in a RecyclerView as its first child, so the padding has to
        // be set there for neighbours to show.
        val recyclerView = viewPager2.getChildAt(0) as RecyclerView

        // 按滑动方向设置内边距
        if (viewPager2.orientation == ViewPager2.ORIENTATION_VERTICAL) {
            recyclerView.setPadding(
                viewPager2.paddingLeft,
                tlWidth + abs(pagerPadding),
                viewPager2.paddingRight,
                brWidth + abs(pagerPadding),
            )
        } else {
            recyclerView.setPadding(
                tlWidth + abs(pagerPadding),
                viewPager2.paddingTop,
                brWidth + abs(pagerPadding),
                viewPager2.paddingBottom,
            )
        }
        // With clipping on, the padding area would hide the neighbouring pages instead of showing
        // them.
        recyclerView.clipToPadding = false
    }

    // 模拟点击h5
    private fun simulateWebTap() {
        val downTime = SystemClock.uptimeMillis()
        val eventTime = SystemClock.uptimeMillis() + 100

        val downEvent =
            MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, touchX.toFloat(), touchY.toFloat(), 0)
        findViewById<WebView>(R.id.webViewCreateWork).dispatchTouchEvent(downEvent)

        val upEvent =
            MotionEvent.obtain(downTime + 1000, eventTime + 1000, MotionEvent.ACTION_UP, touchX.toFloat(), touchY.toFloat(), 0)
        findViewById<WebView>(R.id.webViewCreateWork).dispatchTouchEvent(upEvent)
    }

    /**
     * Broadcasts a media scan request for uri; called after each successful file pick.
     */
    private fun notifyMediaScanner(uri: Uri?) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        sendBroadcast(intent)
    }
    override fun getWebView(): WebView {
        return findViewById(R.id.webViewCreateWork)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crate_work
    }

    /**
     * Handles results from the reorder screen (2457), the photo picker (101) and QR creation. Only
     * OK results change state, except the cancelled 101 result, which releases the pending chooser
     * callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == qrRequestCode) {
            val imageUrl = data?.getStringExtra("qrUrl")
        } else if (resultCode == RESULT_OK && requestCode == 2457) {
            // setList replaces the adapter data with the reordered content pages. The leading
            // entry and the add tile then go back into pages at index 0 and at the end, and
            // notifyDataSetChanged redraws everything.
            pageAdapter?.setList(data?.getSerializableExtra("pages") as ArrayList<WorkPageModel>)
            pages.add(0, WorkPageModel("", 0))
            pages.add(pages.size, WorkPageModel("", 2))
            pageAdapter?.notifyDataSetChanged()
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // Only the first photo is used. The single-uri callback is served first when both are
            // pending, and with neither pending a toast is shown.
            val photoList = data?.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
            val uri: Uri? = photoList?.get(0)?.uri
            if (uploadMessage!=null){
                deliverUploadMessage(resultCode,uri)
            }else if (filePathCallback != null) {
                deliverFilePathResult(resultCode, uri)
            } else {
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show()
            }
        } else if (
            (requestCode == 101 && resultCode == RESULT_CANCELED)
        ) {
            // Both pending callbacks receive null and are cleared, so neither is answered twice.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
        } else if (resultCode == RESULT_OK && requestCode == 10086) {
            val localUrl = data?.getStringExtra("url")
            val imageUrl = Uri.parse(localUrl)
        }
    }

    /**
     * While loaded is true, back taps the page at the stored point instead of closing the
     * activity.
     */
    override fun onBackPressed() {
        if (loaded) {
            simulateWebTap()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Removes the callback registered in initPageBanner.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<ViewPager2>(R.id.workBanner).unregisterOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Receives the two actions registered in initViews: the setting action closes the editor and
     * the reload action reloads the editing page.
     */
    override fun onBroadcastReceived(
        context: Context?,
        intent: Intent?,
    ) {
        super.onBroadcastReceived(context, intent)
        if (intent?.action.equals("cn.lansabex.hyt_android.setting")) {
            finish()
        }
        if (intent?.action.equals("cn.lansabex.hyt_android.reload.web")) {
            findViewById<WebView>(R.id.webViewCreateWork)?.reload()
        }
    }

    /**
     * Click listeners come first, then the banner, then the base class's setupWebView.
     * loadWorkPage follows and attaches the chrome client and JS bridge before loading. The
     * actions handled in onBroadcastReceived are registered last.
     */
    override fun initViews() {
        initViews2()
        setupClickListeners()
        initPageBanner()
        setupWebView()
        loadWorkPage(ApiUrls.localHomeUrl)
        registerActions(arrayOf("cn.lansabex.hyt_android.setting", "cn.lansabex.hyt_android.reload.web"))
    }

    private fun initViews2() {
    }

    /**
     * Methods callable from page script through the JsToAndroid name.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun backApp() {
            finish()
        }

        @JavascriptInterface
        fun goCall(tel: String) {
            // An empty number is refused with a toast and nothing is dialed.
            if (TextUtils.isEmpty(tel)) {
                ToastUtils.showToast(this@CreateWorkActivity, "手机号不能为空")
                return
            }
            AppUtils.dial(context, tel)
        }

        @JavascriptInterface
        fun goLogin() {
            AppSession.logout(context)
        }

        @JavascriptInterface
        fun issue(details: String) {
            val from =
                intent?.getStringExtra(EXTRA_FROM).toString()
            val contentBean = Gson().fromJson(details, ContentBean::class.java)
            val intent = Intent(context, PublishWorkActivity::class.java)
            intent.putExtra("EXTRA_ID", contentBean.id)
            intent.putExtra(EXTRA_FROM, from)
            intent.putExtra(EXTRA_DATA, contentBean)
            (this@CreateWorkActivity).startActivity(intent)
        }

        @JavascriptInterface
        fun saveWork() {
            LogUtils.d("alex----saveWork")
            sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
        }
    }
}
