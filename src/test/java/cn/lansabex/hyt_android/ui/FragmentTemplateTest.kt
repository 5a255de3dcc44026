/*
 * Checks the template tab. The two seeded templates load into FragmentTemplate at fragments[0],
 * and tapping the second opens TemplatePreviewDialog, whose web view loads the preview URL for id
 * 502. Its use button starts CreateWorkActivity with extra_from "template". The test builds that
 * activity from the recorded intent to check that the editor URL carries the stored session and
 * the template's id.
 */
package cn.lansabex.hyt_android.ui

import android.view.View
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.loaded
import cn.lansabex.hyt_android.AppTestSupport.shownDialog
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.ui.work.CreateWorkActivity
import cn.lansabex.hyt_android.widget.TemplatePreviewDialog
import io.paperdb.Paper
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class FragmentTemplateTest {
    @Before
    fun setUp() {
        signedIn(
            """"templates":[{"id":"501","title":"婚礼请柬","status":2},{"id":"502","title":"招聘","status":2}]"""
        )
    }

    @Test
    fun aTemplatePreviewsAndUseNowOpensTheEditorOnIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val templates = main.fragments[0] as FragmentTemplate
        // Both seeded templates must be present before row 1, template 502, can be tapped.
        AppTestSupport.idleUntil { templates.items.size == 2 }
        AppTestSupport.row(templates.requireView().findViewById(R.id.templateRecycler), 1).performClick()

        val preview = shownDialog<TemplatePreviewDialog>()
        // loaded returns the URL the web view was given: the template id follows the preview URL
        // prefix, with status=0 and istemp=0 appended.
        assertEquals(ApiUrls.workPreviewUrl + "502&status=0&istemp=0", loaded(preview.findViewById(R.id.webViewTemplate)))
        preview.findViewById<View>(R.id.tvUseTemplate).performClick()
        val use = shadowOf(main).nextStartedActivity
        assertEquals("template", use.getStringExtra("extra_from"))

        val editor = Robolectric.buildActivity(CreateWorkActivity::class.java, use).setup().get()
        // Rebuilds the session query from the token Paper holds after signedIn. Id 7 is the
        // signed-in user.
        val session = "id=7&token=" + Paper.book().read<String>("token") + "&device=1"
        // The editor page expects workId 502 and isTemplate=1 after the session parameters.
        assertEquals(ApiUrls.localHomeUrl + "?$session&workId=502&state=2&isTemplate=1", loaded(editor.findViewById(R.id.webViewCreateWork)))
    }
}
