/*
 * Exercises the contacts screen against a server seeded with two users. The signed-in user owns
 * three contacts, and the fourth belongs to the other user, so it must never appear. open builds
 * ContactActivity and waits until its ContactSearchFragment holds the three contacts and the views
 * have settled; row then reads one row of the fragment's RecyclerView. The tests cover ordering,
 * opening details, long-press delete, a delete mode with check boxes, the import menu and search
 * through SearchActivity.
 */
package cn.lansabex.hyt_android.ui.me

import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.model.ContactModel
import cn.lansabex.hyt_android.ui.SearchActivity
import kotlinx.android.synthetic.main.activity_contact.*
import kotlinx.android.synthetic.main.activity_search.*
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

/** The contacts screen (me tab → 联系人): list, details, single and batch delete, import menu, search. */
@RunWith(RobolectricTestRunner::class)
class ContactActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.startServer(
            """{"users":[{"id":"7","mobile":"13800000001","password":"abc123"},{"id":"8","mobile":"13800000009","password":"abc123"}],
            "contacts":[{"id":"21","user_id":"7","name":"李四","mobile":"13900000002","created_at":1700000000},
             {"id":"22","user_id":"7","name":"王五","mobile":"13700000003","created_at":1700000100},
             {"id":"23","user_id":"7","name":"前台","mobile":"0571-8888","created_at":1700000200},
             {"id":"24","user_id":"8","name":"别人的","mobile":"13600000004"}]}"""
        )
        AppTestSupport.freshInstall()
        AppTestSupport.signIn("13800000001", "abc123")
    }

    /**
     * Set by open, so any test that reads it must call open first.
     */
    private lateinit var screen: ContactActivity

    private fun open(): ContactSearchFragment {
        screen = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val list = screen.searchFragment!!
        // The wait needs both the item count and a settled view tree, so that row lookups do not
        // run before the RecyclerView has laid out its rows.
        AppTestSupport.idleUntil { list.items.size == 3 && AppTestSupport.settled(screen.window.decorView) }
        return list
    }

    private fun row(list: ContactSearchFragment, i: Int) = AppTestSupport.row(list.requireView().findViewById(R.id.contactRecycler), i)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsOwnContactsNewestFirstAndATapOpensTheDetails() {
        val list = open()
        // Contacts are ordered by created_at, newest first: 1700000200, 1700000100 and 1700000000
        // give ids 23, 22 and 21, so row 1 is contact 22.
        assertEquals(listOf("前台", "王五", "李四"), list.items.map { it.name })
        assertEquals("13700000003", text(row(list, 1), R.id.tvContactMobile))
        assertTrue(screen.llSearchContact.isShown)
        assertTrue(screen.title_layout_iv_right_1.isShown)

        row(list, 1).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ContactDetailsActivity::class.java.name, next.component!!.className)
        // The tapped row's model is passed whole as the serializable extra named data.
        assertEquals("22", (next.getSerializableExtra("data") as ContactModel).contacts_id)
    }

    @Test
    fun longPressConfirmDeletesTheContact() {
        val list = open()
        row(list, 1).performLongClick()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<TextView>(R.id.dialogSure).performClick()
        AppTestSupport.idleUntil { list.items.size == 2 }

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // Deleting row 1 (id 22) leaves 23 and 21 in their earlier order.
        assertEquals(listOf("23", "21"), list.items.map { it.contacts_id })
        // The confirmation dialog closes itself once the delete succeeds.
        assertFalse(confirm.isShowing)
    }

    @Test
    fun deleteModeDeletesTheCheckedContacts() {
        val list = open()
        // The right-hand title icon switches the list into delete mode, which shows the bottom bar
        // and a check box on every row.
        screen.title_layout_iv_right_1.performClick()
        val bar = list.requireView().findViewById<View>(R.id.bottomCheckAll)
        val sure = list.requireView().findViewById<TextView>(R.id.tvSure)
        assertTrue(bar.isShown)
        assertTrue(row(list, 0).findViewById<View>(R.id.ivCheckContact).isShown)

        // nothing checked: no confirmation
        sure.performClick()
        assertEquals("请选择要删除的联系人", ShadowToast.getTextOfLatestToast())
        // The empty-selection check runs before any dialog is built, so getLatestDialog is still
        // null.
        assertNull(ShadowDialog.getLatestDialog())

        list.requireView().findViewById<View>(R.id.ivCheckAll).performClick()
        // Check-all marks all three rows. In this mode a row tap toggles its check instead of
        // opening details, so tapping row 1 takes the count from 3 to 2.
        assertEquals("批量删除(3)", sure.text)
        row(list, 1).performClick()
        assertEquals("批量删除(2)", sure.text)
        // a long press selects nothing in this mode
        row(list, 1).performLongClick()
        assertNull(ShadowDialog.getLatestDialog())

        sure.performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogSure).performClick()
        // Rows 0 and 2 (ids 23 and 21) stayed checked, so only 22 remains.
        AppTestSupport.idleUntil { list.items.size == 1 }
        assertEquals("22", list.items[0].contacts_id)

        // Cancel leaves delete mode: it hides the bar and the check boxes and brings back the
        // title icon.
        list.requireView().findViewById<View>(R.id.tvCheckCancel).performClick()
        assertFalse(bar.isShown)
        assertTrue(screen.title_layout_iv_right_1.isShown)
        assertFalse(row(list, 0).findViewById<View>(R.id.ivCheckContact).isShown)
    }

    @Test
    fun importMenuOpensEachWayOfImporting() {
        open()
        // Each menu item must start its import screen for a result with the request code paired
        // here. The loop reopens the menu on every pass because choosing an item closes it.
        val ways = mapOf(
            R.id.importByPhone to (ImportContactByPhoneActivity::class.java to 0x10),
            R.id.importByWorks to (ImportContactByWorksActivity::class.java to 0x11),
            R.id.importByManual to (ImportContactByManualActivity::class.java to 0x12)
        )
        for ((id, target) in ways) {
            screen.title_layout_iv_right.performClick()
            val menu = screen.menuWindow!!
            assertTrue(menu.isShowing)
            menu.contentView.findViewById<View>(id).performClick()
            val started = shadowOf(screen).nextStartedActivityForResult
            assertEquals(target.first.name, started.intent.component!!.className)
            assertEquals(target.second, started.requestCode)
            assertFalse(menu.isShowing)
        }
    }

    @Test
    fun searchBarFindsContactsByNameOrMobile() {
        open()
        screen.llSearchContact.performClick()
        val next = shadowOf(screen).nextStartedActivity
        // The from extra tells the search screen which kind of data to search.
        assertEquals(SearchActivity.FROM_CONTACT, next.getStringExtra("from"))

        val search = Robolectric.buildActivity(SearchActivity::class.java, next).setup().get()
        fun find(keyword: String): ContactSearchFragment {
            search.etSearch.setText(keyword)
            search.tvSearch.performClick()
            // Idling the main looper lets the result fragment be committed before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            val found = search.supportFragmentManager.findFragmentById(R.id.searchContainer) as ContactSearchFragment
            // A search with no matches never fills items, so the wait ends on either results or
            // the adapter's visible empty layout.
            AppTestSupport.idleUntil { found.adapter!!.emptyLayout!!.visibility == View.VISIBLE || found.items.isNotEmpty() }
            return found
        }
        // 1390000 matches only the mobile of contact 21.
        assertEquals(listOf("21"), find("1390000").items.map { it.contacts_id })
        AppTestSupport.unthrottle() // the search button drops a second tap within 800 ms
        // 别人 occurs only in the other user's contact, so this user's search finds nothing.
        val none = find("别人")
        assertTrue(none.items.isEmpty())
        assertEquals("没有找到相关联系人", none.adapter!!.emptyLayout!!.findViewById<TextView>(R.id.tvSearchResultEmpty).text)
    }
}
