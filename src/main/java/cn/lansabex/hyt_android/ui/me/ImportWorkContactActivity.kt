/*
 * Shows the names and phone numbers collected for one work, grouped per submitted entry, and sends
 * the ticked ones to be imported. loadContacts fetches the groups by the workId extra and splits
 * each comma-joined name and mobile string into separate entries. It fills contactModeList, which
 * the outer adapter, the select-all handler and the confirm handler all read and change. Every
 * change to a tick goes through calCheckAll, which recounts the entries, updates the confirm label
 * and the select-all icon, and stores checkCount, used to block an empty submit. After a
 * successful import, confirming the result dialog sets RESULT_OK and finishes, which the works
 * list treats as a signal to close.
 */
package cn.lansabex.hyt_android.ui.me

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import cn.lansabex.hyt_android.model.AddContactModel
import cn.lansabex.hyt_android.model.ContactListModel
import cn.lansabex.hyt_android.model.ContactSingleModel
import cn.lansabex.hyt_android.model.WorksFormContactModel
import cn.lansabex.hyt_android.util.ScreenUtils
import cn.lansabex.hyt_android.widget.TipDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_import_work_contact.*
import java.io.Serializable

class ImportWorkContactActivity : BaseActivity() {
    /**
     * Select-all state; the select-all tap flips it and calCheckAll overwrites it, so it stays
     * true only when every entry is ticked.
     */
    var isCheckAll: Boolean = false
    var adapter: BaseQuickAdapter<ContactListModel, BaseViewHolder>? = null
    /**
     * Number of ticked entries as last computed by calCheckAll; when it is zero, the confirm
     * button shows a toast instead of sending.
     */
    var checkCount: Int = 0
    /**
     * Backing list shared with the outer adapter; loadContacts clears and refills it in place, so
     * the adapter sees new data on notifyDataSetChanged.
     */
    var contactModeList = mutableListOf<ContactListModel>()
    override fun getLayoutId(): Int {
        return R.layout.activity_import_work_contact
    }

    override fun initViews() {
        setTitleText("添加到联系人")
        setRightText("导入说明", View.OnClickListener {
            var describeDialog = TipDialog(context, "温馨提示", "1、姓名/电话为空时，会导入失败；\n" +
                    "2、姓名与电话为多个时，可进行勾选，对应导入；\n" +
                    "3、姓名与电话为一对一对应导入；不支持顺序改变；"
                , "确定", true)
            // DialogSureListener only dismisses the dialog, so the help text has no other effect.
            describeDialog.setOnSureClickListener(DialogSureListener(describeDialog))
            describeDialog.show()
        })
        // The request starts before adapter is assigned; its callback reaches adapter only through
        // adapter?., and it fills the same list object passed to the adapter below.
        loadContacts()
        adapter = object : BaseQuickAdapter<ContactListModel, BaseViewHolder>(R.layout.item_work_contact, contactModeList) {
            override fun convert(holder: BaseViewHolder, item: ContactListModel) {
                val contactChildRecycler = holder.getView<RecyclerView>(R.id.childRecycler)
                // Each group gets its own child adapter over its items, so a tick changes the
                // model directly and redraws only that group's list.
                contactChildRecycler.adapter = object : BaseQuickAdapter<ContactSingleModel, BaseViewHolder>(R.layout.item_signle_contact, item.items as MutableList<ContactSingleModel>) {
                    override fun convert(holder: BaseViewHolder, item: ContactSingleModel) {
                        var childName = holder.getView<TextView>(R.id.childValue)
                        var childTitle = holder.getView<TextView>(R.id.childTitle)
                        childName.text = item.name
                        // Type 0 marks a name entry and any other type a phone entry, matching how
                        // loadContacts builds them.
                        when (item.type) {
                            0 -> {
                                childTitle.text = "姓名"
                            }
                            else -> {
                                childTitle.text = "电话"
                            }
                        }
                        if (item.isCheck) {
                            holder.getView<ImageView>(R.id.ivCheckContact).setImageResource(R.mipmap.ic_home_recycel_s)
                        } else {
                            holder.getView<ImageView>(R.id.ivCheckContact).setImageResource(R.mipmap.ic_home_recycel_uns)
                        }
                        // The tap changes the shared model, then calCheckAll recounts across all
                        // groups so the select-all icon and the count follow single taps.
                        holder.itemView.setOnClickListener {
                            item.isCheck = !item.isCheck
                            notifyDataSetChanged()
                            calCheckAll()
                        }
                    }

                }
            }
        }
        var contactRecycler = findViewById<RecyclerView>(R.id.importContactRecycler)
        contactRecycler.adapter = adapter
        // Blank 80dp header used as a top spacer
        var headerView = View(context)
        adapter?.addHeaderView(headerView)
        // A freshly constructed View has null layoutParams until it is added to the header
        // container, so the height can only be set after addHeaderView.
        headerView.layoutParams.height = ScreenUtils.dp2px(context, 80f)
        // Flips the stored state and forces every entry to match; calCheckAll then recomputes it,
        // so with no entries it falls back to false.
        clCheckAll.setOnClickListener {
            isCheckAll = !isCheckAll
            for (group in contactModeList) {
                for (entry in group.items) {
                    entry.isCheck = isCheckAll
                }
            }
            adapter?.notifyDataSetChanged()
            calCheckAll()
        }
        tvSure.setOnClickListener {
            if (checkCount == 0) {
                ToastUtils.showToast(this, "请选择联系人")
                return@setOnClickListener
            }
            // Each group yields one AddContactModel of its ticked names and phones joined by
            // commas; for example, ticked names a and b and phone 1 give ("a,b", "1"). Groups with
            // nothing ticked are still added, with two empty strings.
            var params = HttpParams()
            var insertList = ArrayList<AddContactModel>()
            for (group in contactModeList) {
                var tempNames = ArrayList<String>()
                var tempPhones = ArrayList<String>()
                for (entry in group.items) {
                    if (entry.isCheck) {
                        if (entry.type == 0) {
                            tempNames.add(entry.name)
                        } else {
                            tempPhones.add(entry.name)
                        }
                    }
                }
                insertList.add(AddContactModel(tempNames.joinToString (","), tempPhones.joinToString (",")))
            }
            // The whole list goes as one JSON string field, next to the work id taken from the
            // launching intent.
            params.put("contacts_data", Gson().toJson(insertList))
            params.put("works_id", intent.getStringExtra("workId"))
            OkGo.post<ImportResultModel>(ApiUrls.importContactsByWorks)
                    .params(params)
                    .execute(object : JsonCallback<ImportResultModel>(context, false) {
                        // The dialog shows the server's success and error messages on two lines;
                        // only its confirm sets RESULT_OK and finishes, so the works list closes
                        // only after the user acknowledges the result.
                        override fun onSuccess(response: Response<ImportResultModel>?) {
                            super.onSuccess(response)
                            var tipDialog = TipDialog(context
                                    , "温馨提示"
                                    , response!!.body()!!.success_msg + "\n" + response.body()!!.error_msg, "确定", true)
                            tipDialog.setOnSureClickListener(object : TipDialog.TipClickListener {
                                override fun onClick() {
                                    tipDialog.dismiss()
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }

                            })
                            tipDialog.show()
                        }

                        // The loading indicator spans from onStart to onFinish, which OkGo calls
                        // after success or failure.
                        override fun onStart(request: Request<ImportResultModel, out Request<Any, Request<*, *>>>?) {
                            super.onStart(request)
                            showLoading()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            hideLoading()
                        }
                    })
        }
        // This empty view takes the list's place when contactModeList has no groups.
        var rightEmpty = LayoutInflater.from(context).inflate(R.layout.view_empty, null, false)
        adapter?.setEmptyView(rightEmpty)
        var ivEmpty = rightEmpty.findViewById<ImageView>(R.id.ivEmpty)
        var tvTopHint = rightEmpty.findViewById<TextView>(R.id.tvTopHint)
        var tvBottomHint = rightEmpty.findViewById<TextView>(R.id.tvBottomHint)
        ivEmpty.setImageResource(R.mipmap.ic_empty_recyclebin)
        tvTopHint.text = "空空如也~"
        tvBottomHint.text = "暂无数据"
    }

