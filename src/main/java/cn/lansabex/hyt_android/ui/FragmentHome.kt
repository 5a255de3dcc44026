/*
 * Shows the user's works as a list with cover, publish state, visitor and form counts, and wires
 * every row action: preview, edit, share, copy and delete. Row clicks open TipDialog,
 * WorkSettingDialog or WorkShareDialog, or start another activity, and network results are sent
 * back as broadcasts. The broadcasts registered in initData come back through onAction, which
 * patches single rows or reloads the whole list. Publishing before share or preview is a chain of
 * three callbacks: PublishConfirmListener, then PublishDetailCallback, then
 * PublishSuccessCallback. initData must run before any row is bound, because hostActivity is only
 * assigned there.
 */
package cn.lansabex.hyt_android.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.umeng.socialize.bean.SHARE_MEDIA
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.BaseListFragment
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.model.ContentDetailBean
import cn.lansabex.hyt_android.receive.PushPayload
import cn.lansabex.hyt_android.ui.home.RecycleBinActivity
import cn.lansabex.hyt_android.ui.work.CreateWorkActivity
import cn.lansabex.hyt_android.ui.work.PvDataActivity
import cn.lansabex.hyt_android.ui.work.SheetDataActivity
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.util.ShareHelper
import cn.lansabex.hyt_android.widget.EmptyAndRetryView
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import cn.lansabex.hyt_android.widget.TipDialog
import cn.lansabex.hyt_android.widget.WorkSettingDialog
import cn.lansabex.hyt_android.widget.WorkShareDialog
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.Serializable

/**
 * One page of ContentBean works, loaded from requestUrl by the base list fragment and bound row by
 * row in convert.
 */
class FragmentHome : BaseListFragment<ContentBean>() {
    /**
     * lateinit and assigned in initData; convert's preview click and showShareSheet read it, so
     * using either before initData throws UninitializedPropertyAccessException.
     */
    private lateinit var hostActivity: BaseActivity
    /**
     * Set only by initData when the fragment was created with from = "search"; it picks the empty
     * view and hides the search and recycle-bin icon.
     */
    var searchMode = false
    /**
     * Holds at most one share dialog: showShareSheet dismisses the previous one before building a
     * new one, and onActivityResult forwards results to its cover dialog.
     */
    var shareDialog: WorkShareDialog? = null

