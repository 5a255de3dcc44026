/*
 * Tests adding one contact by hand on ImportContactByManualActivity, against a server whose user
 * already has a contact with 13900000002. The first test keeps a ContactActivity open so the new
 * contact can be seen arriving in its list. The second checks the empty-field refusals and the
 * duplicate-number refusal, none of which close the page.
 */
package cn.lansabex.hyt_android.ui.me

import cn.lansabex.hyt_android.AppTestSupport
import kotlinx.android.synthetic.main.activity_import_contact_by_manual.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** 手动添加: one contact typed in; the contacts list behind it shows it. */
@RunWith(RobolectricTestRunner::class)
class ImportContactByManualActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002"}]"""
        )
    }

    @Test
    fun addsTheContactAndTheListShowsIt() {
        val contacts = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val list = contacts.searchFragment!!
        AppTestSupport.idleUntil { list.items.size == 1 && AppTestSupport.settled(contacts.window.decorView) }
        val page = Robolectric.buildActivity(ImportContactByManualActivity::class.java).setup().get()
        page.etEditName.setText("王五")
        // The spaces around the number are trimmed, so the saved mobile is 13700000003.
        page.etEditPhone.setText(" 13700000003 ")
        page.tvAddContact.performClick()
        AppTestSupport.idleUntil { page.isFinishing }

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        AppTestSupport.idleUntil { list.items.size == 2 }
        // The new contact lands at index 0, ahead of the contact that was already there.
        assertEquals("王五" to "13700000003", list.items[0].name to list.items[0].mobile)
    }

    @Test
    fun missingFieldsAndAKnownNumberAreRefused() {
        val page = Robolectric.buildActivity(ImportContactByManualActivity::class.java).setup().get()
        page.etEditPhone.setText("13900000002")
        // The name is checked first, so a filled phone with an empty name gets the name message.
        page.tvAddContact.performClick()
        assertEquals("联系人未填写", ShadowToast.getTextOfLatestToast())
        page.etEditName.setText("老李")
        // A phone made only of spaces counts as empty.
        page.etEditPhone.setText("  ")
        page.tvAddContact.performClick()
        assertEquals("联系方式未填写", ShadowToast.getTextOfLatestToast())

        page.etEditPhone.setText("13900000002")
        page.tvAddContact.performClick()
        // Unlike the empty-field checks, this refusal arrives asynchronously, so the test waits
        // for the toast instead of reading it at once.
        AppTestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "该联系人已存在" }
        assertFalse(page.isFinishing)
    }
}
