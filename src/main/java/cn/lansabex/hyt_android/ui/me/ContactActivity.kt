/*
 * Hosts the contact list screen: initViews sets the title bar, places a ContactSearchFragment in
 * contactContainer and wires two title icons, one toggling delete mode in that fragment and one
 * opening a popup with three import choices. Each import choice is started through
 * startActivityForResult with its own request code. Any result that comes back makes
 * onActivityResult ask the fragment to reset and refresh, so the list picks up imported contacts.
 * The companion offers dial and SMS helpers that hand a number to the system apps.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.ui.SearchActivity
import cn.lansabex.hyt_android.util.ScreenUtils

import kotlinx.android.synthetic.main.activity_contact.*

/**
 * 联系人管理页面
 */
class ContactActivity : BaseActivity() {

    /*** 通讯录搜索 Fragment*/
    var searchFragment: ContactSearchFragment? = null
    /*** 导入联系人 PopupMenu*/
    var menuWindow: PopupWindow? = null
    /*** 删除联系人标识位*/
    var editMode = false

    /**
     * 导入联系人的方式
     *
     * 手机导入、Works 导入、手动输入
     *
     * startActivityForResult 时的请求码
     */
    val requestCodePhone = 0x10
    val requestCodeWorks = 0x11
    val requestCodeManual = 0x12

    override fun getLayoutId(): Int = R.layout.activity_contact

    override fun initViews() {

        setTitleText("联系人")

        // 搜索联系人
        llSearchContact.setOnClickListener() {
            var _intent = Intent(context, SearchActivity::class.java)
            _intent.putExtra("from", SearchActivity.FROM_CONTACT)
            startActivity(_intent)
        }

        // The first listener toggles delete mode and hides title_layout_iv_right_1, and nothing in
        // this class makes that icon visible again. The second listener opens the import popup
        // anchored at the tapped icon.
        setSearchAndAddIcons(View.OnClickListener {
            editMode = !editMode
            searchFragment?.setDeleteEdit(editMode)
            title_layout_iv_right_1.visibility = View.GONE
        }, View.OnClickListener {
            showMenu(it)
        })
        // 右侧删除联系人的选择 icon
        title_layout_iv_right_1.apply {
            setImageResource(R.mipmap.ic_contact_del)
        }
        llSearchContact.visibility = View.GONE

        // 生成搜索列表 Fragment
        searchFragment = ContactSearchFragment.newInstance("", "index")
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, at the cost that it may be dropped if that state is later restored.
        supportFragmentManager.beginTransaction().replace(R.id.contactContainer, searchFragment!!).commitAllowingStateLoss()

    }

    /**
     * 显示导入通讯录的 PopupMenu
     *
     * @param view 锚点
     */
    private fun showMenu(view: View?) {
        // Any popup still showing from an earlier tap is dismissed first, so repeated taps never
        // stack two menus; the fresh window then replaces it in menuWindow.
        if (null != menuWindow) {
            if (menuWindow!!.isShowing) {
                menuWindow?.dismiss()
            }
        }
        val popWindow = PopupWindow(context)
        menuWindow = popWindow
        val parent = View.inflate(context, R.layout.pop_contact_menu, null)
        popWindow.contentView = parent
        popWindow.width = ScreenUtils.dp2px(context, 100f)
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.isOutsideTouchable = false
        popWindow.isFocusable = true
        // The anchor must be non-null because its width is read with !!. The popup shifts left by
        // twice that width and up 40 pixels; for example, a 48-pixel icon gives an x offset of
        // -96.
        popWindow.showAsDropDown(view, -(2 * view?.width!!.toFloat()).toInt(), -40)

        val tvByPhone: TextView = parent.findViewById(R.id.importByPhone)
        // Each listener receives the popup so it can dismiss it after launching its import screen.
        tvByPhone.setOnClickListener(ImportByPhoneClickListener(popWindow, activity = this, anchor = view))
        val tvByWorks: TextView = parent.findViewById(R.id.importByWorks)
        tvByWorks.setOnClickListener(ImportByWorksClickListener(popWindow, activity = this, anchor = view))
        val tvByManual: TextView = parent.findViewById(R.id.importByManual)
        tvByManual.setOnClickListener(ImportByManualClickListener(popWindow, activity = this, anchor = view))
    }

    companion object {
        /**
         * 拨打电话
         */
        fun dialPhone(context: Context, phoneNum: String) {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            Intent(Intent.ACTION_DIAL)
                    .apply {
                        data = Uri.parse("tel:" + phoneNum)
                    }
                    .let {
                        context.startActivity(it)
                    }
        }

        /**
         * 发送短信
         */
        fun sendSms(context: Context, phoneNum: String) {
            // The smsto: URI opens a messaging app addressed to the number, with no message text
            // set here.
            Intent(Intent.ACTION_VIEW)
                    .apply {
                        data = Uri.parse("smsto:" + phoneNum)
                    }
                    .let {
                        context.startActivity(it)
                    }
        }
    }

    /**
     * Activity 跳转导入页面返回后刷新
     *
     * @param requestCode 请求码
     * @param resultCode 结果状态
     * @param data 返回数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every request and result code, including a cancelled import, so the list is
        // reloaded whenever any screen launched for a result returns.
        this.searchFragment?.resetAndRefresh()
    }

}
