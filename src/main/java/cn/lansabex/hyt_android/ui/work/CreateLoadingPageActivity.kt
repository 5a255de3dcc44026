/*
 * Hosts a settings screen whose buttons close it or open bottom dialogs for choosing a logo image,
 * an animation and a background color. Only the logo picker is kept in a field, because
 * onActivityResult must pass the results this activity receives on to that picker's
 * handleActivityResult. The animation and color dialogs are built anew on each tap and dropped,
 * and their confirm callbacks are empty.
 */
package cn.lansabex.hyt_android.ui.work

import android.content.Intent
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.widget.BottomAnimationDialog
import cn.lansabex.hyt_android.widget.BottomBackGroundColorDialog
import cn.lansabex.hyt_android.widget.ChoosePicDialog
import kotlinx.android.synthetic.main.activity_create_page.*

class CreateLoadingPageActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_create_page;
    }

    // Holds the newest logo picker so forwarded results reach it; null until changeLogo is first
    // tapped.
    var dialog: ChoosePicDialog? = null;

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its request code; while dialog is still null the call
        // is skipped.
        dialog?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun initViews() {
        llExit.setOnClickListener {
            finish()
        }
        changeLogo.setOnClickListener {
            // Dismisses any earlier picker before the field is replaced, so only the newest one is
            // shown and receives results.
            dialog?.dismiss();
            dialog = ChoosePicDialog(context, object : ChoosePicDialog.ChoosePicListener {
                override fun confirm(urlPath: String) {
                    // The chosen path is only shown in a toast; nothing else is done with it here.
                    ToastUtils.showToast(context, "${urlPath}添加到H5");
                }

                override fun onCancel() {

                }
            })
            dialog?.show();
        };
        changeAnimation.setOnClickListener {
            // Built on every tap and not stored, so nothing outside can dismiss or reach it later.
            BottomAnimationDialog(context, object : BottomAnimationDialog.ConfirmCallback {
                override fun confirm() {

                }
            }).show();
        }
        changeBgColor.setOnClickListener {
            // The picked color string reaches the empty confirm below and is not kept.
            BottomBackGroundColorDialog(context, "", object : BottomBackGroundColorDialog.ColorConfirmListener {
                override fun confirm(color: String) {

                }
            }).show();
        };

    }
}
