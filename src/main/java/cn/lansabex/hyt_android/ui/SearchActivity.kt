/*
 * Hosts one result list at a time, chosen by the "from" extra of the launching intent. Each search
 * comes from the keyboard's search key or the search button. It hides the keyboard and swaps a
 * freshly built fragment into searchContainer, replacing the previous one. A list shown here may
 * start an activity with request code 290. An OK result from it becomes this activity's result,
 * and the search screen closes.
 */
package cn.lansabex.hyt_android.ui

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.ui.me.ContactSearchFragment
import cn.lansabex.hyt_android.ui.message.MsgTemplateFragment
import cn.lansabex.hyt_android.util.KeyboardHelper
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import kotlinx.android.synthetic.main.activity_search.*

/**
 * 搜索：按 "from" 选出要搜的列表，输入关键字后以搜索模式显示该列表。
 */
class SearchActivity : BaseActivity() {
    // The values accepted in the "from" extra. A caller that passes anything else gets a screen on
    // which searching does nothing.
    companion object {
        const val FROM_WORK = "work"
        const val FROM_MESSAGE = "message"
        const val FROM_CONTACT = "contact"
        const val FROM_MESSAGE_TEMPLATE = "messageTemplate"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initViews() {
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action searches. Returning true consumes every editor action, so
                // the other keyboard actions do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search()
                }
                return true
            }
        })
        tvSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ThrottleGuard.isThrottled(v)) return
                search()
            }
        })
    }

    /**
     * Each search builds a new list with the keyword in its arguments, because the lists read it
     * only once, when they load.
     */
    private fun search() {
        // The keyword is trimmed, so "  abc " searches "abc". An empty keyword is not rejected and
        // is passed to the list as it is.
        val keyWord = etSearch.text.toString().trim()
        KeyboardHelper.hideKeyboard(context, etSearch)
        // An unknown or absent "from" returns from the else branch before any transaction, leaving
        // the current results as they were.
        val fragment: Fragment = when (intent.getStringExtra("from")) {
            FROM_WORK -> FragmentHome.newInstance(keyWord, "search")
            FROM_MESSAGE -> FragmentMessage.newInstance(keyWord, "search")
            FROM_CONTACT -> ContactSearchFragment.newInstance(keyWord, "search")
            FROM_MESSAGE_TEMPLATE -> MsgTemplateFragment.createInstance(keyWord, "search")
            else -> return
        }
        // commitAllowingStateLoss lets the swap go through after the state has been saved; the
        // cost is that such a swap can be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.searchContainer, fragment)
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A template chosen from the results (MsgTemplateFragment starts it with 290) goes back
        // unchanged to MessageTemplateListActivity.
        if (requestCode == 290 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            // Finishing hands the result to the activity that opened the search, and the screen
            // closes.
            finish()
        }
    }
}
