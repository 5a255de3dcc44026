/*
 * Lists deleted works from ApiUrls.recycleBin through BaseListActivity, and lets each one be
 * restored or permanently deleted, singly or in a batch. Restore posts works_id, removes the row
 * locally and sends a broadcast, while permanent delete goes through a confirm dialog and then
 * reloads. Batch mode is shared state: selectMode decides how rows bind and react to taps, each
 * bean's isChecked marks it as selected, and updateSelectionState rebuilds the count, the id list
 * and the select-all icon from dataList. After each change, onDataLoaded(dataList) is called again
 * so the title button and the bottom delete bar match the list.
 */
package cn.lansabex.hyt_android.ui.home

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContentBean
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import cn.lansabex.hyt_android.widget.TipDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RecycleBinActivity :
    BaseListActivity<ContentBean>() {

    /**
     * When true, rows show a checkbox and a tap toggles isChecked; when false, a tap opens the
     * edit dialog.
     */
    private var selectMode = false
    var allSelected = false
    /**
     * selectedCount and selectedIds are derived values, valid only after updateSelectionState has
     * run.
     */
    var selectedCount = 0
    var selectedIds = mutableListOf<String>()

    /** 更新选中数量/按钮文案、选中 ID 列表，并同步「全选」按钮图标，供列表刷新与点选后调用 */
    private fun updateSelectionState() {
        val tempList=arrayListOf<String>()
        var selectNum=0
        for (bean in dataList) {
            if (bean.isChecked) {
                selectNum++
                tempList.add(bean.id)
            }
        }
        selectedIds.clear()
        selectedIds.addAll(tempList)
        findViewById<TextView>(R.id.tvDeleteRecycle).text = "彻底删除($selectNum)"
        // The selectNum != 0 check stops an empty list from counting as all selected. For example,
        // 3 of 3 checked shows the selected icon, while 0 of 0 shows the unselected one.
        if(selectNum==dataList.size&&selectNum!=0){
            findViewById<ImageView>(R.id.itemIvSelectAll)?.setImageResource(R.mipmap.ic_home_recycel_s)
            allSelected=true
        }else{
            findViewById<ImageView>(R.id.itemIvSelectAll)?.setImageResource(R.mipmap.ic_home_recycel_uns)
            allSelected=false
        }
        selectedCount=selectNum
    }

    /** 彻底删除确认：提示不可找回后，请求删除接口并刷新列表、退出多选模式 */
    private fun showDeleteConfirm(ids: String) {
        // ids is either one work id or a comma-joined list built by the batch delete button.
        val tipDialog = TipDialog(context, "彻底删除后，作品将无法找回！")
        tipDialog.show()
        tipDialog.setOnSureClickListener(object : TipDialog.TipClickListener {
            override fun onClick() {
                OkGo.post<Void>(ApiUrls.realRemoveWorks)//
                    .params("ids", ids)
                    .execute(object : JsonCallback<Void>(context, false) {
                        override fun onSuccess(response: Response<Void>?) {
                            super.onSuccess(response)
                            //列表刷新
                            ToastUtils.showToast(this@RecycleBinActivity, "删除成功")
                            // refresh() reloads from the server, while the lines after it leave
                            // select mode and recompute the header and bar from the list as it is
                            // now.
                            refresh()
                            selectMode = false
                            adapter?.notifyDataSetChanged()

                            onDataLoaded(dataList)

                        }

                        override fun onStart(request: Request<Void, out Request<*, *>>?) {
                            super.onStart(request)
                            showLoading()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            hideLoading()
                        }
                    })
                // The dialog closes as soon as the request is queued, without waiting for the
                // response.
                tipDialog.dismiss()
            }
        })

    }

    /** 编辑作品弹窗：隐藏「使用模板」按钮，供非多选模式下点击整项时调用 */
    private fun showEditDialog(item: ContentBean) {
        val dialog=TemplatePreviewDialog(this,item.id,"编辑",item)
        dialog.show()
        val useTemplate=dialog.findViewById<View>(R.id.tvUseTemplate)
        // A height of 0 plus a bottom margin of 0 collapse the use-template button. The cast needs
        // the button's parent to be a LinearLayout, or it throws ClassCastException.
        useTemplate.layoutParams.height=0
        val lp=dialog.findViewById<View>(R.id.tvUseTemplate).layoutParams as LinearLayout.LayoutParams
        lp.bottomMargin=0
    }

    override fun getLayoutId() = R.layout.activity_recycle_bin

    override fun getItemLayoutId() = R.layout.item_home_recycle_bin

    override fun getRefreshLayoutId() = R.id.recyclerBinRefresh

    override fun getRecyclerViewId() = R.id.recyclerBinRecycler

    override fun getApiUrl(): String {
        return ApiUrls.recycleBin
    }

    override fun convertItem(holder: BaseViewHolder, item: ContentBean) {
        // An empty cover, or a cover equal to this one fixed URL, shows the local default
        // background instead of loading through Glide.
        if (!TextUtils.isEmpty(item.cover)&&item.cover!="https://images.example/20211028/1635412593686460f0b39.png") {
            val options = RequestOptions().error(R.mipmap.ic_default_pic).placeholder(R.mipmap.ic_default_pic)
            Glide.with(context)
                .load(item.cover)
                .apply(options)
                .into(holder.getView<ImageView>(R.id.ivWorkPreview))
        }else{
            holder.getView<ImageView>(R.id.ivWorkPreview).setImageResource(R.mipmap.ic_home_default_bg)
        }
        holder.getView<View>(R.id.tvDelete).setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener

            showDeleteConfirm(item.id)
        }
        // Every status branch, including the else, hides both the status name and the publish
        // icon, so status never shows them in this list.
        if (item.status == 2) {
            holder.getView<View>(R.id.itemTvStatusName).visibility= View.GONE
            holder.getView<View>(R.id.itemIvPublishHome).visibility=View.GONE
        } else if(item.status == 1) {
            holder.getView<View>(R.id.itemTvStatusName).visibility= View.GONE
            holder.getView<View>(R.id.itemIvPublishHome).visibility=View.GONE
        } else if(item.status==3){
            holder.getView<View>(R.id.itemTvStatusName).visibility= View.GONE
            holder.getView<View>(R.id.itemIvPublishHome).visibility=View.GONE
        }else if(item.status==-1){
            holder.getView<View>(R.id.itemTvStatusName).visibility= View.GONE
            holder.getView<View>(R.id.itemIvPublishHome).visibility=View.GONE
        } else{
            holder.getView<View>(R.id.itemTvStatusName).visibility= View.GONE
            holder.getView<View>(R.id.itemIvPublishHome).visibility=View.GONE
        }
        //标题
        holder.setText(R.id.itemTvTitle,item.title)
        //保存时间
        holder.setText(R.id.tvLeftTime,"剩余保存时间:"+item.temp_remove_expired+"天")
        //放回
        holder.getView<TextView>(R.id.tvReBack).setOnClickListener {
            val params = HttpParams()
            params.put("works_id",item.id)
            OkGo.post<Void>(ApiUrls.restoreWorks)//
                .params(params)
                .execute(object : JsonCallback<Void>(context, false) {
                    override fun onSuccess(response: Response<Void>?) {
                        super.onSuccess(response)
                        //列表刷新
                        ToastUtils.showToast(this@RecycleBinActivity, "放回成功")
                        // The restored item is removed locally rather than reloaded. onDataLoaded
                        // then hides the title button and the bar if the list is now empty.
                        adapter?.remove(item)
                        adapter?.notifyDataSetChanged()
                        onDataLoaded(dataList)
                        // Other components can register for this action to learn that a work was
                        // restored.
                        val i=Intent("cn.lansabex.hyt_android.reback")
                        sendBroadcast(i)

                    }

                    override fun onStart(request: Request<Void, out Request<*, *>>?) {
                        super.onStart(request)
                        showLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })

        }
        // The shared bottom bar is shown or hidden on every bind, and in select mode each bound
        // row also recomputes the selection state.
        if(selectMode){
            holder.getView<ImageView>(R.id.itemIvSelect).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottomDelete).visibility=View.VISIBLE
            holder.getView<View>(R.id.rightDivider).visibility=View.GONE
            updateSelectionState()
        }else{
            holder.getView<View>(R.id.rightDivider).visibility=View.VISIBLE
            holder.getView<ImageView>(R.id.itemIvSelect).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llBottomDelete).visibility=View.GONE
        }

        if(item.isChecked){
            holder.getView<ImageView>(R.id.itemIvSelect).setImageResource(R.mipmap.ic_home_recycel_s)
        }else{
            holder.getView<ImageView>(R.id.itemIvSelect).setImageResource(R.mipmap.ic_home_recycel_uns)
        }

        holder.itemView.setOnClickListener {
            if (ThrottleGuard.isThrottled(it)) return@setOnClickListener

            if(!selectMode){
               showEditDialog(item)
            }else{
                // Flipping isChecked and rebinding redraws this row's icon; updateSelectionState
                // then refreshes the count, the ids and the select-all icon.
                item.isChecked=!item.isChecked
                adapter?.notifyDataSetChanged()
                updateSelectionState()
            }
        }

    }

    override fun onDataLoaded(dataList: List<ContentBean>) {
        super.onDataLoaded(dataList)

        if(dataList.size>0){
            if(!selectMode) {
                // The handler reads the current label text to decide between entering and leaving
                // select mode, so the label itself holds the toggle state. It is only installed
                // while not in select mode.
                setRightText("批量删除") {
                    if (findViewById<TextView>(R.id.title_layout_tv_right).text == "批量删除") {
                        findViewById<TextView>(R.id.title_layout_tv_right).text = "取消"
                        selectMode = true
                        adapter?.notifyDataSetChanged()
                        findViewById<LinearLayout>(R.id.llBottomDelete).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.title_layout_tv_right).text = "批量删除"
                        selectMode = false
                        adapter?.notifyDataSetChanged()
                        findViewById<LinearLayout>(R.id.llBottomDelete).visibility = View.GONE

                    }
                }
            }
        }else{
            // With no data, the title button and the bottom delete bar are both hidden.
            findViewById<TextView>(R.id.title_layout_tv_right).visibility= View.GONE
            findViewById<LinearLayout>(R.id.llBottomDelete).visibility=View.GONE
        }
    }

    override fun initViews() {
        setTitleText("作品回收站")
        setNodeName("result")
        initListView()

        val inflate=
            LayoutInflater.from(context).inflate(R.layout.view_empty,null,false)
        adapter?.setEmptyView(inflate)
        val ivEmpty=inflate.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmptyTop=inflate.findViewById<TextView>(R.id.tvEmptyTop)
        val tvEmpty=inflate.findViewById<TextView>(R.id.tvEmpty)
        ivEmpty.setImageResource(R.mipmap.ic_empty_recyclebin)
        tvEmptyTop.text="空空如也~"
        tvEmpty.text="暂无可删除作品"


        //全选
        findViewById<ImageView>(R.id.itemIvSelectAll).setOnClickListener {
                // allSelected flips and is then applied to every bean. For example, with 2 of 3
                // checked and allSelected false, one tap checks all 3.
                allSelected=!allSelected

                for( bean in dataList){
                     bean.isChecked=allSelected
                }
                adapter?.notifyDataSetChanged()
                updateSelectionState()
        }
        //批量删除
        findViewById<TextView>(R.id.tvDeleteRecycle).setOnClickListener {
            // selectedCount is only current after updateSelectionState, which runs on every bind
            // in select mode and after each toggle.
            if(selectedCount==0){
                ToastUtils.showToast(this,"请选择作品")
            }else {
                // This joins the ids with commas and no trailing separator, so ["a","b","c"]
                // becomes "a,b,c".
                val builder: StringBuilder = StringBuilder()
                selectedIds.forEachIndexed { index, element ->
                    builder.append(element+if(index==selectedIds.size-1)"" else ",")
                }
                showDeleteConfirm(builder.toString())
            }
        }

    }


}
