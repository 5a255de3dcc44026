/*
 * Lets the user pick one of three QR generators, by link, by contact or by works, from the first
 * three children of llChooseQrType, and relays a successful result back to this screen's caller.
 * Each generator is started with request code 18. When one returns RESULT_OK, this activity sets
 * the same result, with its data intent if there is one, and finishes. A cancelled or other result
 * leaves the chooser open.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrByContactActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrByLinkActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrByWorksActivity
import kotlinx.android.synthetic.main.activity_create_qr.*

class CreateQrActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_create_qr
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks matter: a cancelled generator returns a different code and the user stays
        // here to choose again.
        if (resultCode == Activity.RESULT_OK && requestCode == 18) {
            if (data != null)
                // Passing the data intent on unchanged lets the caller read whatever extras the
                // generator put into it.
                setResult(Activity.RESULT_OK, data);
            else setResult(Activity.RESULT_OK);
            finish();
        }
    }

    override fun initViews() {
        setTitleText("创建二维码");

        //跳转到生产二维码页面
        llChooseQrType.getChildAt(0).setOnClickListener {
            // The child order in the layout decides which generator each row opens, so reordering
            // the rows changes the mapping.
            val intent = Intent(context, GenerateQrByLinkActivity::class.java)
            // All three share code 18, so onActivityResult treats their results alike.
            startActivityForResult(intent, 18);
        }
        llChooseQrType.getChildAt(1).setOnClickListener {
            val intent = Intent(context, GenerateQrByContactActivity::class.java)
            startActivityForResult(intent, 18);
        }
        llChooseQrType.getChildAt(2).setOnClickListener {
            val intent = Intent(context, GenerateQrByWorksActivity::class.java)
            startActivityForResult(intent, 18);
        }
    }
}
