/*
 * Shows contacts in a paged list: either all contacts or, when opened with from set to "search",
 * only those matching the keyword sent as the mobile parameter. Rows have two modes, switched by
 * setDeleteEdit. Normally a tap opens ContactDetailsActivity and a long press asks to delete that
 * one contact. In delete edit mode a tap toggles each item's isCheck, and the bottom bar offers
 * select all and batch delete. refreshBottomBar keeps the selected count and the select-all icon
 * in step with isCheck after every toggle or data update. Deletions are broadcast as an action
 * this fragment also registers, so onAction removes the deleted row, and contact edits trigger a
 * reload from page 1.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.BaseListFragment
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.widget.TipDialog

import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 联系人列表：支持搜索结果展示与批量删除。
 */
class ContactSearchFragment : BaseListFragment<ContactModel>() {
    /**
     * True only when the "from" argument is "search". It switches the empty view and keeps the
     * owning ContactActivity's search bar and title icon hidden.
     */
    var searchMode = false
    /**
     * Whether every item is checked. The select-all button toggles it and refreshBottomBar
     * recomputes it.
     */
    var checkAll = false
    /**
     * Delete edit mode. convert reads it on every bind, so changing it takes effect only after a
     * notifyDataSetChanged.
     */
    private var isDeleteEdit = false

