/*
 * Reads every phone entry from the device contacts provider into allContacts, shows a filtered
 * view of them in displayContacts through a list adapter, and uploads the checked ones as one JSON
 * string. Both lists hold the same model objects, so a check set on a shown row stays on that
 * contact when the search text changes. Typing or pressing search posts message 0 to the handler,
 * which runs filterContacts. Each check toggle and each filter pass ends in updateSelectionState,
 * which keeps the button count, the select-all icon, allChecked and checkedCount in step.
 * loadContacts must fill allContacts before any filtering, since filtering only copies from it.
 */
package cn.lansabex.hyt_android.ui.me

import android.annotation.SuppressLint
import android.app.Activity
import android.database.Cursor
import android.os.Handler
import android.os.Message
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ImportContactModel
import cn.lansabex.hyt_android.util.ScreenUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_import_contact.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the device's phone contacts, lets the user check some, filters them by search text and
 * uploads the checked ones. The screen sets RESULT_OK and closes only in the upload's onSuccess.
 */
class ImportContactActivity : BaseActivity() {

    /**
     * Mirrors whether every shown contact is checked; updateSelectionState recomputes it, and the
     * select-all click flips it and applies it to the shown rows.
     */
    var allChecked = false
    /**
     * Number of checked contacts among those shown, as last counted by updateSelectionState; the
     * confirm button will not upload while it is zero.
     */
    var checkedCount = 0
    var adapter: BaseQuickAdapter<ImportContactModel, BaseViewHolder>? = null
    /**
     * Backing list handed to the adapter, so it is changed in place with clear and addAll rather
     * than reassigned, which would leave the adapter on the old list.
     */
    var displayContacts = mutableListOf<ImportContactModel>()
    /**
     * Every phone entry read at load; the source that each filter pass copies from.
     */
    var allContacts = mutableListOf<ImportContactModel>()