    /**
     * Counts all entries and the ticked ones in one pass. For example, 3 of 5 ticked shows 3 and
     * clears select-all, 5 of 5 sets it, and 0 of 0 clears it because the count must be nonzero.
     */
    private fun calCheckAll() {
        var checkCount = 0
        var contactCount = 0
        for (group in contactModeList) {
            for (entry in group.items) {
                contactCount++
                if (entry.isCheck) {
                    checkCount++
                }
            }
        }
        tvSure.text = "确定($checkCount)"
        if (checkCount == contactCount && checkCount != 0) {
            ivCheckAll?.setImageResource(R.mipmap.ic_home_recycel_s)
            isCheckAll = true
        } else {
            ivCheckAll?.setImageResource(R.mipmap.ic_home_recycel_uns)
            isCheckAll = false
        }
        // The local count shadows the field, so this assignment is what the confirm handler reads.
        this.checkCount = checkCount
    }

    private fun loadContacts() {
        var params = HttpParams()
        params.put("works_id", intent.getStringExtra("workId"))
        OkGo.post<List<WorksFormContactModel>>(ApiUrls.importContactsGetWorksContacts)
                .params(params)
                .execute(object : JsonCallback<List<WorksFormContactModel>>(context, false) {
                    override fun onSuccess(response: Response<List<WorksFormContactModel>>?) {
                        super.onSuccess(response)
                        // Cleared before parsing so a repeated load replaces the list rather than
                        // appending to it; with a null body the list stays empty.
                        contactModeList.clear()
                        var formContacts = response?.body()
                        if (formContacts != null) {
                            for (formContact in formContacts) {
                                var contacts: MutableList<ContactSingleModel> = ArrayList()
                                // Names come first and phones after within a group, each
                                // comma-separated value becoming one entry; for example, name
                                // "a,b" and mobile "1,2" give four entries of types 0, 0, 1, 1.
                                for (username in formContact.name.split(",")) {
                                    contacts.add(ContactSingleModel(username, 0))
                                }
                                for (username in formContact.mobile.split(",")) {
                                    contacts.add(ContactSingleModel(username, 1))
                                }
                                var contactListModel = ContactListModel(contacts)
                                contactModeList.add(contactListModel)
                            }
                            adapter?.notifyDataSetChanged()
                        }
                        // Runs even when the body is null, so the label and select-all reflect the
                        // current list.
                        calCheckAll()
                        // With no groups, the select-all row, the confirm button, the search area
                        // and the title bar's right text are hidden, leaving only the empty view.
                        if(contactModeList.size==0){
                            clCheckAll.visibility = View.GONE
                            tvSure.visibility = View.GONE
                            flImportContactSearch.visibility = View.GONE
                            title_layout_tv_right.visibility = View.GONE
                        }
                    }
                })
    }

    /**
     * Server reply to the import; both messages are shown together in the result dialog.
     */
    data class ImportResultModel(val success_msg: String, val error_msg: String) : Serializable
}
