package cn.lansabex.hyt_android.ui.me

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonInfoActivityTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        server = AppTestSupport.startServer("""{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三","sex":"1"}]}""")
        AppTestSupport.freshInstall()
        resetAppStatics()
        AppTestSupport.signIn("13800000001", "abc123")
    }

    /** Opens the screen as the me tab's edit button does, with the profile it loaded. */
    private fun open(): PersonInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity::class.java)
            .putExtra("extra_me_data", storeProfile())
        return Robolectric.buildActivity(PersonInfoActivity::class.java, intent).setup().get()
    }

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)

    private fun saved(action: () -> Unit) {
        ShadowToast.reset()
        action()
        AppTestSupport.idleUntil { ShadowToast.showedToast("修改成功") }
    }

    @Test
    fun nameSexAndBirthdayAreSavedAndAnEmptyNameKeepsTheScreen() {
        val activity = open()
        val name = activity.view<EditText>(R.id.etName)
        assertEquals("张三", name.text.toString())
        assertEquals("男", activity.view<TextView>(R.id.tvSex).text.toString())
        assertEquals("未设置", activity.view<TextView>(R.id.tvBirth).text.toString())

        name.requestFocus()
        name.setText("李四")
        saved { name.clearFocus() }
        assertEquals("李四", serverProfile().getString("name"))

        saved {
            activity.view<View>(R.id.llChangeSex).performClick()
            ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.llListItems).getChildAt(1).performClick()
        }
        assertEquals("女", activity.view<TextView>(R.id.tvSex).text.toString())
        assertEquals("2", serverProfile().getString("sex"))

        saved {
            activity.view<View>(R.id.llChangeBirth).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDateConfirm).performClick()
        }
        val birthday = activity.view<TextView>(R.id.tvBirth).text.toString()
        assertNotEquals("未设置", birthday)
        assertEquals(birthday, serverProfile().getString("birthdaty"))

        ShadowToast.reset()
        name.setText("")
        activity.view<View>(R.id.leftImg).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        name.setText("李四")
        activity.view<View>(R.id.leftImg).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPickedAndCroppedPhotoIsUploadedAsTheAvatar() {
        val activity = open()
        activity.view<View>(R.id.ivChangeHead).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_album).performClick()
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, album.requestCode)

        // the album's part: one photo
        val photo = File(activity.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, arrayListOf(Photo(Uri.fromFile(photo), photo.path)))
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, picked)

        // the crop screen's part: the cropped picture where the app asked for it
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        photo.copyTo(File(UCrop.getOutput(crop.intent)!!.path!!))
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtras(crop.intent))

        AppTestSupport.idleUntil(20_000) { ShadowToast.showedToast("修改成功") }
        val avatar = serverProfile().getString("avatar")
        assertTrue(avatar, avatar.startsWith(server.host() + "/images/"))
    }
}
