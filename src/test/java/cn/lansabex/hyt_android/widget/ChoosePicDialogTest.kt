/*
 * Robolectric tests for the picture-source sheet, reached from the profile avatar and from the QR
 * logo screen. setUp starts the local API server with two users and three pictures and signs in as
 * user 7. Each test walks the activity chain by hand. next() takes the activity the current screen
 * started for a result, checks its class and request code, and builds it from that very intent.
 * back() waits for the child to finish with RESULT_OK and hands its result to the parent. The
 * avatar tests end in savedAvatar(), which downloads and decodes the stored image.
 */
package cn.lansabex.hyt_android.widget

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.MeModel
import cn.lansabex.hyt_android.ui.me.PersonInfoActivity
import cn.lansabex.hyt_android.ui.work.PhotoGalleryActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrPicActivity
import com.bumptech.glide.request.SingleRequest
import com.huantansheng.easyphotos.ui.EasyPhotosActivity
import com.yalantis.ucrop.UCropActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.OutputStream
import java.net.Proxy

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChoosePicDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A client with no proxy, used to download the avatar straight from the URL the server stored.
     */
    private val http = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()

    @Before
    fun setUp() {
        // Pictures 1 and 2 belong to user 7, created at 100 and 200, and picture 3 belongs to user
        // 8. User 7's gallery therefore lists two seeded pictures, and three once an avatar has
        // been uploaded.
        AppTestSupport.startServer(
            """{"users":[{"id":"7","mobile":"13800000001","password":"abc123","name":"张三"},{"id":"8","mobile":"13800000002"}],
               "pics":[{"id":"1","user_id":"7","pic":"http://img.example/old.png","created_at":100},
                       {"id":"2","user_id":"7","pic":"http://img.example/new.png","created_at":200},
                       {"id":"3","user_id":"8","pic":"http://img.example/other.png","created_at":300}]}"""
        )
        AppTestSupport.freshInstall()
        AppTestSupport.signIn("13800000001", "abc123")
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>, requestCode: Int): T {
        // Robolectric removes the start it returns here, so each expected start must be read
        // exactly once and in order.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        // The child is built from the started intent itself, so it sees exactly the extras the
        // parent put in.
        return Robolectric.buildActivity(cls, started.intent).setup().get()
    }

    private fun back(child: Activity, parent: Activity) {
        AppTestSupport.idleUntil { child.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(child).resultCode)
        // Robolectric finds the request code by matching the intent the parent started. Passing
        // child.intent, which is that same intent, delivers the result under the request code
        // next() checked.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Opens the avatar's picture sheet on the profile screen, as the "me" tab does. */
    private fun avatarSheet(): Pair<PersonInfoActivity, Dialog> {
        val me = MeModel("7", "张三", "1", "13800000001", "", "", "", "", "")
        val info = Robolectric.buildActivity(
            PersonInfoActivity::class.java, Intent(app, PersonInfoActivity::class.java).putExtra(PersonInfoActivity.EXTRA_ME_DATA, me)
        ).setup().get()
        info.findViewById<View>(R.id.ivChangeHead).performClick()
        // The click on the avatar opens the sheet as a dialog, and it is the latest dialog shown.
        return info to ShadowDialog.getLatestDialog()
    }

    private fun photo(width: Int, height: Int, out: OutputStream) = out.use {
        // Writes a solid blue PNG of the given size, and use closes the stream even if compress
        // throws.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 136, 229)) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    /** Waits for the profile save, then returns the stored avatar's URL and the picture behind it. */
    private fun savedAvatar(): Pair<String, Bitmap> {
        // The wait passes 30_000 to idleUntil, far more than the default wait, and ends when the
        // toast "修改成功" appears.
        AppTestSupport.idleUntil(30_000) { ShadowToast.getTextOfLatestToast() == "修改成功" }
        val url = AppTestSupport.api("user/info").getString("avatar")
        val stored = http.newCall(Request.Builder().url(url).build()).execute().use { it.body()!!.bytes() }
        // The stored avatar must be no larger than 200 × 1024 = 204800 bytes.
        assertTrue(stored.size <= 200 * 1024)
        return url to BitmapFactory.decodeByteArray(stored, 0, stored.size)
    }

    @Test
    fun avatarFromTheAlbumIsCroppedSquareCompressedUploadedAndListedInTheGallery() {
        val (info, sheet) = avatarSheet()
        // The avatar sheet hides the cloud option, which the logo flow's sheet does show.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.tv_dialog_cloud).visibility)
        sheet.findViewById<View>(R.id.tv_dialog_album).performClick()
        // The album picker opens with request code 101, and the crop screen later opens with 69,
        // UCrop's request code.
        val album = next(info, EasyPhotosActivity::class.java, 101)
        val pick = shadowOf(album).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // the system album hands back a 300x200 photo
        val photo = File(app.cacheDir, "photo.png")
        photo(300, 200, photo.outputStream())
        // The test plays the system album and returns the photo's file URI with RESULT_OK.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        back(album, info)
        // The crop screen must finish with RESULT_OK without any input from the test before its
        // result goes back to the profile.
        back(next(info, UCropActivity::class.java, 69), info)

        val (url, image) = savedAvatar()
        // The URL points at the local server's images path, and the file name begins with user 7's
        // id and a number.
        assertTrue(url, url.matches(Regex("http://127\\.0\\.0\\.1:\\d+/images/7_\\d+_[^/]+\\.jpg")))
        // A 300x200 photo must come out as a 200x200 square, its shorter side.
        assertEquals(200, image.width)
        assertEquals(200, image.height)
        val gallery = Robolectric.buildActivity(PhotoGalleryActivity::class.java).setup().get()
        // Two seeded pictures plus the new upload make three, and the newest comes first, so index
        // 0 must be the avatar just saved.
        AppTestSupport.idleUntil { gallery.dataList.size == 3 }
        assertEquals(url, gallery.dataList[0].pic)
    }

    @Test
    fun cameraShotReachesTheCropThroughTheAppsFileProvider() {
        // the manifest's FileProvider, installed as Android does when the app starts
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider(app.packageName + ".fileprovider", PackageManager.GET_META_DATA)!!)
        val (info, sheet) = avatarSheet()
        sheet.findViewById<View>(R.id.tv_dialog_camera).performClick()
        val camera = next(info, EasyPhotosActivity::class.java, 101)
        val shot = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // the camera app writes a 400x300 shot where it is told
        photo(400, 300, app.contentResolver.openOutputStream(shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!)
        // The camera returns no data intent; the shot is read back from the output URI.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null)
        back(camera, info)
        back(next(info, UCropActivity::class.java, 69), info)

        val image = savedAvatar().second
        // A 400x300 shot must come out as a 300x300 square, its shorter side.
        assertEquals(300, image.width)
        assertEquals(300, image.height)
    }

    @Test
    fun cloudGalleryListsMyPicturesNewestFirstAndThePickedOneBecomesTheLogo() {
        val pic = Robolectric.buildActivity(
            GenerateQrPicActivity::class.java, Intent(app, GenerateQrPicActivity::class.java).putExtra("url", "https://example.com")
        ).setup().get()
        pic.findViewById<View>(R.id.llAddLogo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_cloud).performClick()
        // The cloud gallery opens with request code 10086.
        val gallery = next(pic, PhotoGalleryActivity::class.java, 10086)
        AppTestSupport.idleUntil { gallery.dataList.size == 2 }
        // Only user 7's pictures are listed, so picture 3 of user 8 is left out. They come newest
        // first: new.png (created_at 200) before old.png (100).
        assertEquals(listOf("http://img.example/new.png", "http://img.example/old.png"), gallery.dataList.map { it.pic })

        // Row 1 is old.png. Clicking it must set that URL as the "url" extra of the gallery's
        // result.
        AppTestSupport.row(gallery.findViewById(R.id.recyclerPhoto), 1).performClick()
        assertEquals("http://img.example/old.png", shadowOf(gallery).resultIntent.getStringExtra("url"))
        back(gallery, pic)
        val request = pic.findViewById<ImageView>(R.id.ivLogo).getTag(R.id.glide_custom_view_target_tag) as SingleRequest<*>
        // Glide stores its request in the view's glide_custom_view_target_tag. Reading its private
        // model field shows the URL being loaded into the logo.
        assertEquals("http://img.example/old.png", SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(request))
    }
}
