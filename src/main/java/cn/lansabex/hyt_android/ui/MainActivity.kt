/*
 * Hosts the app's main screen: five tab fragments in a ViewPager2 driven by a bottom tab bar, with
 * a press-back-twice rule for leaving. initViews builds the fragment list, binds the adapter and
 * tab bar, sets status bar text color per selected tab, and then starts two network steps. One
 * reads the JPush registration ID and posts it to the user edit endpoint. The other posts the app
 * version and shows an update dialog when a model comes back.
 */
package cn.lansabex.hyt_android.ui

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.AppSession
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.BaseFragment
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.UpdateModel
import cn.lansabex.hyt_android.ui.work.CreateWorkActivity
import cn.lansabex.hyt_android.util.AppUtils
import cn.lansabex.hyt_android.widget.bottomtabview.BottomBarItem
import cn.lansabex.hyt_android.widget.bottomtabview.BottomBarLayout
import cn.jpush.android.api.JPushInterface
import com.apkfuns.logutils.LogUtils
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private var lastBackPressTime = 0L // 上次点击返回按钮的时间

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are also passed to UMShareAPI so the Umeng share SDK receives results
        // from screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Starting from 0 makes the first press always fall outside the window. For example, a
            // press at 10000 ms shows the toast. A second press at 11500 ms is 1500 apart, so it
            // finishes. A press at 12500 ms instead shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // 提示用户再次按下返回键退出
                ToastUtils.showToast(this, "再按一次退出程序")
                lastBackPressTime = System.currentTimeMillis() // 更新时间
            } else {
                finish() // 第二次点击，退出Activity
            }
            return true // 返回true表示消费掉事件，不执行默认的返回操作
        }
        return super.onKeyDown(keyCode, event)
    }

    // List order fixes tab positions, and the adapter hands out these same instances rather than
    // creating new ones.
    var fragments: MutableList<BaseFragment> = mutableListOf<BaseFragment>()

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViews() {
        fragments.add(FragmentTemplate.newInstance("", "index"))
        fragments.add(FragmentHome.newInstance("", "index"))
        fragments.add(FragmentMessage.newInstance("", "index"))
        // Positions 2 and 3 hold two separate FragmentMessage instances.
        fragments.add(FragmentMessage.newInstance("", "index"))
        fragments.add(FragmentMe.newInstance("", "index"))

        mainViewPager2.adapter = object : FragmentStateAdapter(this@MainActivity) {
            override fun getItemCount(): Int {
                return fragments.size;
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position];
            }

        }

        //用于ViewPager2滑动预加载的数量，设置为fragment的数量则都不销毁。
        mainViewPager2.offscreenPageLimit = fragments.size - 1  //tab - 1

        // Swiping is off, so pages change only through the tab bar.
        mainViewPager2.isUserInputEnabled = false;

        mainTabBarView.setSmoothScroll(false)
        mainTabBarView.setViewPager(mainViewPager2);

        // Tapping the third bar item opens CreateWorkActivity, tagged with extra_from = "main".
        mainTabBarView.getBottomItem(2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                context.startActivity(Intent(context, CreateWorkActivity::class.java).putExtra("extra_from", "main"));
            }
        });

        mainTabBarView.setOnItemSelectedListener(object : BottomBarLayout.OnItemSelectedListener {
            override fun onItemSelected(bottomBarItem: BottomBarItem, itemId: Int, position: Int) {
                // Positions 0, 1 and 3 pass false and positions 2 and 4 pass true for white status
                // bar text.
                when (position) {
                    0, 1, 3 -> {
                        ToastUtils.setStatusBarTextWhite(this@MainActivity,false);
                    }
                    else -> {
                        ToastUtils.setStatusBarTextWhite(this@MainActivity,true);
                    }

                }
            }

        })

        fetchRegistrationId();
        checkUpdate();
    }

    var registrationId: String = "";

    //获取JPush ID
    private fun fetchRegistrationId() {
        // Polls JPush with no delay until it returns a non-empty ID or six calls have been made.
        // If every call returns empty, cnt reaches 6 on the sixth call and the loop breaks before
        // logging.
        var cnt = 0;
        var isLoop = true;
        while (isLoop) {
            cnt++;
            registrationId = JPushInterface.getRegistrationID(this)
            if (!TextUtils.isEmpty(registrationId)) {
                isLoop = false;

            }
            if (cnt > 5) {
                break;
            }
            LogUtils.d("registrationId" + registrationId);
        }
        // The upload runs even when no ID was obtained, sending an empty value.
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = "";
        }
        uploadRegistrationId();
    }

    private fun checkUpdate() {
        // Sends type "1" with the current version name; the two false flags are passed to
        // JsonCallback as they stand.
        OkGo.post<UpdateModel>(ApiUrls.checkVersion)
            .params("type", "1")
            .params("app_version", AppUtils.getVersionName(context))
            .execute(object : JsonCallback<UpdateModel>(context, false, false) {
                override fun onSuccess(response: Response<UpdateModel>?) {
                    super.onSuccess(response)
                    // A null response would throw here. The dialog is shown only when the body is
                    // an UpdateModel.
                    val baseModel = response!!.body()
                    if (baseModel is UpdateModel) {
                        AppSession.showUpdateDialog(this@MainActivity.context, baseModel);
                    }
                }
            })
    }

    // Posts the stored registrationId as registration_id to the user edit endpoint, and success
    // needs no handling beyond the superclass.
    private fun uploadRegistrationId() {
        val httpParams = HttpParams();
        httpParams.put("registration_id", registrationId);
        OkGo.post<Void>(ApiUrls.editUser)
            .params(httpParams)
            .execute(object : JsonCallback<Void>(context, false, false) {
                override fun onSuccess(response: Response<Void>?) {
                    super.onSuccess(response)
                }
            })
    }

}
