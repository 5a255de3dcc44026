/*
 * Walks the QR code flows end to end under Robolectric. A chooser screen starts one of three
 * generators (link, business card, work cover), and each generator starts a screen that renders
 * the code. The tests decode that bitmap with ZXing to check its content. The helpers chain the
 * screens together: next builds whichever activity was last started for a result, back feeds a
 * finished child's result to its parent, and complete taps 完成 and passes the answer up a list of
 * parents, innermost first. A final test checks that each generator refuses bad input before
 * starting any screen.
 */
package cn.lansabex.hyt_android.ui.work

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.ui.work.generateQr.ChooseWorksActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrByContactActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrByLinkActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrByWorksActivity
import cn.lansabex.hyt_android.ui.work.generateQr.GenerateQrPicActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.android.synthetic.main.activity_create_qr.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateQrActivityTest {

    @Before
    fun setUp() {
        // Work 101 is newer by updated_at (200 against 100). The works test relies on that order
        // to land on 102.
        AppTestSupport.signedIn(
            """"works":[{"id":"101","user_id":"7","title":"春季招聘","cover":"http://img.example/101.jpg","updated_at":200},
                        {"id":"102","user_id":"7","title":"新品发布","cover":"http://img.example/102.jpg","updated_at":100}]"""
        )
    }

    /** Builds the activity [from] started last for a result, after checking its class and request code. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>, requestCode: Int = 18): T {
        // Only activities started for a result are seen here. The default request code of 18 is
        // what the tests expect from the chooser and the generators; the works picker is checked
        // with 19.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        // setup() takes the activity through create, start and resume with the started intent, so
        // the extras passed by the previous screen are in place.
        return Robolectric.buildActivity(cls, started.intent).setup().get()
    }

    /** Hands the finished [child]'s result to [parent]'s onActivityResult. */
    private fun back(child: Activity, parent: Activity): Intent? {
        // A child is passed back only once it is finishing with RESULT_OK. Any other outcome fails
        // the test here rather than later in the parent.
        assertTrue(child.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(child).resultCode)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // The result intent is returned so callers can compare its extras, such as qrUrl.
        return shadowOf(child).resultIntent
    }

    /** Reads the QR code GenerateQrPicActivity shows. */
    private fun shownQr(pic: GenerateQrPicActivity): String {
        val bitmap = (pic.findViewById<ImageView>(R.id.ivShowQr).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // getPixels fills the array row by row with ARGB ints, which is the form
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // PURE_BARCODE tells the reader that the image holds only an unrotated code, so it skips
        // searching for one. decode throws if no QR code is found, which fails the test.
        return QRCodeReader().decode(source, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Taps "完成" on the QR screen and passes its result back up to [chain] (innermost first). */
    private fun complete(pic: GenerateQrPicActivity, vararg chain: Activity): Intent? {
        pic.findViewById<View>(R.id.tvComplete).performClick()
        var child: Activity = pic
        var result: Intent? = null
        // For chain (link, chooser) this runs back(pic, link) and then back(link, chooser). Each
        // parent must have finished in answer to its child's result before the next step checks
        // it.
        for (parent in chain) {
            result = back(child, parent)
            child = parent
        }
        // Holds the last parent's result intent, or null if the chain is empty.
        return result
    }

    /**
     * The editor's component sheet opens the chooser for a result, and the chooser's first type is
     * the link generator.
     */
    @Test
    fun linkQrFromTheEditorsComponentsEncodesTheLinkAndComesBackToTheEditor() {
        val editor = Robolectric.buildActivity(
            CreateWorkActivity::class.java, Intent().putExtra(CreateWorkActivity.EXTRA_FROM, "main")
        ).setup().get()
        editor.findViewById<View>(R.id.llSettingComponent).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvComponentQr).performClick()
        val chooser = next(editor, CreateQrActivity::class.java)
        chooser.llChooseQrType.getChildAt(0).performClick()
        val link = next(chooser, GenerateQrByLinkActivity::class.java)
        link.findViewById<EditText>(R.id.etLink).setText("https://example.com/join?from=qr")
        link.findViewById<View>(R.id.tvGenerateCode).performClick()
        val pic = next(link, GenerateQrPicActivity::class.java)

        assertEquals("https://example.com/join?from=qr", shownQr(pic))
        // Passing the result from pic to link and then to chooser makes each one finish with
        // RESULT_OK in turn.
        complete(pic, link, chooser)
        // the chooser closes with the QR screen's answer, which the editor receives
        back(chooser, editor)
        // The qrUrl returned by the QR screen reaches the editor through the chooser unchanged,
        // and it is not empty.
        assertEquals(
            shadowOf(pic).resultIntent.getStringExtra("qrUrl"),
            shadowOf(chooser).resultIntent.getStringExtra("qrUrl")
        )
        assertFalse(shadowOf(chooser).resultIntent.getStringExtra("qrUrl").isNullOrEmpty())
    }

    /**
     * The second type encodes a card as name and mobile joined by a hyphen: 张三 and 13800000001
     * give 张三-13800000001.
     */
    @Test
    fun businessCardQrEncodesTheNameAndMobile() {
        val chooser = Robolectric.buildActivity(CreateQrActivity::class.java).setup().get()
        chooser.llChooseQrType.getChildAt(1).performClick()
        val card = next(chooser, GenerateQrByContactActivity::class.java)
        card.findViewById<EditText>(R.id.etName).setText("张三")
        card.findViewById<EditText>(R.id.etMobile).setText("13800000001")
        card.findViewById<View>(R.id.tvGenerateCode).performClick()
        val pic = next(card, GenerateQrPicActivity::class.java)

        assertEquals("张三-13800000001", shownQr(pic))
        complete(pic, card, chooser)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun worksQrEncodesTheCoverOfTheWorkPicked() {
        val chooser = Robolectric.buildActivity(CreateQrActivity::class.java).setup().get()
        chooser.llChooseQrType.getChildAt(2).performClick()
        val works = next(chooser, GenerateQrByWorksActivity::class.java)
        works.findViewById<View>(R.id.llChooseWorks).performClick()
        // The works picker is started with request code 19, unlike the 18 used for the other
        // screens.
        val picker = next(works, ChooseWorksActivity::class.java, 19)
        AppTestSupport.idleUntil { picker.dataList.size == 2 }
        // position 0 is the list's header; the works follow newest first
        AppTestSupport.row(picker.findViewById(R.id.chooseRecycler), 2).performClick()
        picker.findViewById<View>(R.id.tvGenerateWorkCode).performClick()
        back(picker, works)

        // Once a work has come back, the generator shows its preview and hides the choose button.
        assertEquals(View.VISIBLE, works.findViewById<View>(R.id.ivShowPreView).visibility)
        assertEquals(View.GONE, works.findViewById<View>(R.id.llChooseWorks).visibility)
        works.findViewById<View>(R.id.tvGenerateCode).performClick()
        val pic = next(works, GenerateQrPicActivity::class.java)
        assertEquals("http://img.example/102.jpg", shownQr(pic))
        complete(pic, works, chooser)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun generatorsRefuseWhatTheyCannotEncode() {
        // Each refusal shows the given toast and starts nothing, so nextStartedActivity stays
        // null.
        fun refuses(activity: Activity, toast: String) {
            activity.findViewById<View>(R.id.tvGenerateCode).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
        val link = Robolectric.buildActivity(GenerateQrByLinkActivity::class.java).setup().get()
        // Text that is not a link is refused before any QR screen starts.
        link.findViewById<EditText>(R.id.etLink).setText("不是链接")
        refuses(link, "请输入有效链接")

        val noName = Robolectric.buildActivity(GenerateQrByContactActivity::class.java).setup().get()
        noName.findViewById<EditText>(R.id.etMobile).setText("13800000001")
        refuses(noName, "请输入姓名")
        val shortMobile = Robolectric.buildActivity(GenerateQrByContactActivity::class.java).setup().get()
        shortMobile.findViewById<EditText>(R.id.etName).setText("张三")
        // A seven-digit mobile is refused, just as a missing name is refused when the mobile is
        // valid.
        shortMobile.findViewById<EditText>(R.id.etMobile).setText("1380000")
        refuses(shortMobile, "请输入正确的手机号")

        // The works generator refuses to run while no work has been picked.
        refuses(Robolectric.buildActivity(GenerateQrByWorksActivity::class.java).setup().get(), "请先选择作品")
        val picker = Robolectric.buildActivity(ChooseWorksActivity::class.java).setup().get()
        AppTestSupport.idleUntil { picker.dataList.size == 2 }
        // The picker itself refuses to confirm with nothing selected, and it stays open.
        picker.findViewById<View>(R.id.tvGenerateWorkCode).performClick()
        assertEquals("请选择作品", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
    }
}
