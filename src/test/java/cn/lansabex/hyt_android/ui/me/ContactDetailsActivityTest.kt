/*
 * Tests the contact details page as it is reached from the contacts list. openFromList builds
 * ContactActivity, waits for its fragment to load the two seeded contacts and starts
 * ContactDetailsActivity with the chosen item as the data extra. Because the list field keeps that
 * fragment, a test can check that edits and deletions made on the details page show up in the list
 * behind it. menu opens the title menu and taps one of its items.
 */
package cn.lansabex.hyt_android.ui.me

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.MessageRecordModel
import cn.lansabex.hyt_android.ui.message.CreateMessageActivity
import kotlinx.android.synthetic.main.activity_contact_details.*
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A contact's page: call, message, edit and delete through the title menu; the list behind it follows. */
@RunWith(RobolectricTestRunner::class)
class ContactDetailsActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002","created_at":1700000000},
             {"id":"22","user_id":"7","name":"前台","mobile":"0571-8888","created_at":1700000100}]"""
        )
    }

    /**
     * Set by openFromList and kept alive after the details page is built, so it reflects changes
     * made on that page.
     */
    private lateinit var list: ContactSearchFragment

    /** Opens the contacts list and, from its row [i], the details page as the row tap does. */
    private fun openFromList(i: Int): ContactDetailsActivity {
        val contacts = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        list = contacts.searchFragment!!
        AppTestSupport.idleUntil { list.items.size == 2 && AppTestSupport.settled(contacts.window.decorView) }
        // The list is newest first, so index 0 is contact 22 with the landline and index 1 is
        // contact 21 with the mobile.
        val intent = Intent(contacts, ContactDetailsActivity::class.java).putExtra("data", list.items[i])
        return Robolectric.buildActivity(ContactDetailsActivity::class.java, intent).setup().get()
    }

    private fun menu(page: ContactDetailsActivity, item: Int) {
        page.findViewById<View>(R.id.title_layout_iv_right).performClick()
        page.menuWindow!!.contentView.findViewById<View>(item).performClick()
    }

    @Test
    fun callAndMessageOpenTheDialerAndTheComposer() {
        val page = openFromList(1)
        page.imgCall.performClick()
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number opens the dialer as a tel: URI instead of placing a call directly.
        assertEquals("tel:13900000002", dial.dataString)

        page.imgMessage.performClick()
        val compose = shadowOf(page).nextStartedActivity
        assertEquals(CreateMessageActivity::class.java.name, compose.component!!.className)
        // The composer gets a MessageRecordModel built for this contact that carries its
        // contacts_id.
        assertEquals("21", (compose.getSerializableExtra("extra_message_detail") as MessageRecordModel).contacts_id)

        // a number that is no mobile gets no SMS
        val landline = openFromList(0)
        landline.imgMessage.performClick()
        assertNull(shadowOf(landline).nextStartedActivity)
    }

    @Test
    fun editSavesTheContactAndTheListFollows() {
        val page = openFromList(1)
        // Both fields start read-only and the save button is hidden. The edit menu item enables
        // the fields and shows the button.
        assertFalse(page.name_value.isEnabled)
        assertFalse(page.tvSave.isShown)
        menu(page, R.id.pop_edit)
        assertTrue(page.name_value.isEnabled && page.mobile_value.isEnabled && page.tvSave.isShown)

        // A name that is only a space counts as not filled in.
        page.name_value.setText(" ")
        page.tvSave.performClick()
        assertEquals("联系人未填写", ShadowToast.getTextOfLatestToast())

        AppTestSupport.unthrottle() // the save button drops a second tap within 800 ms
        page.name_value.setText("李老师")
        page.mobile_value.setText("13900000005")
        page.tvSave.performClick()
        // Once the server accepts the change, the save button hides and the fields lock again.
        AppTestSupport.idleUntil { !page.tvSave.isShown }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertFalse(page.name_value.isEnabled)
        // The list behind the page updates without being rebuilt, and the new mobile lands on the
        // same id, 21.
        AppTestSupport.idleUntil { list.items.any { it.name == "李老师" } }
        assertEquals("13900000005", list.items.first { it.contacts_id == "21" }.mobile)
    }

    @Test
    fun deleteConfirmedRemovesTheContactAndCloses() {
        val page = openFromList(1)
        menu(page, R.id.pop_del)
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<TextView>(R.id.dialogSure).performClick()
        AppTestSupport.idleUntil { page.isFinishing }

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(confirm.isShowing)
        // After the page finishes, the list drops contact 21 and keeps 22.
        AppTestSupport.idleUntil { list.items.size == 1 }
        assertEquals("22", list.items[0].contacts_id)
    }
}
