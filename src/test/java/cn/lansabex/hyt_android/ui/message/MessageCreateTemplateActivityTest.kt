/*
 * Checks the checks on the new-template form: the fixed signature, the required name and text, and
 * the server refusing blank text. The test types into the form and taps add after each change,
 * calling unthrottle between taps, then reads the latest toast. It ends by checking that the
 * server still has no templates.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.api
import cn.lansabex.hyt_android.AppTestSupport.unthrottle
import kotlinx.android.synthetic.main.activity_message_create_template.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Creating a template (the success path runs in MessageTemplateListActivityTest, from the list's add icon). */
@RunWith(RobolectricTestRunner::class)
class MessageCreateTemplateActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn()
    }

    @Test
    fun nameAndTextAreRequiredAndTheServersRefusalKeepsTheForm() {
        val a = Robolectric.buildActivity(MessageCreateTemplateActivity::class.java, Intent()).setup().get()
        assertEquals("【运通通】", a.etTemplateContent.text.toString())
        // The counter leaves out the signature, so 【运通通】 alone counts 0.
        assertEquals("0/130", a.leftCnt.text.toString())
        // the signature can't be deleted
        a.etTemplateContent.text!!.delete(0, 3)
        assertEquals("【运通通】", a.etTemplateContent.text.toString())

        a.tvAddTemplate.performClick()
        assertEquals("模板名称不能为空", ShadowToast.getTextOfLatestToast())
        a.etTemplateName.setText("周末")
        unthrottle()
        a.tvAddTemplate.performClick()
        // The local check treats the signature alone as empty text.
        assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast())

        a.etTemplateContent.setText("【运通通】  ")
        // Two spaces after the signature count as 2, so only what follows the signature is
        // counted.
        assertEquals("2/130", a.leftCnt.text.toString())
        unthrottle()
        a.tvAddTemplate.performClick()
        // Whitespace-only text passes the local check, but the server answers 请输入短信内容 and the form
        // stays open without a result.
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "请输入短信内容" }
        assertFalse(a.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // num 0 shows that nothing was created.
        assertEquals(0, api("msgTemplateList").getInt("num"))
    }
}
