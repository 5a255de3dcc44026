/*
 * Hosts the template list fragment and starts search (request 290) or template creation (request
 * 291). A search result is passed straight back to this screen's caller. A newly created template
 * triggers a list refresh. `fragment` is assigned in initViews and later used by onActivityResult.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.ui.SearchActivity
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import kotlinx.android.synthetic.main.activity_message_template_list.*

class MessageTemplateListActivity : BaseActivity() {
    override fun initViews() {
        setTitleText("短信模板")
        setSearchAndAddIcons({
            if (ThrottleGuard.isThrottled(it)) {
                return@setSearchAndAddIcons
            }
            startActivityForResult(Intent(context, SearchActivity::class.java).apply {
                putExtra("from", SearchActivity.FROM_MESSAGE_TEMPLATE)
            }, 290)
        }, {
            if (ThrottleGuard.isThrottled(it)) {
                return@setSearchAndAddIcons
            }
            startActivityForResult(Intent(context, MessageCreateTemplateActivity::class.java), 291)
        })
        // Hides the first right-hand title icon.
        title_layout_iv_right_1?.visibility=View.GONE
        // The fragment must be created here before onActivityResult can refresh it; the commit
        // allows state loss, so it is not rejected after state saving.
        fragment = MsgTemplateFragment.createInstance("", "index")
        supportFragmentManager.beginTransaction()
            .replace(R.id.msgContainer, fragment!!)
            .commitAllowingStateLoss()
    }

    var fragment :MsgTemplateFragment?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_message_template_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A template picked in search is forwarded to the caller with the same Intent, and
            // this list closes.
            if(requestCode == 290){
                setResult(Activity.RESULT_OK,data)
                finish()
            }
            if(requestCode == 291){
                // Only a successful create reloads the list from the start; cancelled results
                // change nothing.
                fragment?.resetAndRefresh()
            }
        }
    }
}
