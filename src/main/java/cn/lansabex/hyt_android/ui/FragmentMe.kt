package cn.lansabex.hyt_android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseFragment
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.ui.me.AccountActivity
import cn.lansabex.hyt_android.ui.me.ContactActivity
import cn.lansabex.hyt_android.ui.me.NotifyMessageActivity
import cn.lansabex.hyt_android.ui.me.PersonInfoActivity
import cn.lansabex.hyt_android.ui.me.SettingActivity
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.paperdb.Paper
import kotlinx.android.synthetic.main.fragment_me.*
import kotlin.jvm.JvmStatic

class FragmentMe : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance(
            keyWord: String,
            from: String,
        ): FragmentMe {
            val fragment = FragmentMe()
            val bundle = Bundle()
            bundle.putString("keyWord", keyWord)
            bundle.putString("from", from)
            fragment.arguments = bundle
            return fragment
        }
    }

     override fun getLayoutId(): Int = R.layout.fragment_me

     override fun onDestroyView() {
        super.onDestroyView()
    }

     override fun onAction(context: Context?, intent: Intent?) {
        super.onAction(context, intent)
        // Must match the action registered in initData, or push broadcasts never trigger a
        // refresh.
        if (intent?.action == "cn.lansabex.hyt.push") {
            refreshUserInfo()
        }
    }

     override fun initData() {
        // Subscribes this fragment to push broadcasts so onAction can reload the profile.
        registerActions(arrayOf("cn.lansabex.hyt.push"))
        llMeMessage.setOnClickListener {
            // Taps rejected by the throttle guard open nothing, so a quick double tap does not
            // start the screen twice.
            if (!ThrottleGuard.isThrottled(it)) {
                val intent = Intent(context, NotifyMessageActivity::class.java)
                startActivity(intent)
            }
        }

        llMeContact.setOnClickListener {
            if (!ThrottleGuard.isThrottled(it)) {
                val intent = Intent(context, ContactActivity::class.java)
                startActivity(intent)
            }
        }

        llMeSetting.setOnClickListener {
            if (!ThrottleGuard.isThrottled(it)) {
                val intent = Intent(context, SettingActivity::class.java)
                startActivity(intent)
            }
        }

        llAccountSafe.setOnClickListener {
            if (!ThrottleGuard.isThrottled(it)) {
                val intent = Intent(context, AccountActivity::class.java)
                startActivity(intent)
            }
        }
        val mConstraintLayoutParams = imgBanner.layoutParams as ConstraintLayout.LayoutParams
        // Width is the screen width and height is 30% of the screen height, e.g. 1080x2340 gives
        // "1080:702.0".
        mConstraintLayoutParams.dimensionRatio = ScreenUtils.getScreenWidth(context).toString() + ":" + ScreenUtils.getScreenHeight(context) * 0.3
        imgBanner.layoutParams = mConstraintLayoutParams
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, e.g. after returning from a screen it opened.
        refreshUserInfo()
    }

    lateinit var data: MeModel

    private fun refreshUserInfo() {
        // The listener is set again on every refresh and reads whatever data holds at tap time.
        imgMeEdit.setOnClickListener {
            // Profile data has not been loaded yet
            if (!::data.isInitialized) {
                return@setOnClickListener
            }
            if (!ThrottleGuard.isThrottled(it)) {
                val intent = Intent(context, PersonInfoActivity::class.java)
                intent.putExtra("extra_me_data", data)
                startActivity(intent)
            }
        }
        OkGo.post<MeModel>(ApiUrls.userInfo)
            .execute(object : JsonCallback<MeModel>(context, false) {

                override fun onSuccess(response: Response<MeModel>?) {
                    super.onSuccess(response)
                    // data is assigned only here, so the edit button stays inert until this runs.
                    data = response!!.body()!!
                    // Cached with Paper under these keys so the values persist beyond this
                    // fragment.
                    Paper.book().write("meData", data)
                    Paper.book().write("wxId", data.wx_id)
                    Paper.book().write("mobile", data.mobile)
                    val options = RequestOptions().placeholder(R.mipmap.ic_default_me)
                    // context is null once the fragment is detached, and then the avatar load is
                    // skipped.
                    context?.let {
                        Glide.with(it).load(data.avatar).apply(options)
                            .into(ivMeHead)
                    }
                    tvMeName.setText(data.name)
                    tvMeMobile.text = data.mobile
                    // Only the value 1 shows the dot; any other value hides it.
                    if (data.has_unread_msg == 1) {
                        ivMsgDot.visibility =
                            View.VISIBLE
                    } else {
                        ivMsgDot.visibility =
                            View.GONE
                    }
                }

                override fun onStart(request: Request<MeModel, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                }
            })
    }
}
