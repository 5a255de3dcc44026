/*
 * Lists works through BaseListActivity and lets the user pick at most one, then returns that pick
 * to the caller. A preselected work can come in as the Serializable extra "data". After each load,
 * the item whose works_id matches is marked checked. Tapping rows toggles a single selection held
 * in selectedWork. Searches put the EditText content into params under works_name and call
 * refresh, either from the IME search action or when the keyboard hides. The right-hand title
 * button returns selectedWork under "data" with RESULT_OK, and that value is null when nothing is
 * chosen.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListActivity
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.model.ChooseWorkModel
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.KeyboardHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ChooseWorkActivity : BaseListActivity<ChooseWorkModel>() {
    override fun getLayoutId() = R.layout.activity_choose_work

    override fun getRecyclerViewId(): Int = R.id.msgWorksRecycler

    override fun getRefreshLayoutId(): Int = R.id.msgWorksRefresh

    override fun getItemLayoutId(): Int = R.layout.item_msg_choose_work

    override fun getApiUrl(): String = ApiUrls.sendRecordWorksList

    /**
     * Holds the current choice, and null means nothing is chosen. Row taps keep it in step with
     * the checked flags.
     */
    var selectedWork: ChooseWorkModel? = null

    override fun initViews() {
        setTitleText("选择作品")

        val selected = intent.getSerializableExtra("data")
        if (selected != null) {
            // The cast throws if the "data" extra holds any other type.
            selectedWork = selected as ChooseWorkModel
        }

        initListView()

        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 处理放大镜点击效果
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // params is the request map inherited from BaseListActivity, and an empty box
                    // stores an empty works_name.
                    params.put("works_name", findViewById<EditText>(R.id.etSearch).text.toString())
                    refresh()
                    KeyboardHelper.hideKeyboard(context, findViewById<EditText>(R.id.etSearch))
                }
                // Returns true for every action id, so the editor consumes non-search actions too.
                return true
            }
        })
        // 处理键盘显示/隐藏效果
        KeyboardHelper.attachKeyboardListener(this, object : KeyboardHelper.OnKeyboardChangeListener {
            // Closing the keyboard runs a search with the current text.
            override fun keyboardHide(height: Int) {
                params.put("works_name", findViewById<EditText>(R.id.etSearch).text.toString())
                refresh()
                KeyboardHelper.hideKeyboard(context, findViewById<EditText>(R.id.etSearch))
            }

            override fun keyboardShow(height: Int) { }
        })
        setRightText("确定", object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.putExtra("data", selectedWork)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun onDataLoaded(_dataList: List<ChooseWorkModel>) {
        super.onDataLoaded(_dataList)
        // Walks the inherited dataList after super has run, marks only the first id match and
        // stops. With no selection the target id is null, so only an item whose works_id is null
        // would match.
        for (workModel in dataList) {
            if (workModel.works_id == selectedWork?.works_id) {
                workModel.isChecked = true
                break
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun convertItem(holder: BaseViewHolder, item: ChooseWorkModel) {
        // The placeholder and the error image are the same default picture, and each cover is
        // center-cropped.
        val options = RequestOptions().error(R.mipmap.ic_default_pic).placeholder(R.mipmap.ic_default_pic).transforms(CenterCrop())
        Glide.with(context).load(item.cover).apply(options).into(holder.getView<ImageView>(R.id.ivMsgWorkPreview))

        if (item.isChecked) {
            holder.getView<View>(R.id.ivCheckStatus).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the check icon's space, so titles stay aligned across rows.
            holder.getView<View>(R.id.ivCheckStatus).visibility = View.INVISIBLE
        }
        holder.getView<TextView>(R.id.tvMsgWorkTitle).text = item.works_name
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                // Uses == (equals) to find the tapped item, toggles that item and unchecks every
                // other one, so at most one stays checked. For example, tapping A checks A,
                // tapping B then unchecks A and checks B, and tapping B again leaves nothing
                // checked.
                for (workModel in dataList) {
                    if (workModel == item) {
                        item.isChecked = !item.isChecked
                    } else {
                        workModel.isChecked = false
                    }
                }
                // selectedWork follows the toggled flag, so it becomes null when the tapped item
                // ends up unchecked.
                if (item.isChecked) {
                    selectedWork = item
                } else {
                    selectedWork = null
                }
                // A full refresh is needed because any row's check icon may have changed.
                adapter?.notifyDataSetChanged()
            }
        })
    }
}
