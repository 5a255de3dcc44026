/*
 * Shows a server-fetched contact list in which the user ticks the contacts that have a mobile
 * number and returns them to the caller. initViews reads the preset ids, starts searchContacts and
 * builds the adapter over the shared contacts list. searchContacts refills that same list in place
 * and pre-checks the preset ids, then the adapter redraws. Row taps, the select-all row and each
 * bind call updateSelectionUi, which recounts checks and keeps selectedCount, allChecked and the
 * confirm label in step. The confirm button puts copies of the checked contacts in the "data"
 * extra with RESULT_OK.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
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
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.util.ScreenUtils

import com.apkfuns.logutils.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import kotlinx.android.synthetic.main.activity_select_message_receiver.*

import java.io.Serializable

class SelectMessageReceiverActivity : BaseActivity() {

    /**
     * Built over the contacts instance, so searchContacts must clear and refill that list rather
     * than replace it, or the adapter keeps showing the old list.
     */
    var adapter: BaseQuickAdapter<ContactModel, BaseViewHolder>? = null

    /**
     * Written only by updateSelectionUi; the confirm button reads it to block an empty selection.
     */
    var selectedCount = 0
    /**
     * Flipped by the select-all row and then reset by updateSelectionUi from the actual counts.
     */
    var allChecked = false

    var contacts = mutableListOf<ContactModel>()
    /**
     * Comma-separated ids of contacts to pre-check. A missing extra becomes the text "null", which
     * is one id that matches only a contact whose id is "null".
     */
    lateinit var contactIds: String
    var selectedIds = ArrayList<String>()

    /**
     * Message 0 searches with whatever the box holds when it fires; both senders drop a pending 0
     * first, so only the latest request runs.
     */
    var handler =
        Handler { msg ->
            when (msg.what) {
                0 -> {
                    searchContacts(etSelectContact.text.toString())
                }
            }
            true
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_message_receiver
    }

    override fun initViews() {
        setTitleText("手机联系人")
        contactIds = this.intent.getStringExtra("ids").toString()
        LogUtils.d("dev----", contactIds)
        // The first load uses an empty filter.
        searchContacts("")
        bindListeners()
        adapter =
            object :
                BaseQuickAdapter<ContactModel, BaseViewHolder>(R.layout.item_mobile_contact, contacts) {
                override fun convert(
                    helper: BaseViewHolder,
                    item: ContactModel
                ) {
                    if (item.isCheck) {
                        helper.getView<ImageView>(R.id.ivCheckContact)
                            .setImageResource(R.mipmap.ic_home_recycel_s)
                    } else {
                        helper.getView<ImageView>(R.id.ivCheckContact)
                            .setImageResource(R.mipmap.ic_home_recycel_uns)
                    }
                    helper.setText(R.id.tvContact, item.name)
                    helper.setText(R.id.tvMobile, item.mobile)
                    // Only rows with is_mobile == 1 can be picked; the others show the mask and
                    // ignore taps below.
                    if (item.is_mobile != 1) {
                        helper.setGone(R.id.disableMask, false)
                    } else {
                        helper.setGone(R.id.disableMask, true)
                    }
                    // The listener is set again on each bind, so it always acts on the item now in
                    // this row.
                    helper.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (item.is_mobile != 1) {
                                return
                            }
                            item.isCheck = !item.isCheck
                            notifyDataSetChanged()
                            updateSelectionUi()
                            // Sets the select-all icon only if every contact is checked, the
                            // masked ones too; otherwise the icon stays as updateSelectionUi just
                            // set it.
                            for (contact in contacts) {
                                if (!contact.isCheck) {
                                    return
                                }
                            }
                            ivCheckAll.setImageResource(
                                R.mipmap.ic_home_recycel_s
                            )
                        }
                    })
                    // searchContacts never calls updateSelectionUi, so running it on each bind is
                    // what updates the count after a reload or pre-check.
                    updateSelectionUi()
                }
            }
        selectContactRecycler.adapter = adapter
        // 底部空view，撑高列表最后一项与屏幕底部距离
        val bottomView = View(context)
        adapter?.addFooterView(bottomView)
        bottomView.layoutParams.height = ScreenUtils.dp2px(context, 80f)
        adapter?.setEmptyView(R.layout.view_empty)
        // Only selectable rows change. With three contacts, two of them mobile, turning on checks
        // those two and leaves the third unchecked.
        clCheckAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allChecked = !allChecked
                for (contact in contacts) {
                    if (contact.is_mobile == 1) {
                        contact.isCheck = allChecked
                    }
                }
                adapter?.notifyDataSetChanged()
                updateSelectionUi()
            }
        })
        tvSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (selectedCount == 0) {
                    ToastUtils.showToast(this@SelectMessageReceiverActivity, "请选择要添加的联系人")
                    return
                }
                // Builds new objects from name, mobile and contacts_id only, so other fields and
                // the check flag are not passed back.
                val selected = ArrayList<ContactModel>()
                for (contact in contacts) {
                    if (contact.isCheck) {
                        val selectedContact: ContactModel =
                            ContactModel(contact.name, contact.mobile, contact.contacts_id)

                        selected.add(selectedContact)
                    }
                }
                val intent = Intent()
                // Stored as a Serializable ArrayList under "data" for the caller's
                // onActivityResult.
                intent.putExtra("data", selected)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

    }

    private fun bindListeners() {
        etSelectContact.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the clear icon only while the box has text; it starts hidden, as set
                // below.
                if (etSelectContact.text.length > 0) {
                    ivSelecteClear.visibility = View.VISIBLE
                } else {
                    ivSelecteClear.visibility = View.GONE
                }
            }

        })
        etSelectContact.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search key starts a search, but returning true consumes every editor
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0)
                    }
                    handler.sendEmptyMessageDelayed(0, 5L)
                }
                return true
            }

        })
        ivSelecteClear.visibility = View.GONE
        ivSelecteClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing the box also starts a search 50 ms later with an empty filter, which
                // reloads the full list.
                etSelectContact.setText("")
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0)
                }
                handler.sendEmptyMessageDelayed(0, 50L)
            }
        })
    }

    /**
     * checkableCount counts only mobile contacts, but checkedCount counts every checked one. Two
     * mobile contacts, both checked, give "(2)" and the checked icon. With no checks, the icon
     * stays unchecked even when nothing is checkable.
     */
    private fun updateSelectionUi() {
        var checkedCount = 0
        var checkableCount = 0
        for (contact in contacts) {
            if (contact.is_mobile == 1) {
                checkableCount++
            }
            if (contact.isCheck) {
                checkedCount++
            }
        }
        tvSure.text = "确定" + "(" + checkedCount + ")"
        if (checkedCount == checkableCount && checkedCount != 0) {
            ivCheckAll?.setImageResource(R.mipmap.ic_home_recycel_s)
            allChecked = true
        } else {
            ivCheckAll?.setImageResource(R.mipmap.ic_home_recycel_uns)
            allChecked = false
        }
        selectedCount = checkedCount
    }


    /**
     * The typed text goes in the "mobile" field, and is_export is always "1".
     */
    private fun searchContacts(name: String) {
        var params = HttpParams()
        params.put("is_export", "1")
        params.put("mobile", name)

        var request = OkGo.post<ContactListResponse>(ApiUrls.contactsList).params(params)
        request.execute(object :
            JsonCallback<ContactListResponse>(context, false) {
            override fun onSuccess(response: Response<ContactListResponse>?) {
                super.onSuccess(response)
                // The list is refilled only on success, so a failed request leaves the old rows in
                // place.
                contacts.clear()
                response?.body()?.list?.let {
                    contacts.addAll(it)
                }
                // With no results and no query, the search bar and the bottom buttons are hidden.
                // If a query is typed, the search bar stays visible so the user can change it.
                if (contacts.size == 0) {
                    flSelectContactSearch.visibility = View.GONE
                    llBtnBottom.visibility = View.GONE
                    if (etSelectContact.text.toString().length > 0) {
                        flSelectContactSearch.visibility = View.VISIBLE
                    }
                } else {
                    flSelectContactSearch.visibility = View.VISIBLE
                    llBtnBottom.visibility = View.VISIBLE
                }
                // The preset ids are checked again after every reload. For example, "7,9" splits
                // into ["7","9"] and checks the contacts whose contacts_id matches either.
                if (contactIds.length != 0) {
                    if (contactIds.contains(",")) {
                        selectedIds = contactIds.split(",") as ArrayList<String>
                    } else {
                        selectedIds.add(contactIds)
                    }
                    for (selectedId in selectedIds) {
                        for (contact in contacts) {
                            if (selectedId == contact.contacts_id) {
                                contact.isCheck = true
                            }
                        }
                    }
                }
                adapter?.notifyDataSetChanged()

            }

            override fun onStart(
                request: Request<ContactListResponse, out Request<Any, Request<*, *>>>?
            ) {
                super.onStart(request)
                // showLoading here is paired with hideLoading in onFinish.
                showLoading();
            }

            override fun onFinish() {
                super.onFinish()
                hideLoading()
            }


        })
    }

    /**
     * The response body. Only list is read; num is never used.
     */
    class ContactListResponse : Serializable {
        var list: List<ContactModel>? = null
        var num: Int = 0
    }

}
