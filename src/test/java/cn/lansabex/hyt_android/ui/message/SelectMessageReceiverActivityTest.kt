/*
 * Drives the message receiver picker under Robolectric for a signed-in account with three
 * contacts: two have mobile numbers and one has a landline. Each test opens the screen through
 * open, which passes the already chosen ids in the "ids" extra and waits for all three contacts to
 * load. The row helper then finds list rows by mobile number. The tests cover keeping preselected
 * ids checked, returning the checked contacts with RESULT_OK, the check-all rule, refusing an
 * empty choice, and search filtering with its empty state.
 */
package cn.lansabex.hyt_android.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.ContactModel
import kotlinx.android.synthetic.main.activity_select_message_receiver.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectMessageReceiverActivityTest {

    @Before
    fun setUp() {
        // The third contact's number is a 12-digit landline starting with 0. The tests expect it
        // to be listed but never counted as chosen.
        AppTestSupport.signedIn(
            """"contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002"},
                        {"id":"22","user_id":"7","name":"赵六","mobile":"13900000003"},
                        {"id":"23","user_id":"7","name":"前台","mobile":"057188886666"}]"""
        )
    }

    /** Opens the screen as CreateMessageActivity does, with the ids already chosen, and waits for the list. */
    private fun open(ids: String): SelectMessageReceiverActivity {
        val a = Robolectric.buildActivity(SelectMessageReceiverActivity::class.java, Intent().putExtra("ids", ids)).setup().get()
        // Waiting on the size means no test acts before all three contacts from setUp are in the
        // list.
        AppTestSupport.idleUntil { a.contacts.size == 3 }
        return a
    }

    /**
     * Looks the row up by mobile rather than by position, so the list order does not matter. An
     * unknown mobile gives index -1.
     */
    private fun row(a: SelectMessageReceiverActivity, mobile: String) =
        AppTestSupport.row(a.selectContactRecycler, a.contacts.indexOfFirst { it.mobile == mobile })

    @Test
    fun chosenIdsStayCheckedAndSureReturnsTheCheckedContacts() {
        val a = open("21")
        // Id 21 is 李四, so exactly one contact starts checked.
        assertEquals("确定(1)", a.tvSure.text.toString())
        val landline = row(a, "057188886666")
        // The landline row shows its disable mask, and tapping it leaves the count at 1. Only the
        // tap on 赵六 raises the count to 2.
        assertEquals(View.VISIBLE, landline.findViewById<View>(R.id.disableMask).visibility)
        landline.performClick()
        row(a, "13900000003").performClick()
        assertEquals("确定(2)", a.tvSure.text.toString())

        a.tvSure.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // The list comes back as a Serializable extra, so the cast is unchecked. Its contacts_id
        // values match the id fields given in setUp.
        @Suppress("UNCHECKED_CAST")
        val back = shadowOf(a).resultIntent.getSerializableExtra("data") as List<ContactModel>
        assertEquals(setOf("21", "22"), back.map { it.contacts_id }.toSet())
        assertEquals(setOf("李四", "赵六"), back.map { it.name }.toSet())
    }

    @Test
    fun checkAllTakesOnlyMobilesAndAnEmptyChoiceIsRefused() {
        val a = open("")
        // Check all picks 2 of 3 because the landline is left out. A second tap clears every
        // check, and confirming with none checked shows a toast and keeps the screen open.
        a.clCheckAll.performClick()
        assertEquals("确定(2)", a.tvSure.text.toString())
        a.clCheckAll.performClick()
        assertEquals("确定(0)", a.tvSure.text.toString())
        a.tvSure.performClick()
        assertEquals("请选择要添加的联系人", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun searchFiltersAndClearingBringsAllBack() {
        val a = open("")
        a.etSelectContact.setText("赵")
        a.etSelectContact.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppTestSupport.idleUntil { a.contacts.size == 1 }
        assertEquals("13900000003", a.contacts[0].mobile)

        a.etSelectContact.setText("无此人")
        a.etSelectContact.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppTestSupport.idleUntil { a.contacts.isEmpty() }
        // With no match the bottom button bar is hidden while the search bar stays visible, so the
        // query can still be cleared.
        assertEquals(View.GONE, a.llBtnBottom.visibility)
        assertEquals(View.VISIBLE, a.flSelectContactSearch.visibility)

        // The clear icon drops the query and reloads all three contacts, which brings the bottom
        // bar back.
        a.ivSelecteClear.performClick()
        AppTestSupport.idleUntil { a.contacts.size == 3 }
        assertEquals(View.VISIBLE, a.llBtnBottom.visibility)
    }
}