    /**
     * Builds the adapter's empty view: a plain "nothing found" text in search mode, otherwise a
     * create-work prompt.
     */
    private fun showEmptyView() {
        initViews()
        if (searchMode) {
            val contentView = LayoutInflater.from(context).inflate(
                R.layout.view_search_result_empty, null, false
            )
            contentView.findViewById<TextView>(R.id.tvSearchResultEmpty)
                .apply { text = "没有找到相关作品" }
            // Uses a safe call, so nothing is set while the adapter is still null.
            adapter?.setEmptyView(contentView)
        } else {
            val contentView = LayoutInflater.from(context).inflate(
                R.layout.view_work_empty, null, false
            )
            adapter?.setEmptyView(contentView)
            contentView.findViewById<TextView>(R.id.tvCreateWork).apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Every click handler here starts with this check and returns early when
                        // ThrottleGuard reports the view as throttled, which drops rapid repeat
                        // taps.
                        if (ThrottleGuard.isThrottled(view)) return
                        val localContext = this@FragmentHome.context ?: return
                        // The create screen opens only when the network check passes; otherwise a
                        // connection-failure toast is shown and nothing starts.
                        if (EmptyAndRetryView.networkChecker.isNetworkAvailable(localContext)) {
                            startActivity(
                                (Intent(this@FragmentHome.context, CreateWorkActivity::class.java)).putExtra(
                                    "extra_from",
                                    "main"
                                )
                            )
                        } else {
                            ToastUtils.showToast(
                                localContext,
                                "网络连接失败，请检查后重试！"
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * Shared by a row's long click and the more-menu delete. No dialog is created when the
     * fragment has no context.
     */
    private fun showDeleteDialog(b: ContentBean) {
        val ctx = context
        val tipDialog =
            if (ctx != null) TipDialog(ctx, "删除提示", "确认删除该作品？作品删除后可在回收站查看。") else null
        tipDialog?.show()
        tipDialog?.setButtonTexts("取消", "确认")
        if (tipDialog != null) {
            // Only the sure button sends the delete request; the cancel button is left to
            // TipDialog.
            tipDialog.setOnSureClickListener(object : TipDialog.TipClickListener {
                override fun onClick() {
                    val params = HttpParams()
                    params.put("works_id", b.id)
                    // Posts works_id to the remove endpoint. On success, the work.del broadcast
                    // makes onAction drop the matching row from items.
                    OkGo.post<Void>(ApiUrls.removeWorks)
                        .params(params)
                        .execute(object : JsonCallback<Void>(context, false, true) {
                            override fun onSuccess(response: Response<Void>?) {
                                super.onSuccess(response)
                                ToastUtils.showToast(this@FragmentHome.context!!, "删除成功")
                                // The removal itself happens in onAction when this broadcast
                                // arrives; notifyDataSetChanged below only redraws the current
                                // items.
                                this@FragmentHome.context?.sendBroadcast(
                                    Intent("cn.lansabex.hyt_android.work.del").putExtra("data", b)
                                )
                                adapter?.notifyDataSetChanged()
                                tipDialog.dismiss()
                            }
                        })
                }
            })
        }
    }

    /**
     * Opens the per-work settings dialog. With a null context nothing is built and show is skipped
     * through the safe call.
     */
    private fun showMoreMenu(con: Context?, b: ContentBean) {
        var helpDialog: WorkSettingDialog? = null
        if (con != null) {
            helpDialog =
                (WorkSettingDialog(con,
                    b,
                    object : WorkSettingDialog.WorkSettingCallback {
                        // Copy posts works_id to the copy endpoint. On success it sends a reback
                        // broadcast without a wid extra, which makes onAction reload the whole
                        // list so the new copy appears.
                        override fun onCopy() {
                            val params = HttpParams()
                            params.put("works_id", b.id)
                            OkGo.post<Void>(ApiUrls.copyWorks)
                                .params(params)
                                .execute(object : JsonCallback<Void>(con, false, true) {
                                    override fun onStart(request: Request<Void, out Request<*, *>>?) {
                                        super.onStart(request)
                                    }

                                    override fun onSuccess(response: Response<Void>?) {
                                        super.onSuccess(response)
                                        con?.let { ToastUtils.showToast(it, "复制成功") }
                                        con?.sendBroadcast(
                                            Intent("cn.lansabex.hyt_android.reback")
                                        )
                                    }
                                })
                        }

                        // Delete from the menu reuses the same confirmation path as a long click.
                        override fun onDelete() {
                            showDeleteDialog(b)
                        }
                    }))
        }
        helpDialog?.show()
    }

    /**
     * Needs a non-null activity, because of activity!!, and an initialised hostActivity.
     */
    private fun showShareSheet(item: ContentBean) {
        // Closes any sheet already open so that only one share dialog is referenced at a time.
        shareDialog?.dismiss()
        shareDialog = WorkShareDialog(activity!!, this, item)
        shareDialog?.apply {
            setOnShareClickListener(object : WorkShareDialog.ShareCallback {
                override fun onShare(position: Int, item: ContentBean, url: String) {
                    // Positions 0 to 3 index shareMediaList, so position 2 shares to its third
                    // entry. Position 4 copies the link. Any other position does nothing.
                    if (position < 4) {
                        ShareHelper.share(
                            hostActivity,
                            item,
                            url,
                            shareMediaList[position],
                            shareDialog!!
                        )
                    } else if (position == 4) {
                        // The copy action writes url to the system clipboard through the older
                        // text property, then confirms with a toast.
                        val clipboard: ClipboardManager =
                            hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.text = url
                        ToastUtils.showToast(hostActivity, "复制成功")
                    }
                }
            })
        }
        // The show call is guarded by isShowing, so a dialog that is already visible is not shown
        // again.
        if (!shareDialog!!.isShowing) {
            shareDialog!!.show()
        }
    }

    /**
     * from selects the message: "preview" and "share" are for unpublished works and "share1" is
     * for works with unpublished changes. Any other value gives an empty message.
     */
    private fun showPublishPrompt(b: ContentBean, from: String) {
        val content = when (from) {
            "preview" -> "该作品尚未发布，请先发布后再预览"
            "share" -> "该作品尚未发布，请先发布后再分享"
            "share1" -> "您的作品有部分内容还未发布。是否发布后再分享？"
            else -> ""
        }
        // A dialog is built only when a context exists. The sure button always starts the publish
        // chain through PublishConfirmListener.
        context?.let { TipDialog(it, content) }?.also { dialog ->
            dialog.show()
            dialog.setOnSureClickListener(PublishConfirmListener(this, b, from, dialog))


            // Only for "share1" does the cancel button do something here: it opens the share sheet
            // for the current version without publishing.
            if (from == "share1") {
                dialog.setButtonTexts("直接分享", "发布并分享")
                //点击取消
                dialog.setOnCancelClickListener(object : TipDialog.TipClickListener {
                    override fun onClick() {
                        showShareSheet(b)
                        dialog.dismiss()
                    }
                })
            } else if (from == "share") {
                //该作品尚未发布，请先发布后再分享
                dialog.setButtonTexts("取消", "发布并分享")
            } else if (from == "preview") {
                //该作品尚未发布，请先发布后再预览
                dialog.setButtonTexts("取消", "发布并预览")
            }
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.item_home_work
    }

    /**
     * Binds one work to a row. Listeners are set again on every bind, and each one captures the
     * bean b of that bind.
     */
    override fun convert(helper: BaseViewHolder, b: ContentBean) {
        val ivCover = helper.getView<ImageView>(R.id.itemIvUrlHome)
        val options = RequestOptions()
            .error(R.mipmap.ic_default_pic)
            .placeholder(R.mipmap.ic_default_pic)
            .transforms(
                com.bumptech.glide.load.MultiTransformation(
                    com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    RoundedCorners(18)
                )
            )
        // A cover that is empty, or equal to DEFAULT_COVER_URL, falls back to the bundled home
        // background. Both paths use the same center-crop, 18px rounded-corner options with the
        // default picture as placeholder and error image.
        if (!TextUtils.isEmpty(b.cover) && b.cover != DEFAULT_COVER_URL) {
            context?.let {
                com.bumptech.glide.Glide.with(it).load(b.cover).apply(options)
                    .into(ivCover)
            }
        } else {
            context?.let {
                com.bumptech.glide.Glide.with(it).load(R.mipmap.ic_home_default_bg)
                    .apply(options)
                    .into(ivCover)
            }
        }
        // 绑定时的状态，分享按钮按此状态处理
        val status = b.status
        // Status 2 hides the badge. Status 0 and status 1 show it with their own labels. Any other
        // status shows the badge with whatever text the recycled view last had.
        if (status == 2) {
            helper.getView<TextView>(R.id.itemUnPublishBg).visibility = View.GONE
            helper.getView<TextView>(R.id.itemTvUnPublishText).visibility = View.GONE
        } else {
            if (status == 0) {
                helper.setText(R.id.itemTvUnPublishText, "未发布")
            } else if (status == 1) {
                helper.setText(R.id.itemTvUnPublishText, "有变更")
            }
            helper.getView<TextView>(R.id.itemUnPublishBg).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.itemTvUnPublishText).visibility = View.VISIBLE
        }

        // Only last_client "pc" gets the PC icon; every other value, including null, gets the
        // mobile icon.
        if (b.last_client == "pc") {
            helper.getView<ImageView>(R.id.itemIvClientHome).setImageResource(R.mipmap.ic_work_by_pc)
        } else {
            helper.getView<ImageView>(R.id.itemIvClientHome)
                .setImageResource(R.mipmap.ic_work_by_mobile)
        }

        helper.getView<TextView>(R.id.itemTvTimeHome).text = b.updated
        helper.setText(
            R.id.itemTvTitleHome,
            if (TextUtils.isEmpty(b.title)) "未命名场景" else b.title
        )
        // The visitor text is "浏览 " plus pv. The prefix is three characters (two characters and a
        // space), so the span below colors only the number. For pv = 42 the text is "浏览 42", its
        // length is 5, and indices 3 to 5 are colored blue.
        helper.setText(R.id.tvPvData, "浏览 ${b.pv}")
        val svTv = helper.getView<TextView>(R.id.tvPvData).text.toString()
        val ssb = SpannableStringBuilder(svTv)
        ssb.setSpan(
            ForegroundColorSpan(Color.parseColor("#1A7AF8")),
            3,
            svTv.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        helper.getView<TextView>(R.id.tvPvData).text = ssb
        // formCount is shown as a plain number.
        helper.setText(R.id.tvSheetData, b.formCount.toString())

        // The red dot is visible exactly when formIsRead is true. onAction clears it for a wid
        // broadcast without status, and push payloads set it.
        if (b.formIsRead) {
            helper.getView<View>(R.id.redDot).visibility = View.VISIBLE
        } else {
            helper.getView<View>(R.id.redDot).visibility = View.GONE
        }
        // Returning true consumes the long press, so the row's normal click listener below does
        // not also fire.
        helper.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                //长按删除
                showDeleteDialog(b)
                return true
            }
        })

        // Opens the settings menu with the copy and delete actions.
        helper.getView<ImageView>(R.id.ivHomeWorkDotMore).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                showMoreMenu(context, b)
            }
        })
        // The visitor and form-data areas both pass only the work id, as extra_id, to their detail
        // screens.
        helper.getView<View>(R.id.llvisitors).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return