    companion object {
        @JvmStatic
        fun newInstance(keyWord: String, from: String): ContactSearchFragment {
            return ContactSearchFragment().apply {
                val b = Bundle()
                b.putString("mobile", keyWord)
                b.putString("from", from)
                arguments = b
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_contact_search

    /**
     * Listeners are set again on every bind because rows are recycled and the mode may have
     * changed since the last bind.
     */
    override fun convert(holder: BaseViewHolder, item: ContactModel) {
        if (isDeleteEdit) {
            holder.setGone(R.id.ivCheckContact, false)
            if (item.isCheck) {
                holder.getView<ImageView>(R.id.ivCheckContact).setImageResource(R.mipmap.ic_home_recycel_s)
            } else {
                holder.getView<ImageView>(R.id.ivCheckContact).setImageResource(R.mipmap.ic_home_recycel_uns)
            }
        } else {
            holder.setGone(R.id.ivCheckContact, true)
        }
        holder.setText(R.id.tvContactName, item.name)
        holder.setText(R.id.tvContactMobile, item.mobile)
        if (isDeleteEdit) {
            holder.itemView.setOnClickListener {
                item.isCheck = !item.isCheck
                // Rebinds all rows and updates the count, e.g. checking a second of three rows
                // shows 批量删除(2).
                adapter?.notifyDataSetChanged()
                refreshBottomBar()
            }
            // Consumes long presses in edit mode so the single-delete dialog cannot open while
            // selecting.
            holder.itemView.setOnLongClickListener(NoOpLongClickListener)
        } else {
            holder.itemView.setOnClickListener {
                val intent = Intent(context, ContactDetailsActivity::class.java)
                intent.putExtra("data", item)
                startActivity(intent)
            }
            holder.itemView.setOnLongClickListener {
                val dialog = context?.let { TipDialog(it, "联系人删除后，无法恢复。确定要删除吗?") }
                dialog?.show()
                dialog?.setOnSureClickListener(object : TipDialog.TipClickListener {
                    override fun onClick() {
                        // Deletes only this contact, by its contacts_id.
                        OkGo.post<Void>(ApiUrls.delContacts)
                            .params("contacts_id", item.contacts_id)
                            .execute(object : JsonCallback<Void>(context, false) {
                                override fun onSuccess(response: Response<Void>?) {
                                    super.onSuccess(response)
                                    this@ContactSearchFragment.context?.let { ToastUtils.showToast(it, "删除成功") }
                                    dialog.dismiss()
                                    onDataUpdated(items)
                                    // The row itself is removed when onAction handles this
                                    // broadcast, since this fragment registers the action.
                                    this@ContactSearchFragment.context?.sendBroadcast(
                                        Intent("cn.lansabex.hyt_android.contact.del").putExtra("data", item)
                                    )
                                }

                                // The loading indicator spans the request, and onFinish hides it
                                // after success or failure.
                                override fun onStart(request: Request<Void, out Request<Any, Request<*, *>>>?) {
                                    super.onStart(request)
                                    (this@ContactSearchFragment.activity as BaseActivity).showLoading()
                                }

                                override fun onFinish() {
                                    super.onFinish()
                                    (this@ContactSearchFragment.activity as BaseActivity).hideLoading()
                                }
                            })
                    }
                })
                // Returning true consumes the long press so a tap is not also delivered.
                true
            }
        }
    }

    override val requestUrl: String get() = ApiUrls.contactsList

    override fun getItemLayoutRes() = R.layout.item_me_contact

    override fun getRecyclerViewId() = R.id.contactRecycler

    override fun getEmptyViewId() = R.id.contactError

    override fun getRefreshLayoutId() = R.id.contactRefresh

    override fun initData() {
        // Any other or missing "from" value means the full list.
        searchMode = arguments?.getString("from") == "search"

        if (searchMode) {
            val mobile = arguments?.getString("mobile")
            params.put("mobile", mobile)
        }
        // Sent on every list request, in both modes.
        params.put("is_export", "0")

        initViews()

        if (searchMode) {
            val empty = LayoutInflater.from(requireContext()).inflate(R.layout.view_search_result_empty, null, false)
            val tv = empty.findViewById<TextView>(R.id.tvSearchResultEmpty)
            tv.text = "没有找到相关联系人"
            adapter?.setEmptyView(empty)
        } else {
            val empty = LayoutInflater.from(requireContext()).inflate(R.layout.view_empty, null, false)
            adapter?.setEmptyView(empty)
            val emptyIcon = empty.findViewById<ImageView>(R.id.no_dataIv)
            val tvTitle = empty.findViewById<TextView>(R.id.no_dataTvHint1)
            val tvSub = empty.findViewById<TextView>(R.id.no_dataTvHint2)
            emptyIcon.setImageResource(R.mipmap.ic_empty_contact)
            tvTitle.text = "咦~空空荡荡，荒无人烟！"
            tvSub.text = "赶快去添加吧~"
        }

        // Subscribes to contact edits and deletions, and onAction handles both.
        registerActions(
            arrayOf(
                "cn.lansabex.hyt_android.editcontacts",
                "cn.lansabex.hyt_android.contact.del",
            )
        )

        requireView().findViewById<TextView>(R.id.tvCheckCancel).apply {
            visibility = View.VISIBLE
            // Leaves edit mode: shows the activity's title icon again and clears its editMode
            // flag.
            setOnClickListener {
                ((activity as ContactActivity).findViewCached(R.id.title_layout_iv_right_1) as ImageView?)?.visibility = View.VISIBLE
                (activity as ContactActivity).editMode = false
                setDeleteEdit(false)
            }
        }

        requireView().findViewById<ImageView>(R.id.ivCheckAll).setOnClickListener {
            // Sets every item to the same state, so after a partial selection the first tap
            // selects all, e.g. 1 of 3 checked means checkAll was false, so all three become
            // checked.
            checkAll = !checkAll
            items.forEach { it.isCheck = checkAll }
            adapter?.notifyDataSetChanged()
            refreshBottomBar()
        }

        requireView().findViewById<TextView>(R.id.tvSure).setOnClickListener {
            val list = items
            // With nothing checked, it warns and skips the dialog.
            if (!list.any { it.isCheck }) {
                context?.let { ToastUtils.showToast(it, "请选择要删除的联系人") }
                return@setOnClickListener
            }
            val dialog = context?.let { TipDialog(it, "联系人删除后，无法恢复。确定要删除吗?") }
            dialog?.setOnSureClickListener(object : TipDialog.TipClickListener {
                override fun onClick() {
                    dialog.dismiss()
                    // Checked ids are sent comma-joined in one request, e.g. ids 3 and 7 give
                    // "3,7".
                    val ids = items.filter { it.isCheck }.joinToString(",") { it.contacts_id }
                    OkGo.post<Void>(ApiUrls.delContacts)
                        .params("contacts_id", ids)
                        .execute(object : JsonCallback<Void>(context, false) {
                            override fun onSuccess(response: Response<Void>?) {
                                super.onSuccess(response)
                                this@ContactSearchFragment.context?.let { ToastUtils.showToast(it, "删除成功") }
                                // Rows are not removed locally. The list is reloaded instead.
                                resetAndRefresh()
                            }
                        })
                }
            })
            dialog?.show()
        }
    }

    /**
     * Runs after each data update and after single deletions. It sets the activity's search bar,
     * title icon and bottom bar against the new data.
     */
    override fun onDataUpdated(dataList: List<ContactModel>) {
        super.onDataUpdated(dataList)

        val act = activity ?: return

        if (act is ContactActivity) {
            // Both activity controls appear only when there is data outside search mode, e.g. an
            // empty list or any search result hides them.
            val show = dataList.isNotEmpty() && !searchMode

            (act.findViewCached(R.id.llSearchContact) as LinearLayout?)?.visibility = if (show) View.VISIBLE else View.GONE
            (act.findViewCached(R.id.title_layout_iv_right_1) as ImageView?)?.visibility = if (show) View.VISIBLE else View.GONE

            if (show) {
                // With data, the bar is only shown, never hidden, and only while in edit mode.
                if (isDeleteEdit) view?.findViewById<View>(R.id.bottomCheckAll)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<View>(R.id.bottomCheckAll)?.visibility = View.GONE
            }
        }

        // Keeps the count and select-all icon in step with the new items, and returns early
        // outside edit mode.
        refreshBottomBar()
    }

    override fun onAction(context: Context?, intent: Intent?) {
        super.onAction(context, intent)
        if (intent?.action == "cn.lansabex.hyt_android.editcontacts") {
            // An edited contact reloads the list from the first page.
            page = 1
            loadData()
        }

        if (intent?.action == "cn.lansabex.hyt_android.contact.del") {
            // The deleted model arrives serialized, so it is matched by contacts_id rather than by
            // identity.
            val deleted = intent.getSerializableExtra("data") as ContactModel
            // 只移除第一个 id 相同的联系人
            for (model in items) {
                if (model.contacts_id != deleted.contacts_id) {
                    continue
                }
                adapter?.remove(model)
                break
            }
            adapter?.notifyDataSetChanged()
            // If that removed the last loaded row, it loads again so any remaining contacts show.
            if (items.isEmpty()) {
                loadData()
            }
        }
    }

    /**
     * Called from the cancel button here and open to the owning activity. The bar shows only when
     * there are items, and the final rebind swaps each row between the check icon and the normal
     * listeners.
     */
    fun setDeleteEdit(delete: Boolean) {
        isDeleteEdit = delete
        if (isDeleteEdit) {
            // 有数据时显示底部批删容器；空数据可保留编辑态但不显示底部容器
            if (items.isNotEmpty()) {
                view?.findViewById<View>(R.id.bottomCheckAll)?.visibility = View.VISIBLE
                refreshBottomBar()
            } else {
                view?.findViewById<View>(R.id.bottomCheckAll)?.visibility = View.GONE
            }
        } else {
            view?.findViewById<View>(R.id.bottomCheckAll)?.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
    }

    // 更新已选数量与全选按钮状态
    private fun refreshBottomBar() {
        // Outside edit mode the bar is hidden, so there is nothing to update.
        if (!isDeleteEdit) return
        val list = items
        // An empty list hides the bar but still falls through to reset the count to 0.
        if (list.isEmpty()) view?.findViewById<View>(R.id.bottomCheckAll)?.visibility = View.GONE
        val checked = list.filter { it.isCheck }.size
        requireView().findViewById<TextView>(R.id.tvSure).text = "批量删除($checked)"
        // All selected needs at least one item, e.g. 3 of 3 sets the selected icon, while 0 of 0
        // stays unselected.
        if (checked == list.size && checked != 0) {
            view?.findViewById<ImageView>(R.id.ivCheckAll)?.setImageResource(R.mipmap.ic_home_recycel_s)
            checkAll = true
        } else {
            view?.findViewById<ImageView>(R.id.ivCheckAll)?.setImageResource(R.mipmap.ic_home_recycel_uns)
            checkAll = false
        }
    }
}