    // Message 0 re-filters the list with the current search text
    @SuppressLint("HandlerLeak")
    var handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                // Shows the clear icon only while there is text, then filters with the whole
                // current text, not the text from when the message was posted.
                0 -> {
                    val content = etImportContact.text
                    if (content.isNotEmpty()) {
                        ivImportClear.visibility = View.VISIBLE
                    } else {
                        ivImportClear.visibility = View.GONE
                    }
                    filterContacts(etImportContact.text.toString())
                }
            }
            return true
        }
    })

    /**
     * loadContacts runs before the adapter exists, so the list it fills is the same list the
     * adapter is built on below.
     */
    override fun initViews() {

        setTitleText("手机联系人")
        loadContacts()
        bindListeners()
        adapter = object : BaseQuickAdapter<ImportContactModel, BaseViewHolder>(R.layout.item_mobile_contact, displayContacts) {
            override fun convert(helper: BaseViewHolder, item: ImportContactModel) {

                if (item.isCheck) {
                    helper.getView<ImageView>(R.id.ivCheckContact).setImageResource(R.mipmap.ic_home_recycel_s)
                } else {
                    helper.getView<ImageView>(R.id.ivCheckContact).setImageResource(R.mipmap.ic_home_recycel_uns)
                }

                helper.setText(R.id.tvContact, item.name)
                // The stored mobile is already space-free from loadContacts; the replace only
                // matters for display.
                helper.setText(R.id.tvMobile, item.mobile.replace(" ", ""))

                // Toggling changes the shared model object, so the check survives later filters;
                // the full refresh redraws this row's icon and the count is recounted.
                helper.itemView.setOnClickListener {
                    item.isCheck = !item.isCheck
                    notifyDataSetChanged()
                    updateSelectionState()
                }

            }


        }
        importContactRecycler.adapter = adapter
        // Spacer header at the top of the list
        val headerView = View(context)
        adapter?.addHeaderView(headerView)
        // A new View has no layout params until it is added, so the height can only be set after
        // addHeaderView.
        headerView.layoutParams.height = ScreenUtils.dp2px(context, 80f)

        clCheckAll.setOnClickListener {
            // Applies to shown contacts only; contacts hidden by the search keep their own state.
            // Example: with 5 shown and 2 checked, allChecked is false, so one click checks all 5.
            allChecked = !allChecked
            displayContacts.forEach { it.isCheck = allChecked }
            adapter?.notifyDataSetChanged()
            updateSelectionState()

        }

        tvSure.setOnClickListener {
            // checkedCount is the value from the last updateSelectionState call, which every
            // toggle and filter pass makes.
            if (checkedCount == 0) {
                ToastUtils.showToast(this, "请选择联系人")
            } else {
                uploadContacts()
            }
        }

        // The adapter shows this view when the list has no rows, such as when no contact matches
        // the search.
        val notDataView = LayoutInflater.from(context).inflate(R.layout.view_empty, null, false)
        adapter?.setEmptyView(notDataView)
        val emptyImg = notDataView.findViewById<ImageView>(R.id.ivSimpleEmpty)
        val emptyText = notDataView.findViewById<TextView>(R.id.tvSimpleEmptyContentTop)
        val emptyContent = notDataView.findViewById<TextView>(R.id.tvSimpleEmptyContent)
        emptyImg.setImageResource(R.mipmap.ic_empty_recyclebin)
        emptyText.text = "空空如也~"
        emptyContent.text = "暂无数据"

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_contact
    }

    private fun loadContacts() {
        var cursor: Cursor? = null
        displayContacts.clear()
        try {
            // The phone data table has one row per number, so a contact with two numbers shows up
            // as two entries.
            cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, null, null, null)
            // With no cursor the method just returns; the finally block runs, and the null check
            // skips the close.
            if (cursor == null) {
                return
            }

            while (cursor.moveToNext()) {

                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                val phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                // Strips "+86" first, then spaces, then any remaining "+". Example: "+86 138 0000
                // 0000" becomes "13800000000", and "+1 555" becomes "1555".
                val mobile = phoneNumber.replace("+86", "").replace(" ", "").replace("+", "")
                displayContacts.add(ImportContactModel(name, mobile, false))
            }
            // allContacts receives the same objects, not copies, which is what keeps check state
            // shared between the two lists.
            allContacts.addAll(displayContacts)
            // When called from initViews the adapter is still null, so this call does nothing
            // there.
            adapter?.notifyDataSetChanged()

            // With no contacts, the select-all row, the confirm button, the search bar and the
            // right title item are all hidden.
            if (allContacts.size == 0) {
                clCheckAll.visibility = View.GONE
                tvSure.visibility = View.GONE
                flImportContactSearch.visibility = View.GONE
                title_layout_tv_right.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
    }

    private fun bindListeners() {
        etImportContact.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Removing a pending message 0 before posting a new one merges edits made within 5
                // ms into a single filter pass.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0)
                }
                handler.sendEmptyMessageDelayed(0, 5)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        ivImportClear.visibility = View.GONE
        // Clearing the text fires afterTextChanged, which restores the full list and hides this
        // icon.
        ivImportClear.setOnClickListener {
            etImportContact.setText("")
        }


        etImportContact.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    // The search key schedules the same delayed filter; returning true consumes
                    // every editor action, not just search.
                    EditorInfo.IME_ACTION_SEARCH -> {
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0)
                        }
                        handler.sendEmptyMessageDelayed(0, 5)
                    }
                }
                return true
            }
        })


    }

    /**
     * Keeps a contact if its name or mobile contains the text, matching case. Example: "138" keeps
     * a contact whose mobile is 13800000000. Empty text restores all contacts.
     */
    fun filterContacts(filterStr: String) {
        if (TextUtils.isEmpty(filterStr)) {
            displayContacts.clear()
            displayContacts.addAll(allContacts)
        } else {
            val newData = mutableListOf<ImportContactModel>()
            for (contact in allContacts) {
                val name = contact.name
                val mobile = contact.mobile
                if (mobile.contains(filterStr) || name.contains(filterStr)) {
                    newData.add(contact)
                }
            }
            displayContacts.clear()
            displayContacts.addAll(newData)
        }

        // Unlike the empty-load case, the search bar stays visible here so the user can change the
        // text.
        if (displayContacts.size == 0) {
            clCheckAll.visibility = View.GONE
            tvSure.visibility = View.GONE
            title_layout_tv_right.visibility = View.GONE
        } else {
            clCheckAll.visibility = View.VISIBLE
            tvSure.visibility = View.VISIBLE
            title_layout_tv_right.visibility = View.VISIBLE
        }

        adapter?.notifyDataSetChanged()
        updateSelectionState()
    }

    /**
     * Counts checked contacts among those shown. Example: with 3 shown and all 3 checked, the icon
     * shows selected and allChecked becomes true; with 2 of 3, both revert.
     */
    private fun updateSelectionState() {
        var count = 0
        for (bean in displayContacts) {
            if (bean.isCheck) {
                count++
            }
        }
        tvSure.text = "确定($count)"

        // The count != 0 test keeps the select-all icon off for an empty list, where 0 == 0 would
        // otherwise count as all checked.
        if (count == displayContacts.size && count != 0) {
            ivCheckAll?.let {
                it.setImageResource(R.mipmap.ic_home_recycel_s)
            }
            allChecked = true
        } else {
            ivCheckAll?.let {
                it.setImageResource(R.mipmap.ic_home_recycel_uns)
            }
            allChecked = false

        }
        checkedCount = count
    }


    /**
     * Sends the checked contacts as the string form field contacts_data, for example
     * [{"name":"A","mobile":"13800000000"}].
     */
    private fun uploadContacts() {

        val requestUrl = ApiUrls.importByContacts
        val jsonArray = JSONArray()

        val params = HttpParams()

        // Only shown contacts are scanned, so a checked contact hidden by the current search text
        // is not sent.
        for (m in displayContacts) {
            val json = JSONObject()
            if (m.isCheck) {
                json.put("name", m.name)
                json.put("mobile", m.mobile.replace(" ", ""))
                jsonArray.put(json)
            }
        }
        params.put("contacts_data", jsonArray.toString())


        OkGo.post<Void>(requestUrl).params(params).execute(object : JsonCallback<Void>(context, false) {

            override fun onSuccess(response: Response<Void>?) {
                super.onSuccess(response)
                setResult(Activity.RESULT_OK)
                finish()
            }


            override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                // The loading indicator shown here is hidden in onFinish.
                showLoading()
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }

        })


    }


}