                val intent = (Intent(context, PvDataActivity::class.java))
                intent.putExtra("extra_id", b.id)
                context?.startActivity(intent)
            }
        })
        helper.getView<View>(R.id.llSheetData).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                val intent = (Intent(context, SheetDataActivity::class.java))
                intent.putExtra("extra_id", b.id)
                context?.startActivity(intent)
            }
        })
        helper.getView<TextView>(R.id.tvHomeWorkEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                //跳转编辑（此过程不调用发布）
                if (b.last_client == "pc") {
                    // PC-made works get a warning first, and only the sure button opens the
                    // editor. Mobile works open the editor directly with the same extras.
                    val tipDialog =
                        context?.let {
                            TipDialog(
                                it,
                                "温馨提示",
                                "此作品为电脑端作品，如果要在APP进行修改，文本样式可能会发生较大变化，建议您到电脑端编辑。"
                            )
                        }
                    tipDialog?.setButtonTexts("暂不修改", "坚持编辑")
                    tipDialog?.show()
                    tipDialog?.setOnSureClickListener(object : TipDialog.TipClickListener {
                        override fun onClick() {
                            val intent = Intent(context, CreateWorkActivity::class.java)
                            intent.putExtra("extra_id", b.id)
                            intent.putExtra("extra_from", "edit").putExtra("extra_data", b)
                            context?.startActivity(intent)
                            tipDialog?.dismiss()
                        }

                    })
                } else {
                    val intent = Intent(context, CreateWorkActivity::class.java)
                    intent.putExtra("extra_id", b.id)
                    intent.putExtra("extra_from", "edit").putExtra("extra_data", b)
                    context?.startActivity(intent)
                }
            }
        })

        helper.getView<TextView>(R.id.tvHomeWorkShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                //打开分享面板
                if (status == 0) {
                    // Uses the status captured at bind time: 0 prompts to publish and share, 1
                    // offers sharing directly or publishing first, 2 shares at once. After
                    // publishing, notifyDataSetChanged rebinds the row, so the next tap sees the
                    // new status.
                    showPublishPrompt(b, "share")
                } else if (status == 1) {
                    showPublishPrompt(b, "share1")
                } else if (status == 2) {
                    showShareSheet(b)
                }
            }
        })
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                //跳转预览（此过程不调用发布）
                if (b.status != 2) {
                    // Reads b.status live, not the captured status. Any status other than 2 asks
                    // the user to publish before previewing.
                    showPublishPrompt(b, "preview")
                } else {
                    //已发布的时候
                    TemplatePreviewDialog(
                        hostActivity,
                        b.id,
                        "编辑",
                        b
                    ).show()
                }
            }
        })


    }

    data class WorkStatus(val code: Int, val msg: String) : Serializable

    /**
     * Handles the three broadcasts registered in initData. Each block checks its own action, so
     * one intent is handled by at most one block.
     */
    override fun onAction(context: Context?, intent: Intent?) {
        super.onAction(context, intent)
        // A reback broadcast with a wid but no status clears that row's red dot. With both wid and
        // status it marks the row as published. Without a wid it reloads all data.
        if (intent?.action == "cn.lansabex.hyt_android.reback") {
            if (intent!!.hasExtra("wid")) {
                // Sent by PublishSuccessCallback after a publish done for sharing. Only the first
                // row with a matching id is updated.
                if (intent!!.hasExtra("status")) {
                    for ((i, bean) in items.withIndex()) {
                        if (bean.id == intent.getStringExtra("wid")) {
                            bean.status = 2
                            adapter?.notifyItemChanged(i)
                            break
                        }
                    }
                } else {
                    // This branch sets formIsRead to false, which hides the red dot for that work.
                    for ((i, bean) in items.withIndex()) {
                        if (bean.id == intent.getStringExtra("wid")) {
                            bean.formIsRead = false
                            adapter?.notifyItemChanged(i)
                            break
                        }
                    }
                }
            } else {
                //刷新列表的全部数据
                loadData()
            }
        }
        // The data extra must be a ContentBean, because the cast is unchecked. The first item with
        // the same id is removed, and the list reloads when it becomes empty.
        if (intent?.action == "cn.lansabex.hyt_android.work.del") {
            val b = intent?.getSerializableExtra("data")
            val work: ContentBean = b as ContentBean
            // The loop breaks right after remove, so the list is not iterated again after it
            // changed.
            for (i in items) {
                if (i.id == work.id) {
                    items.remove(i)
                    break
                }
            }
            adapter?.notifyDataSetChanged()
            if (items.size == 0) loadData()
        }
        // 推送：更新对应作品的表单数和红点
        if (intent?.action == "cn.lansabex.hyt.push") {
            // Only payloads of type "1" are applied. They copy formIsRead and formCount onto the
            // matching work and redraw that one row.
            var b = intent?.getSerializableExtra("data")
            var work: PushPayload? = b as PushPayload?
            if (work?.type == "1") {
                for ((index, i) in items.withIndex()) {
                    if (i.id == work.worksId) {
                        i.formIsRead = work.formIsRead
                        i.formCount = work.formCount
                        adapter?.notifyItemChanged(index)
                        break
                    }
                }
            }
        }
    }

    /**
     * Configures the page for search or home mode, assigns hostActivity, wires the header icons
     * and registers the broadcast actions. All of this must happen before rows are bound.
     */
    override fun initData() {
        setNodeName("result")
        // Search mode hides the title group and status-bar spacer and sends the keyword as the
        // search request parameter.
        if (arguments?.getString("from") == "search") {
            requireView().findViewById<Group>(R.id.gpTitle).visibility = View.GONE
            searchMode = true
            params.put("search", arguments?.getString("keyWord"))
            requireView().findViewById<View>(R.id.homeStatusBar).visibility = View.GONE
        }
        // Hidden at start; onDataUpdated shows it again only when data arrived outside search
        // mode.
        requireView().findViewById<ImageView>(R.id.ivSearchRecycleBin).visibility = View.GONE
        // The cast fails unless the host activity is a BaseActivity; the publish callbacks cast
        // the same way.
        hostActivity = activity as BaseActivity
        // Sizes the spacer view to the status-bar height so the header starts below it.
        requireView().findViewById<View>(R.id.homeStatusBar).layoutParams.height =
            ScreenUtils.getStatusBarHeight(context)
        requireView().findViewById<ImageView>(R.id.ivRecycleBin).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // 回收站入口
                    if (ThrottleGuard.isThrottled(v)) return
                    startActivity(Intent(context, RecycleBinActivity::class.java))
                }
            }
        )

        requireView().findViewById<ImageView>(R.id.ivSearchRecycleBin).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // 搜索入口
                    if (ThrottleGuard.isThrottled(v)) return
                    startActivity(
                        (Intent(context, SearchActivity::class.java)).putExtra(
                            "from", SearchActivity.FROM_WORK
                        )
                    )
                }
            }
        )
        // The empty view is set here, after searchMode is known, so it matches the mode.
        showEmptyView()
        // These three action strings must match the ones sent by the delete, copy and publish code
        // and by the push sender.
        registerActions(arrayOf("cn.lansabex.hyt_android.reback", "cn.lansabex.hyt.push", "cn.lansabex.hyt_android.work.del"))

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun getRecyclerViewId(): Int {
        return R.id.homeRecycler
    }

    override fun getEmptyViewId(): Int {
        return R.id.homeRetry
    }

    override fun getRefreshLayoutId(): Int {
        return R.id.refreshHome
    }

    /**
     * The list endpoint stays the same in search mode; only the added search parameter differs.
     */
    override val requestUrl: String get() {
        return ApiUrls.myWorks
    }

    /**
     * Passes activity results on to the share dialog's cover dialog, if there is one, so it can
     * receive the picked result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareDialog?.coverDialog?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The search and recycle-bin icon is visible only in home mode and only when the update
     * contains at least one work.
     */
    override fun onDataUpdated(dataList: List<ContentBean>) {
        super.onDataUpdated(dataList)
        if (dataList.size > 0 && !searchMode) requireView().findViewById<ImageView>(R.id.ivSearchRecycleBin).visibility = View.VISIBLE
        else requireView().findViewById<ImageView>(R.id.ivSearchRecycleBin).visibility = View.GONE
    }

    companion object {
        /**
         * Covers equal to this value are treated as missing and drawn with the local default
         * background.
         */
        const val DEFAULT_COVER_URL = "https://cdn.example/20211028/1635412593686460f0b39.png"

        /**
         * Indexed by share-sheet position 0 to 3; showShareSheet handles position 4 itself as
         * copy-link.
         */
        var shareMediaList = arrayListOf(
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.SINA
        )

        /**
         * The from argument decides search mode: only "search" turns it on and uses keyWord.
         */
        @JvmStatic
        fun newInstance(keyWord: String, from: String): FragmentHome {
            val fragment = FragmentHome()
            val args = Bundle()
            args.putString("keyWord", keyWord)
            args.putString("from", from)
            fragment.arguments = args
            return fragment
        }
    }
    interface ActionListener {
        fun onAction()
    }

    /**
     * First step of the publish chain. It keeps the fragment, the work, the from value and the
     * prompt dialog so that later callbacks can reach them.
     */
    class PublishConfirmListener
        (
        val home: FragmentHome,
        val bean: ContentBean,
        val from: String,
        val dialog: TipDialog
    ) : TipDialog.TipClickListener {
        // Fetches the work's full details, sending its current status as state; the detail
        // callback then submits them back as published.
        override fun onClick() {
            OkGo.post<ContentDetailBean>(ApiUrls.worksDetails)
                .params("works_id", bean.id)
                .params("state", bean.status)
                .execute(PublishDetailCallback(this, home.context))
            // The prompt closes right away, while the request is still running; progress is shown
            // by the loading overlay.
            dialog.dismiss()
        }
    }

    /**
     * Second step. It shows loading on the host activity while the detail request runs and, on
     * success, re-posts the details as a published edit.
     */
    class PublishDetailCallback(
        val confirm: PublishConfirmListener,
        context: Context?,
    ) : JsonCallback<ContentDetailBean>(context, false, false) {

        override fun onSuccess(response: Response<ContentDetailBean>?) {
            super.onSuccess(response)
            val params = HttpParams()
            // The whole detail body goes through Gson into JSON and then into request parameters.
            // The fixed fields below are put after it, so they are the values sent for those keys.
            params.put(
                ToastUtils.jsonToParams(
                    Gson().toJson(
                        response?.body()
                    )
                )
            )
            // status 2 together with last_client "mobile" marks the work as published from the
            // app. This matches the status-2 case used in convert and onAction.
            params.put("works_id", confirm.bean.id)
            params.put("type", "1")
            params.put("last_client", "mobile")
            params.put("status", 2)
            // The loading overlay covers only the detail request; onFinish hides it when that
            // request ends, while this edit request may still be running.
            OkGo.post<Void>(ApiUrls.editWorks)
                .params(params)
                .execute(PublishSuccessCallback(this, confirm.home.context))
        }

        /**
         * Both overrides cast the fragment's activity to BaseActivity, so they need the fragment
         * to still be attached.
         */
        override fun onStart(request: Request<ContentDetailBean, out Request<*, *>>?) {
            super.onStart(request)
            (confirm.home.activity as BaseActivity).showLoading()
        }


        override fun onFinish() {
            super.onFinish()
            (confirm.home.activity as BaseActivity).hideLoading()
        }

        /**
         * Final step. It updates the local bean and then either opens sharing or opens the
         * preview, depending on from.
         */
        class PublishSuccessCallback(
            private val detail: PublishDetailCallback,
            context: Context?,
        ) : JsonCallback<Void>(context, false) {

            override fun onSuccess(response: Response<Void>?) {
                super.onSuccess(response)
                ToastUtils.showToast(detail.confirm.home.context!!, "发布成功")
                // The bean in items is changed directly, so the full rebind shows the row as
                // published without reloading.
                detail.confirm.bean.status = 2
                detail.confirm.home.adapter?.notifyDataSetChanged()
                // contains covers both "share" and "share1". "preview", like any other value,
                // opens the preview dialog instead.
                if (detail.confirm.from.contains("share")) {
                    val intent = Intent("cn.lansabex.hyt_android.reback")
                    intent.putExtra("wid", detail.confirm.bean.id)
                    intent.putExtra("status", detail.confirm.bean.status)
                    detail.confirm.home.context!!.sendBroadcast(intent)
                    // The broadcast is sent before the sheet opens. onAction then finds the same
                    // bean and sets status 2 again, which keeps any other registered list in step.
                    detail.confirm.home.showShareSheet(detail.confirm.bean)
                } else {
                    // Preview opens with "编辑" as its button label and the now-published bean.
                    TemplatePreviewDialog(
                        detail.confirm.home.hostActivity,
                        detail.confirm.bean.id,
                        "编辑",
                        detail.confirm.bean
                    ).show()
                }

            }
        }
    }
}
