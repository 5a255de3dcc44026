/*
 * Tests importing from the phone's address book. PhoneBook is a content provider registered under
 * the contacts authority that answers every query with the rows in its companion list, so each
 * test shapes the address book by setting rows before a screen reads it. The main test walks the
 * whole chain: the contacts screen's import menu, the intro, the picking screen, the upload, and
 * the results handed back through each screen until the list reloads. Other tests cover check-all
 * over filtered rows, an empty address book and a refused contacts permission.
 */
package cn.lansabex.hyt_android.ui.me

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.R
import com.tbruyelle.rxpermissions.PermissionRequestActivity
import kotlinx.android.synthetic.main.activity_import_contact.*
import kotlinx.android.synthetic.main.activity_import_contact_by_phone.tvNext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The phone's contacts provider as the import reads it: one row per phone number. */
class PhoneBook : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query gets the same cursor whatever its uri, selection or sort order, so any filtering
     * or ordering seen in the tests is done by the app.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE)).apply {
            // _ID is i + 1, CONTACT_ID holds the name itself and every number is typed as mobile.
            // Two numbers under the same name therefore share a contact id but stay two rows.
            rows.forEachIndexed { i, (name, number) -> addRow(arrayOf<Any>(i + 1, name, name, number, Phone.TYPE_MOBILE)) }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * Shared by all instances and all tests; setUp reassigns it, so a test that empties it
         * does not carry over to the next one.
         */
        var rows = listOf<Pair<String, String>>()
    }
}

/** 导入手机联系人: the intro asks for the contacts permission, then the phone book is picked from and uploaded. */
@RunWith(RobolectricTestRunner::class)
class ImportContactActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.signedIn(
            """"contacts":[{"id":"21","user_id":"7","name":"老李","mobile":"13900000002"}]"""
        )
        // The raw numbers carry spaces and a +86 prefix. The picking screen must show them as
        // 13800138000 and 01066667777, and the repeated name yields two separate rows.
        PhoneBook.rows = listOf("张三" to "+86 138 0013 8000", "李四" to "139 0000 0002", "李四" to "010 6666 7777", "王五" to "13700000003")
        // Registering the provider under ContactsContract's authority makes the app's contact
        // queries reach PhoneBook.
        Robolectric.buildContentProvider(PhoneBook::class.java).create(AUTHORITY)
    }

    private fun row(page: ImportContactActivity, i: Int) = AppTestSupport.row(page.importContactRecycler, i + 1) // after the spacer header

    private fun search(page: ImportContactActivity, text: String) {
        page.etImportContact.setText(text)
        // Advancing the main looper 10 ms lets the filter started by the text change run before
        // the test reads displayContacts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    @Test
    fun checkedPhoneContactsAreImportedAndTheContactsListRefreshes() {
        val contacts = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val list = contacts.searchFragment!!
        AppTestSupport.idleUntil { list.items.size == 1 && AppTestSupport.settled(contacts.window.decorView) }
        contacts.findViewById<View>(R.id.title_layout_iv_right).performClick()
        contacts.menuWindow!!.contentView.findViewById<View>(R.id.importByPhone).performClick()
        // The import menu starts the intro for a result, and that same intent is handed back to
        // the contacts screen at the end.
        val byPhone = shadowOf(contacts).nextStartedActivityForResult
        val intro = Robolectric.buildActivity(ImportContactByPhoneActivity::class.java, byPhone.intent).setup().get()
        intro.tvNext.performClick()
        val pick = shadowOf(intro).nextStartedActivityForResult
        assertEquals(ImportContactActivity::class.java.name, pick.intent.component!!.className)

        val page = Robolectric.buildActivity(ImportContactActivity::class.java, pick.intent).setup().get()
        // Spaces and the +86 prefix are dropped, and the order follows the provider's rows.
        assertEquals(listOf("13800138000", "13900000002", "01066667777", "13700000003"), page.displayContacts.map { it.mobile })

        page.tvSure.performClick()
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast())

        // 李 matches only the two rows under that name.
        search(page, "李")
        assertEquals(2, page.displayContacts.size)
        row(page, 0).performClick()
        assertEquals("确定(1)", page.tvSure.text)
        page.ivImportClear.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(4, page.displayContacts.size)
        // After clearing, row 0 is 13800138000. The count reaching 2 shows that the check made
        // while the list was filtered survived the filter change.
        row(page, 0).performClick()
        assertEquals("确定(2)", page.tvSure.text)

        page.tvSure.performClick()
        AppTestSupport.idleUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Results are delivered by hand here. On RESULT_OK from the picker, the intro finishes
        // with RESULT_OK itself.
        shadowOf(intro).receiveResult(pick.intent, Activity.RESULT_OK, null)
        assertTrue(intro.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(intro).resultCode)

        shadowOf(contacts).receiveResult(byPhone.intent, Activity.RESULT_OK, null)
        AppTestSupport.idleUntil { list.items.size == 2 }
        // 13900000002 already existed as 老李, so the import adds only 13800138000, and the existing
        // entry keeps its own name.
        assertEquals(listOf("张三" to "13800138000", "老李" to "13900000002"), list.items.map { it.name to it.mobile })
    }

    @Test
    fun checkAllTakesTheShownRowsAndAnEmptyPhoneBookOffersNothing() {
        val page = Robolectric.buildActivity(ImportContactActivity::class.java).setup().get()
        // 13 matches three raw numbers, 138…, 139… and 137…; the 010 number contains no 13, so
        // check-all counts 3.
        search(page, "13")
        page.clCheckAll.performClick()
        assertEquals("确定(3)", page.tvSure.text)
        search(page, "没有")
        // With no matches, the confirm button and check-all hide, but the search box stays so the
        // filter can be changed.
        assertFalse(page.tvSure.isShown || page.clCheckAll.isShown)
        assertTrue(page.etImportContact.isShown)

        PhoneBook.rows = emptyList()
        val empty = Robolectric.buildActivity(ImportContactActivity::class.java).setup().get()
        // An empty address book hides the search box as well.
        assertFalse(empty.tvSure.isShown || empty.clCheckAll.isShown || empty.etImportContact.isShown)
    }

    @Test
    fun refusedPermissionSendsToTheAppSettings() {
        val app = RuntimeEnvironment.getApplication()
        // With READ_CONTACTS denied, the permission library starts its request activity instead of
        // granting at once.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS)
        val intro = Robolectric.buildActivity(ImportContactByPhoneActivity::class.java).setup().get()
        intro.tvNext.performClick()
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(PermissionRequestActivity::class.java.name, ask.component!!.className)
        // The denial is delivered by calling onRequestPermissionsResult on that activity, and
        // idling the looper lets the intro react to it.
        Robolectric.buildActivity(PermissionRequestActivity::class.java, ask).setup().get()
            .onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("请赋予读取联系人权限", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(intro).nextStartedActivity
        // The intro sends the user to this app's details page in system settings and stays open
        // itself.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.action)
        assertEquals("package:" + app.packageName, next.dataString)
        assertFalse(intro.isFinishing)
    }
}
