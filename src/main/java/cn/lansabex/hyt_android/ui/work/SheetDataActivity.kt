/*
 * Shows one work item's submitted form data in a SmartTable and lets the user delete rows or open
 * related screens. initViews reads the work id and calls loadSheetData, which posts to the
 * statistics endpoint, stores the reply in sheetResponseData and builds either a read-only table
 * or a table with a check column. The text of the right title label doubles as the mode flag: "设置"
 * means read-only with a menu, "取消" means selection mode, and empty means there are no rows. The
 * menu, delete and cancel actions all rebuild the table from the stored reply, so they depend on a
 * load having succeeded first.
 */
package cn.lansabex.hyt_android.ui.work

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.SheetWrapModel
import cn.lansabex.hyt_android.ui.me.ContactActivity
import cn.lansabex.hyt_android.ui.me.ImportWorkContactActivity
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.util.AvatarTransform
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.util.SheetDataBuilder
import cn.lansabex.hyt_android.util.click.ThrottleGuard

import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.column.ColumnInfo
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.format.draw.BitmapDrawFormat
import com.bin.david.form.data.format.draw.ImageResDrawFormat
import com.bin.david.form.data.format.draw.MultiLineDrawFormat
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.bin.david.form.data.format.title.TitleImageDrawFormat
import com.bin.david.form.data.table.ArrayTableData
import com.bin.david.form.data.table.TableData
import com.bin.david.form.listener.OnColumnClickListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget

/**
 * BaseActivity drives the lifecycle here: getLayoutId supplies the layout, initViews wires the
 * views and starts the first load, and onBroadcastReceived reloads on push actions.
 */
class SheetDataActivity : BaseActivity() {

    /**
     * One table cell; type picks the draw format in formatColumns, and only check cells use
     * checked and id.
     */
    class SheetModel(title: String, type: String) {
        var title: String = title
        /**
         * The factories below also create the types "down", "avatar" and "check".
         */
        var type: String = type   // name，text,time,number
        var avatarUrl: String = ""
        var checked: Boolean = false
        var id: String = ""

        /**
         * The string form is the title, which is empty for avatar and check cells.
         */
        override fun toString(): String {
            return this.title
        }

        /**
         * Builds cells of each type so callers never set type strings by hand.
         */
        companion object ModelFactory {
            fun newName(name: String) = SheetModel(name, "name")
            /**
             * Treats the input as seconds. For example "90" becomes 90000 ms before formatting. A
             * value that does not parse is caught and passed as 0.
             */
            fun newTime(name: String): SheetModel {
                var dd = 0L
                try {
                    dd = name.toLong()
                } catch (e: Exception) {
                }
                val rr: String = AppUtils.getTimeCompareString(dd*1000, "yyyy/MM/dd HH:mm:ss")
                return SheetModel(rr, "time")
            }
            fun newDown(name: String) = SheetModel(name, "down")
            fun newText(name: String) = SheetModel(name, "text")
            /**
             * The title stays empty; the image is fetched by the avatar draw format in
             * formatColumns.
             */
            fun newAvatar(url: String): SheetModel {
                val model = SheetModel("", "avatar")
                model.avatarUrl = url
                return model
            }
            /**
             * Every check cell starts unchecked; id is what deleteSelected later sends to the
             * server.
             */
            fun newCheck(id: String): SheetModel {
                val model = SheetModel("", "check")
                model.checked = false
                model.id = id
                return model
            }
            /**
             * The number becomes the title text, so the number 7 shows as "7".
             */
            fun newNumber(number: Int): SheetModel {
                val model = SheetModel("$number", "number")
                return model
            }
        }

    }

    /**
     * Set from EXTRA_ID in initViews and sent as "wid" or "works_id" in the requests.
     */
    var workId: String = ""
    /**
     * Titles handed to SheetDataBuilder and to ArrayTableData.create as the column headers.
     */
    var columnTitles: List<String> = ArrayList()

