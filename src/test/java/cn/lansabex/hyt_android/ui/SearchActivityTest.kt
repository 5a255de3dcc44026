/*
 * Checks SearchActivity for works and contacts. The search helper builds the activity with a
 * "from" extra, types a keyword and runs the search by button or by keyboard action. It then waits
 * for the result fragment in searchContainer and returns it as a BaseListFragment of the caller's
 * item type. The seeded works and contacts decide which titles and names each keyword matches.
 */
package cn.lansabex.hyt_android.ui

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseListFragment
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import cn.lansabex.hyt_android.model.*
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    // Reassigned by each search call, so a test that searches twice gets a fresh activity each
    // time.
    private lateinit var screen: SearchActivity

    @Before
    fun setUp() {
        signedIn(
            """"works":[{"user_id":"7","title":"春游"},{"user_id":"7","title":"秋游"},{"user_id":"7","title":"招聘"}],
               "contacts":[{"user_id":"7","name":"李四","mobile":"139"},{"user_id":"7","name":"王五","mobile":"137"}]"""
        )
    }

    /** Opens the search as the list screens do, with their "from", and searches [keyWord]. */
    private fun <T> search(from: String, keyWord: String, byKey: Boolean = false): BaseListFragment<T> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("from", from)
        screen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        screen.etSearch.setText(keyWord)
        // byKey sends IME_ACTION_SEARCH to the field instead of clicking tvSearch.
        if (byKey) screen.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH) else screen.tvSearch.performClick()
        // Waits until the fragment exists and has a view before casting it.
        AppTestSupport.idleUntil { screen.supportFragmentManager.findFragmentById(R.id.searchContainer)?.view != null }
        val list = screen.supportFragmentManager.findFragmentById(R.id.searchContainer) as BaseListFragment<T>
        // The list is returned only after the adapter's emptyLayout has turned visible.
        AppTestSupport.idleUntil { list.adapter?.emptyLayout?.visibility == View.VISIBLE }
        return list
    }

    @Test
    fun workSearchListsTheMatchingWorksOrSaysNoneMatched() {
        // "游" matches 春游 and 秋游 but not 招聘. A set is compared, so their order does not matter.
        assertEquals(setOf("春游", "秋游"), search<ContentBean>(SearchActivity.FROM_WORK, "游").items.map { it.title }.toSet())
        val none = search<ContentBean>(SearchActivity.FROM_WORK, "婚礼")
        assertEquals("没有找到相关作品", none.adapter!!.emptyLayout!!.findViewById<TextView>(R.id.tvSearchResultEmpty).text)
    }

    @Test
    fun theKeyboardsSearchKeySearchesToo() {
        // "王" matches only 王五 among the two seeded contacts.
        assertEquals(listOf("王五"), search<ContactModel>(SearchActivity.FROM_CONTACT, "王", byKey = true).items.map { it.name })
    }
}
