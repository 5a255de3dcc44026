/*
 * Lets the user get an image from the camera, the album or PhotoGalleryActivity, optionally crops
 * it with UCrop, and hands back a path or URL through ChoosePicListener. Each option is launched
 * from the host Activity, or from the Fragment when one was given, so the result arrives in that
 * host's onActivityResult. The host must pass that result on to handleActivityResult. A cropped
 * pick makes a second round trip: handleActivityResult starts UCrop, and the crop result comes
 * back through the same method before confirm is called. show() also asks for storage permission
 * each time the dialog opens.
 */
package cn.lansabex.hyt_android.widget

import android.app.Activity
import android.content.Context
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.MyApplication
import cn.lansabex.hyt_android.ui.work.PhotoGalleryActivity
import cn.lansabex.hyt_android.util.ImageLoader
import com.apkfuns.logutils.LogUtils
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.tbruyelle.rxpermissions.RxPermissions
import com.yalantis.ucrop.UCrop
import java.io.File

class ChoosePicDialog : Dialog {

    val callback: ChoosePicListener
    val hostContext: Context
    /**
     * Crop frame proportions are read only when startCrop runs. The default is a 1:1 square, and
     * setAspectRatio changes it.
     */
    var aspectRatioX = 1.0f
    var aspectRatioY = 1.0f
    // when true a picked album photo is cropped before being returned
    var cropEnabled = true
    var fragment: Fragment? = null
    // when true results are delivered to the fragment instead of the hosting activity
    var fragmentHost = false

    /**
     * With this constructor, hostContext is later cast to Activity to launch pickers, so it must
     * be an Activity.
     */
    constructor(context: Context, callback: ChoosePicListener) : super(context, R.style.Theme_MaterialComponents_Light_BottomSheetDialog) {
        this.hostContext = context
        this.callback = callback
    }

    constructor(context: Context, fragment: Fragment?, callback: ChoosePicListener) : this(context, callback) {
        this.fragment = fragment
        // A null fragment leaves fragmentHost false, so everything is launched from hostContext as
        // an Activity.
        if (fragment != null) {
            fragmentHost = true
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bottom_choose_pic)

        // Each option launches its picker first and then dismisses. The result is handled after
        // the dialog is gone, through handleActivityResult.
        this.findViewById<TextView>(R.id.tv_dialog_camera).setOnClickListener {
            startCameraCapture()
            dismiss()
        }
        this.findViewById<TextView>(R.id.tv_dialog_album).setOnClickListener {
            startAlbumPick()
            dismiss()
        }
        this.findViewById<TextView>(R.id.tv_dialog_cloud).setOnClickListener {
            startCloudGallery()
            dismiss()
        }
        this.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            dismiss()
            callback.onCancel()
        }
    }

    private fun requestStoragePermission() {

        // The subscriber receives true only when both permissions are granted. On a grant nothing
        // happens. On a denial an alert offers a button that opens the app's settings page.
        RxPermissions.getInstance(context).request("android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE").subscribe{
            if (!it){//权限拒绝
                val dialog = android.app.AlertDialog.Builder(context).create()
                dialog.setMessage("获取读写手机权限")
                dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "确认") { _, _ ->

                    context?.let { MyApplication.openAppSettings(it) }
                }
                dialog.setTitle("请赋予存储权限")
                dialog.show()
            }
        }


    }

    private fun startAlbumPick() {
        if (!fragmentHost) {
            // The album and the camera share request code 101, so handleActivityResult treats
            // their results the same way. setGif(true) lets GIFs appear in the album.
            EasyPhotos.createAlbum(hostContext as Activity, false, ImageLoader.getInstance())
                    .setGif(true)
                    .start(101)
        } else {
            EasyPhotos.createAlbum(fragment, false, ImageLoader.getInstance())
                    .setGif(true)
                    .start(101)
        }
    }

    private fun startCameraCapture() {
        if (!fragmentHost) {
            EasyPhotos.createCamera(hostContext as Activity)
                    .setFileProviderAuthority(context.packageName + ".fileprovider")
                    .start(101)
        } else {
            EasyPhotos.createCamera(fragment)
                    .setFileProviderAuthority(context.packageName + ".fileprovider")
                    .start(101)
        }
    }

    private fun startCloudGallery() {
        if (fragmentHost) {
            // Request code 10086 is what handleActivityResult matches to read the "url" extra.
            fragment?.startActivityForResult(Intent(context, PhotoGalleryActivity::class.java), 10086)
        } else {
            (hostContext as Activity).startActivityForResult(Intent(context, PhotoGalleryActivity::class.java), 10086)
        }
    }

    fun hideCloudOption() {
        // Uses a safe call, so nothing changes if the view is not found.
        this.findViewById<TextView>(R.id.tv_dialog_cloud)?.visibility = View.GONE
    }


    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, including the user backing out of a picker, is reported
        // as onCancel.
        if (Activity.RESULT_OK == resultCode) {
            // Only the first photo in the result list is used. It is either sent to UCrop by its
            // Uri, or returned straight away by its file path when cropping is off.
            if (requestCode == 101) {
                val resultPhotos = data?.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
                data!!.getBooleanExtra(EasyPhotos.RESULT_SELECTED_ORIGINAL, false)
                if (cropEnabled) {
                    resultPhotos?.get(0)?.uri?.let { startCrop(it) }
                } else {
                    callback.confirm(resultPhotos?.get(0)?.path!!)
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // This is the crop result that startCrop requested. Its path points at the JPEG
                // that startCrop asked UCrop to write in the cache directory.
                val resultUri = if (data != null) UCrop.getOutput(data) else null
                callback.confirm(resultUri?.path!!)
            } else if (resultCode == UCrop.RESULT_ERROR) {
                val cropError = if (data != null) UCrop.getError(data) else null
                LogUtils.d("devtag", "$cropError")
            } else if (requestCode == 10086) {
                callback.confirm(data?.getStringExtra("url").toString())
            } else {
                // An OK result carrying an unrecognised request code is reported as a cancel.
                callback.onCancel()
            }
        } else {
            callback.onCancel()
        }
    }

    private fun startCrop(uri: Uri) {
        // The name comes from the current time in milliseconds, so repeated crops write separate
        // files instead of overwriting one another.
        val destinationFileName = "${System.currentTimeMillis()}.jpg"
        val cacheDir = context?.getCacheDir()

        val uCrop = UCrop
                .of(uri, Uri.fromFile(File(cacheDir, destinationFileName)))
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .withMaxResultSize(1080, 1080)

        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(80)
        options.setHideBottomControls(true)
        uCrop.withOptions(options)

        if (!fragmentHost) {
            uCrop.start(hostContext as Activity, UCrop.REQUEST_CROP)
        } else {
            // Starting through the fragment overload sends UCrop.REQUEST_CROP back to the
            // fragment's onActivityResult rather than the activity's.
            this.fragment?.let { uCrop.start(hostContext, it, UCrop.REQUEST_CROP) }
        }

    }


    override fun show() {
        super.show()
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        // Storage permission is requested on every show, and it is requested after the window has
        // been laid out.
        requestStoragePermission()
    }

    interface ChoosePicListener {
        fun confirm(urlPath: String)
        fun onCancel()
    }

    /**
     * This takes effect only if it is called before a crop starts, because startCrop reads the
     * values at that moment.
     */
    fun setAspectRatio(radioX: Float, radioY: Float) {
        aspectRatioX = radioX
        aspectRatioY = radioY
    }
}