    /**
     * Loaded avatar bitmaps keyed by URL. The key may be null when a cell is null.
     */
    private var bitmapCache: HashMap<String?, Bitmap> = HashMap()

    /**
     * Only the latest menu popup is kept, so showPopupMenu can dismiss it before building a new
     * one.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Set by both build methods. The delete button and the click listeners read column 0 from
     * whichever table was built last.
     */
    private lateinit var tableData: ArrayTableData<SheetModel>

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, so a drawable resource can be
     * returned where BitmapDrawFormat needs a Bitmap.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth    // 取 drawable 的长宽
        val height = drawable.intrinsicHeight
        // Drawables that are not opaque need an alpha channel (ARGB_8888, 4 bytes per pixel).
        // Opaque ones fit in RGB_565 at 2 bytes per pixel.
        val config =
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565 // 取 drawable 的颜色格式
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            config
        )     // 建立对应 bitmap
        val canvas = Canvas(bitmap)                // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)                                // 把 drawable 内容画到画布中
        return bitmap
    }

    /// 原来表单的绘制
    private fun buildReadOnlyTable(cells: Array<Array<SheetModel>>) {
        // Read-only mode hides the delete button. No click listeners are attached to this table
        // data.
        findViewById<TextView>(R.id.btnDel).visibility = View.GONE
        val titles = this.columnTitles.toTypedArray()
        val data = ArrayTableData.create<SheetModel>(
            "日程表",
            titles,
            cells,
            TextDrawFormat<SheetModel>()
        )
        this.tableData = data

        formatColumns(data)

        this.findViewById<SmartTable<SheetModel>>(R.id.sheetTable)?.setTableData(data)
    }

    /**
     * Picks a draw format per column from the type of its first cell, so every column must hold at
     * least one row and be of one type throughout.
     */
    private fun formatColumns(tableData: TableData<SheetModel>) {
        for (col in tableData.columns) {
            // The first row decides the whole column, because datas[0] throws on an empty column.
            val model = col.datas[0] as SheetModel
            // Number and check columns are marked fixed.
            if (model.type == "number") {
                col.isFixed = true
            }
            if (model.type == "check") {
                col.isFixed = true
            }
            // Avatar cells draw a bitmap and are filled asynchronously through bitmapCache.
            if (model.type == "avatar") {
                col.drawFormat = object :
                    BitmapDrawFormat<SheetModel?>(ScreenUtils.dp2px(context, 30.0f), ScreenUtils.dp2px(context, 30.0f)) {
                    override fun getBitmap(e: SheetModel?, value: String?, position: Int): Bitmap? {
                        // On a cache miss a Glide load starts and the default avatar is drawn at
                        // once. Once the load finishes, the cache holds the bitmap and the next
                        // redraw returns it from the else branch.
                        if (bitmapCache[e?.avatarUrl] == null) {
                            // 头像未缓存时异步加载，先显示默认头像
                            val options = RequestOptions()
                                .transform(AvatarTransform())
                                .circleCrop()
                                .error(R.mipmap.ic_default_me)
                            // Glide is bound to this activity. The result is cropped to a circle
                            // after AvatarTransform, and a failed load shows ic_default_me.
                            com.bumptech.glide.Glide.with(this@SheetDataActivity).asBitmap().load(e?.avatarUrl).apply(options).into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                    if (e != null) {
                                        bitmapCache.put(e.avatarUrl, bitmap)
                                    }
                                    // Forces the table to redraw so getBitmap runs again and finds
                                    // the cached bitmap.
                                    findViewById<SmartTable<SheetModel>>(R.id.sheetTable).refreshDrawableState()
                                    findViewById<SmartTable<SheetModel>>(R.id.sheetTable).invalidate()
                                }
                            })
                            // If the default resource cannot be loaded, null is returned for this
                            // draw.
                            val drawable = getDrawable(R.mipmap.ic_default_me)
                            return if (drawable == null) null else drawableToBitmap(drawable)
                        } else {
                            return bitmapCache[e?.avatarUrl]
                        }
                    }
                }
            }

            // The check icon follows each cell's checked flag, so toggling the flag and
            // invalidating the table is enough to update it.
            if (model.type == "check") {
                col.drawFormat = object : ImageResDrawFormat<SheetModel>(ScreenUtils.dp2px(context, 15.0f), ScreenUtils.dp2px(context, 15.0f)) {

                    override fun getResourceID(e: SheetModel?, value: String?, position: Int): Int {
                        return if (e?.checked == true) {
                            R.mipmap.ic_home_recycel_s
                        } else {
                            R.mipmap.ic_home_recycel_uns
                        }
                    }

                    override fun getContext(): Context {
                        return this@SheetDataActivity
                    }
                }
            }

            // Text cells wrap inside a fixed width instead of stretching the column.
            if (model.type == "text") {
                col.drawFormat = object : MultiLineDrawFormat<SheetModel>(ScreenUtils.dp2px(context, 200.0f)) {
                }
            }
        }
    }

    /**
     * Shared by the row click listener, the "全选" column click and applyTitleFormat, which draws
     * the header icon from it.
     */
    private var checkedAll: Boolean = false

    /**
     * Replaces the title format with one that reads checkedAll, then invalidates so the "全选"
     * header icon updates at once. Every other column header gets resource 0, meaning no icon.
     */
    private fun applyTitleFormat(tableData: ArrayTableData<SheetModel>) {
        tableData.titleDrawFormat = object: TitleImageDrawFormat(
            ScreenUtils.dp2px(context, 15.0f),
            ScreenUtils.dp2px(context, 15.0f),
            0,
            5
        ) {
            override fun getResourceID(column: Column<*>?): Int {
                return if (column?.columnName.equals("全选")) {
                    if (checkedAll) {
                        R.mipmap.ic_home_recycel_s
                    } else {
                        R.mipmap.ic_home_recycel_uns
                    }
                } else {
                    0
                }
            }

            override fun getContext(): Context {
                return this@SheetDataActivity
            }
        }
        // Without the invalidate the new header icon would not show until the next redraw.
        this.findViewById<SmartTable<SheetModel>>(R.id.sheetTable).refreshDrawableState()
        this.findViewById<SmartTable<SheetModel>>(R.id.sheetTable).invalidate()
    }

    /// 可编辑的表单
    private fun buildEditableTable(cells: Array<Array<SheetModel>>) {
        // Selection mode shows the delete button. Its text and click action are set by the menu in
        // showPopupMenu.
        findViewById<TextView>(R.id.btnDel).visibility = View.VISIBLE
        // The rows start unchecked, and so does select-all.
        checkedAll = false

        val titles = this.columnTitles.toTypedArray()
        val data = ArrayTableData.create<SheetModel>(
            "日程表",
            titles,
            cells,
            TextDrawFormat<SheetModel>()
        )
        this.tableData = data

        formatColumns(data)

        // The first title format always shows the unchecked icon, which matches checkedAll being
        // false. applyTitleFormat replaces it after the first click.
        this.tableData.titleDrawFormat = object: TitleImageDrawFormat(
            ScreenUtils.dp2px(context, 15.0f),
            ScreenUtils.dp2px(context, 15.0f),
            0,
            5
        ) {
            override fun getResourceID(column: Column<*>?): Int {
                return if (column?.columnName.equals("全选")) {
                    R.mipmap.ic_home_recycel_uns
                } else {
                    0
                }
            }

            override fun getContext(): Context {
                return this@SheetDataActivity
            }
        }

        // The data is given to the view before the listeners are attached, and the listeners close
        // over this view.
        val tab = this.findViewById<SmartTable<SheetModel>>(R.id.sheetTable)
        tab?.tableData = tableData

        // Toggles a check cell, then recomputes select-all from column 0. For example, with 3 rows
        // and 2 already checked, checking the third sets checkedAll to true.
        this.tableData.setOnItemClickListener(object : TableData.OnItemClickListener<SheetModel> {
            override fun onClick(column: Column<SheetModel>?, value: String?, model: SheetModel?, col: Int, row: Int) {
                // Clicks that come too soon after the previous one on this table data are ignored.
                if (ThrottleGuard.isThrottled(tableData)) return
                if (model?.type == "check") {
                    model.checked = !model.checked
                    tab.refreshDrawableState()
                    tab.invalidate()
                }
                // Runs for clicks on any cell, not only check cells. An empty column 0 leaves all
                // true.
                var all = true
                for (d in tableData.columns[0].datas) {
                    if (!(d as SheetModel).checked) {
                        all = false
                        break
                    }
                }
                checkedAll = all
                applyTitleFormat(tableData)
            }

        })

        // A click on the "全选" header flips checkedAll and copies it into every row of column 0.
        // The other headers do nothing.
        tab.setOnColumnClickListener(object : OnColumnClickListener {
            override fun onClick(columnInfo: ColumnInfo) {
                val col = columnInfo.column
                if (col.columnName == "全选") {
                    checkedAll = !checkedAll
                    for (d in tableData.columns[0].datas) {
                        (d as SheetModel).checked = checkedAll
                    }
                    applyTitleFormat(tableData)
                }
            }
        })

    }

    /// 获得数据，generate
    private fun loadSheetData() {
        // Posts wid and is_export=1, plus pushId only when the intent carried EXTRA_PUSH_ID.
        val params = HttpParams()
        params.put("wid", workId)
        params.put("is_export", "1")
        if (intent.hasExtra(EXTRA_PUSH_ID)) {
            params.put("pushId", intent.getStringExtra(EXTRA_PUSH_ID))
        }
        OkGo.post<SheetWrapModel>(ApiUrls.statisticsFormData)
            .params(params)
            .execute(object : JsonCallback<SheetWrapModel>(context, false) {
                // The loading indicator shown here is hidden in onFinish, which follows both
                // success and failure.
                override fun onStart(request: Request<SheetWrapModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    showLoading()
                }

                override fun onSuccess(response: Response<SheetWrapModel>?) {
                    super.onSuccess(response)
                    // A null body throws here. A non-null body becomes the shared reply that later
                    // rebuilds read from.
                    sheetResponseData = response?.body()!!
                    val dd = sheetResponseData.list

                    // Announces each successful load with the work id.
                    sendBroadcast(Intent("cn.lansabex.hyt_android.reback").apply {
                        putExtra("wid", workId)
                    })

                    val right = findViewById<TextView>(R.id.title_layout_tv_right)
                    // If selection mode is active, for example when a push arrives mid-edit, the
                    // table is rebuilt with check boxes so the mode is kept.
                    if (right.text == "取消") {
                        val cc = SheetDataBuilder.buildTableWithSelect(true, columnTitles, sheetResponseData)
                        buildEditableTable(cc)
                    } else {
                        // With no rows the label becomes empty, so later taps on it match neither
                        // branch in initViews, and the empty view is shown instead of a table.
                        if ( dd.size == 0) {
                            right.text = ""
                            findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                        } else {
                            right.text = "设置"
                            findViewById<View>(R.id.emptyView).visibility = View.GONE
                            // Only this path goes through buildFixedTitleTable, which styles the
                            // table before building it.
                            val cc = SheetDataBuilder.buildTable(columnTitles, sheetResponseData)
                            buildFixedTitleTable(cc)
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

            })
    }

    /**
     * Sends the ids as a JSON array, for example ["a","b"], along with works_id.
     */
    private fun addToContacts(idList: ArrayList<String>) {
        OkGo.post<Void>(ApiUrls.addContacts)
            .params("contacts_data", Gson().toJson(idList))
            .params("works_id", workId)
            .execute(object : JsonCallback<Void>(context, false) {
                override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    showLoading()
                }

                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    // Opens the contacts screen, then returns this screen to read-only mode behind
                    // it.
                    startActivity(Intent(context, ContactActivity::class.java))
                    val right = findViewById<TextView>(R.id.title_layout_tv_right)
                    right.text = "设置"
                    val cc = SheetDataBuilder.buildTable(columnTitles, sheetResponseData)
                    buildReadOnlyTable(cc)
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

            })

    }

    /**
     * Sends the ids as one comma-separated string, so ["a","b"] becomes "a,b".
     */
    fun deleteSelected(idList: ArrayList<String>) {
        OkGo.post<Void>(ApiUrls.removeForm)
            .params("ids", idList.joinToString(","))
            .execute(object : JsonCallback<Void>(context, false) {
                override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    showLoading()
                }

                // loadSheetData only starts an async request, and the label is set to "设置" right
                // after it. By the time the reply arrives, onSuccess takes the read-only branch.
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                    ToastUtils.showToast(this@SheetDataActivity, "删除成功")
                    loadSheetData()
                    val right = findViewById<TextView>(R.id.title_layout_tv_right)
                    right.text = "设置"
                    sendBroadcast(Intent("cn.lansabex.hyt_android.reback"))
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

            })
    }

    /**
     * Config changes stay on the SmartTable view, so later rebuilds keep this styling: no table
     * title, no row or column sequences, a pinned header and header colours.
     */
    private fun buildFixedTitleTable(cells: Array<Array<SheetModel>>) {
        val tb = findViewById<SmartTable<TableData<*>>?>(R.id.sheetTable)
        val config = tb?.config
        config?.isShowTableTitle = false
        config?.isShowXSequence = false
        config?.isShowYSequence = false
        config?.verticalPadding = 30
        config?.columnTitleVerticalPadding = 20
        config?.columnTitleBackground = BaseBackgroundFormat(Color.parseColor("#E4EAEC"))
        config?.columnTitleStyle?.textColor = Color.parseColor("#3E3E3E")
        config?.isFixedTitle = true

        // The config is set before the data is set inside buildReadOnlyTable, so the first draw
        // uses it.
        buildReadOnlyTable(cells)

    }

    /**
     * Any popup still showing is dismissed and a new one is built on every call.
     */
    private fun showPopupMenu(anchor: View) {
        if (this.popupWindow != null) {
            if (this.popupWindow?.isShowing == true) {
                popupWindow?.dismiss()
            }
        }
        this.popupWindow = PopupWindow(context)
        val window = this.popupWindow
        val rootView = View.inflate(context, R.layout.pop_form_menu, null) //打气筒实例化一个视图
        window!!.contentView = rootView /*设置内容视图*/
        window.width = ScreenUtils.dp2px(context, 127.0f) /*设置弹框的宽度*/
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) /*设置弹框的背景*/
        window.isOutsideTouchable = false
        window.isFocusable = true /*设置弹框获取焦点，防止点击屏幕其它地方时弹框不消失*/
        // Offsets the popup left by the anchor's width and up by 30 px. For example, a 120 px wide
        // anchor puts the popup's left edge 120 px left of the anchor.
        window.showAsDropDown(anchor, -anchor.width, -30)

        rootView.findViewById<TextView>(R.id.tvFormRemind).text = "表单提醒"
        rootView.findViewById<TextView>(R.id.tvFormRemind).setOnClickListener {
            // Opens the reminder screen for this work id.
            val intent = Intent(context, SheetDataRemindActivity::class.java)
            intent.putExtra("extra_work_id", workId)
            startActivity(intent)
            window.dismiss()
        }
        rootView.findViewById<TextView>(R.id.tvDelForm).text = "删除数据"
        // Enters selection mode: the label becomes "取消" and the table is rebuilt with a check
        // column.
        rootView.findViewById<TextView>(R.id.tvDelForm).setOnClickListener {
            val right = findViewById<TextView>(R.id.title_layout_tv_right)
            right.text = "取消"
            val cc = SheetDataBuilder.buildTableWithSelect(true, columnTitles, sheetResponseData)
            buildEditableTable(cc)

            findViewById<TextView>(R.id.btnDel).text = "删除"
            // The listener is reassigned each time this menu item is chosen. It collects the ids
            // of checked rows in column 0.
            findViewById<TextView>(R.id.btnDel).setOnClickListener {
                val dd = ArrayList<String>()
                for (d in tableData.columns[0].datas) {
                    val item = d as SheetModel
                    if (item.checked) {
                        dd.add(item.id)
                    }
                }
                // If nothing is checked, a toast is shown and no request is sent.
                if (dd.size == 0) {
                    ToastUtils.showToast(this@SheetDataActivity, "请选择要删除的表单项")
                } else {
                    deleteSelected(dd)
                }
            }

            window.dismiss()
        }
        rootView.findViewById<TextView>(R.id.tvAddContactForm).text = "添加到联系人"
        // Opens the import screen with type "work" and this work id.
        rootView.findViewById<TextView>(R.id.tvAddContactForm).setOnClickListener {
            val intent = Intent(context, ImportWorkContactActivity::class.java)
            intent.putExtra("type", "work")
            intent.putExtra("workId", this.workId)
            startActivity(intent)
            window.dismiss()
        }
    }


    /**
     * Assigned only in loadSheetData's onSuccess. The cancel and menu actions read it, so they
     * need a load to have succeeded first.
     */
    private lateinit var sheetResponseData: SheetWrapModel

    /**
     * Intent extra keys: EXTRA_ID is read in initViews and EXTRA_PUSH_ID in loadSheetData.
     */
    companion object {
        const val EXTRA_ID = "extra_id"
        const val EXTRA_PUSH_ID = "extra_push_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sheet_data_test
    }

    /**
     * Reloads the sheet on the push action registered in initViews. The reload keeps the current
     * mode, as noted in loadSheetData.
     */
    override fun onBroadcastReceived(context: Context?, intent: Intent?) {
        super.onBroadcastReceived(context, intent)
        when (intent?.action) {
            "cn.lansabex.hyt.push" -> {
                loadSheetData()
            }
        }
    }

    override fun initViews() {
        setTitleText("表单")
        registerActions(arrayOf("cn.lansabex.hyt.push"))
        // A missing extra makes workId the text "null", because toString is called on a null
        // String?.
        workId = intent.getStringExtra(EXTRA_ID).toString()

        // 修改数据
        findViewById<TextView>(R.id.title_layout_tv_right).setOnClickListener {
            // Taps that come too soon after the previous one on this view are ignored.
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener
            val right = findViewById<TextView>(R.id.title_layout_tv_right)
            // "设置" opens the menu and "取消" leaves selection mode by rebuilding the read-only
            // table. An empty label does nothing.
            if (right.text == "设置") {
                showPopupMenu(it)
            } else if (right.text == "取消") {
                right.text = "设置"
                val cc = SheetDataBuilder.buildTable(columnTitles, sheetResponseData)
                buildReadOnlyTable(cc)
            }
        }
        // 屏幕切换
        findViewById<ImageView>(R.id.ivRoute).setOnClickListener {
            // The first tap always requests landscape, because the starting orientation is not
            // explicitly landscape. After that each tap switches orientation and icon.
            if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<ImageView>(R.id.ivRoute).setImageResource(R.mipmap.ic_sheet_route)
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                findViewById<ImageView>(R.id.ivRoute).setImageResource(R.mipmap.ic_sheet_route_over)
            }
        }

        // Starts the first load once the listeners are wired.
        this.loadSheetData()
    }
}
