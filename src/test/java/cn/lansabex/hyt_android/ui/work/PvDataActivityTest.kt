/*
 * Checks one work's statistics screen against visits, form submissions and shares, all dated
 * relative to now. The test waits for the totals to appear, then reads the five summary counters,
 * the period label, the line chart values and the date list. It switches period and series through
 * the two tab lists, and checks that the title's right button opens the form data screen.
 */
package cn.lansabex.hyt_android.ui.work

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.lansabex.hyt_android.AppTestSupport
import cn.lansabex.hyt_android.AppTestSupport.signedIn
import cn.lansabex.hyt_android.R
import com.github.mikephil.charting.charts.LineChart
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.*

@RunWith(RobolectricTestRunner::class)
class PvDataActivityTest {
    // Times are Unix seconds, the unit the seeded records use.
    private val now = System.currentTimeMillis() / 1000
    private val day = 86400L

    @Before
    fun setUp() {
        // Visits are v1 and v2 today plus v1 three and ten days ago; forms are today and two days
        // ago; one share is today. That gives totals of 4 visits, 2 today, 2 visitors (v1 and v2),
        // 2 forms and 1 share.
        signedIn(
            """"works":[{"id":"101","user_id":"7"}],
               "visits":[{"works_id":"101","time":$now,"visitor":"v1"},{"works_id":"101","time":$now,"visitor":"v2"},
                         {"works_id":"101","time":${now - 3 * day},"visitor":"v1"},{"works_id":"101","time":${now - 10 * day},"visitor":"v1"}],
               "submissions":[{"works_id":"101","created_at":$now,"content":{}},
                              {"works_id":"101","created_at":${now - 2 * day},"content":{}}],
               "shares":[{"works_id":"101","time":$now}]"""
        )
    }

    // Formats in the default time zone, which the labels on screen are expected to match.
    private fun date(seconds: Long) = SimpleDateFormat("yyyy-MM-dd").format(Date(seconds * 1000))

    private fun PvDataActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Returns the first data set's y values as ints, one per point on the chart.
    private fun PvDataActivity.chart() = findViewById<LineChart>(R.id.lineChart).data.dataSets[0].values.map { it.y.toInt() }

    private fun PvDataActivity.tab(list: Int, position: Int) = AppTestSupport.row(findViewById(list), position).performClick()

    @Test
    fun showsTheTotalsAndTheChosenSeriesForTheChosenDays() {
        // as a works row's "浏览" opens it
        val intent = Intent(RuntimeEnvironment.getApplication(), PvDataActivity::class.java).putExtra("extra_id", "101")
        val screen = Robolectric.buildActivity(PvDataActivity::class.java, intent).setup().get()
        AppTestSupport.idleUntil { screen.text(R.id.tvTotalVisit).isNotEmpty() }

        assertEquals(listOf("4", "2", "2", "2", "1"),
            listOf(R.id.tvTotalVisit, R.id.tvTodayVisit, R.id.tvTotalVisiter, R.id.tvTotalForms, R.id.tvTotalShare).map { screen.text(it) })
        // last seven days, forms per day
        assertEquals("时间：${date(now - 6 * day)}至${date(now)}", screen.text(R.id.tvTime))
        // The chart has seven daily points from six days ago to today: the form from two days ago
        // lands at index 4 and today's at index 6. The browse count of 3 leaves out the visit from
        // ten days ago.
        assertEquals(listOf(0, 0, 0, 0, 1, 0, 1), screen.chart())
        assertEquals("浏览量：3", screen.text(R.id.tvTotalBrowse))
        assertEquals(7, screen.findViewById<RecyclerView>(R.id.pvDateDateRecycler).adapter!!.itemCount)

        // The first period tab narrows the view to one day, giving 24 points, one form today and 2
        // visits today.
        screen.tab(R.id.recyclerTab, 0)
        AppTestSupport.idleUntil { screen.text(R.id.tvTotalBrowse) == "浏览量：2" }
        assertEquals(24, screen.chart().size)
        assertEquals(1, screen.chart().sum())
        // The first series tab switches the chart to visits, so today's points sum to 2.
        screen.tab(R.id.recyclerTabType, 0)
        AppTestSupport.idleUntil { screen.chart().sum() == 2 }
        assertEquals("时间：${date(now)}至${date(now)}", screen.text(R.id.tvTime))

        screen.findViewById<View>(R.id.title_layout_tv_right).performClick()
        assertEquals(SheetDataActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
