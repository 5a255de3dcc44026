/*
 * Shows the about screen, setting its title and a version label that appends the app's current
 * version name to a fixed product name.
 */
package cn.lansabex.hyt_android.ui.me

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.util.AppUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initViews() {
        setTitleText("关于我们")

        tvVersion.text = "运通通" + AppUtils.getVersionName(context)
    }
}
