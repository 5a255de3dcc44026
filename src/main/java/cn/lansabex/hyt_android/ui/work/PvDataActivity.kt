/*
 * Shows visit statistics for one work, whose id comes in the launching intent. initViews sets the
 * date range, builds a row of period tabs and a row of metric tabs, then requests counts from the
 * server. A period tab click changes dateType and a metric tab click changes typeIndex; both
 * trigger a new request. Each response fills the summary text views, the line chart for the
 * selected metric and a per-date list built from the pv series. The fields dateType, typeIndex,
 * startDate and endDate are the state that the request, the chart and the date label all read.
 */
package cn.lansabex.hyt_android.ui.work

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.Utils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.ToastUtils
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.WorkBasicModel
import cn.lansabex.hyt_android.util.click.ThrottleGuard
import cn.lansabex.hyt_android.widget.FlowLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PvDataActivity : BaseActivity() {
    /**
     * Set once in initViews and used both as the "wid" request parameter and as the extra passed
     * on to SheetDataActivity.
     */
    private var workId: String = ""
    /**
     * Holds the range start as "yyyy-MM-dd" text, set by updateDateRange and shown in tvTime on
     * each successful response.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    /**
     * Formats dates in the device's default time zone and locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    override fun getLayoutId(): Int {
        return R.layout.activity_pv_data
    }

    /**
     * isChecked is mutable so a click handler can move the selection in place and then redraw
     * through notifyDataSetChanged.
     */
    data class TabModel(val name: String, var isChecked: Boolean)
    /**
     * The value is kept as text; drawLineChart parses it to a float and the list shows it
     * unchanged.
     */
    data class DateModel(val date: String, var data: String)

    /**
     * The order matches the period tabs built in initTabs, so a tab's adapter position indexes
     * this list directly. The chosen value is sent as the "type" parameter.
     */
    val dateTabs = arrayListOf("today", "yesterday", "last7day", "last30day")
    /**
     * Starts at 2 to match the third period tab, which is created already checked. updateDateRange
     * handles only the values 0 to 3.
     */
    var dateType = 2
    /**
     * Starts at 2 to match the third metric tab, which is created already checked.
     */
    var typeIndex = 2 //0 pv 1 uv 2 表单数 3 分享次数
    override fun initViews() {
        ToastUtils.setStatusBarTextWhite(this, false)
        // The intent must carry EXTRA_ID; the !! makes a missing extra throw here.
        workId = intent.getStringExtra(EXTRA_ID)!!
        setTitleText("访问数据")
        setRightText("表单数据", View.OnClickListener {
            // Repeated taps that ThrottleGuard flags are dropped, so one burst of taps opens one
            // form-data screen.
            if (ThrottleGuard.isThrottled(it)) {
                return@OnClickListener
            }
            context.startActivity(Intent(context, SheetDataActivity::class.java).apply {
                putExtra(EXTRA_ID, workId)
            })
        })
        // The range is computed before the first request so that the response can show it in
        // tvTime.
        updateDateRange()
        initTabs()
        reloadPvData()
    }

    private fun reloadPvData() {
        val params = HttpParams()
        params.put("wid", workId)
        params.put("type", dateTabs[dateType])
        OkGo.post<WorkBasicModel>(ApiUrls.statisticsCount)
            .params(params)
            .execute(object : JsonCallback<WorkBasicModel>(context, false) {
                // The loading indicator shown here is hidden in onFinish.
                override fun onStart(request: Request<WorkBasicModel, out Request<*, *>>?) {
                    super.onStart(request)
                    showLoading()
                }

                override fun onSuccess(response: Response<WorkBasicModel>?) {
                    super.onSuccess(response)
                    findViewById<TextView>(R.id.tvTime).setText("时间：${startDate}至$endDate")
                    findViewById<TextView>(R.id.tvTotalVisit).setText(response?.body()?.all?.pv)
                    findViewById<TextView>(R.id.tvTodayVisit).setText(response?.body()?.today_pv)
                    findViewById<TextView>(R.id.tvTotalVisiter).setText(response?.body()?.all?.uv)
                    findViewById<TextView>(R.id.tvTotalForms).setText(response?.body()?.all?.form)
                    findViewById<TextView>(R.id.tvTotalShare).setText(response?.body()?.all?.share)
                    // Only the metric chosen by typeIndex is charted. Any other index yields null,
                    // which leaves pvList empty.
                    val lineChartList = when (typeIndex) {
                        0 -> response?.body()?.pv
                        1 -> response?.body()?.uv
                        2 -> response?.body()?.form
                        3 -> response?.body()?.share
                        else -> null
                    }
                    val pvList = ArrayList<DateModel>()
                    pvList.clear()
                    // Each element is read as one date-to-value pair: only the map's first key is
                    // used, and any other keys are ignored.
                    lineChartList?.forEach {
                        val key = it.keys.iterator().next()
                        val value = it.get(key)
                        pvList.add(DateModel(key, value.toString()))
                    }
                    // The list and its total always come from the pv series, whatever metric is
                    // charted. For example, values "3" and "5" give "浏览量：8". Each value must be
                    // integer text for toInt.
                    val visitList = ArrayList<DateModel>()
                    var totalVisit = 0
                    response?.body()?.pv?.forEach {
                        val key = it.keys.iterator().next()
                        val value = it.get(key).toString()
                        totalVisit += value.toInt()
                        visitList.add(DateModel(key, value))
                    }
                    findViewById<TextView>(R.id.tvTotalBrowse).setText("浏览量：${totalVisit}")
                    drawLineChart(pvList)

                    // A new adapter is built on each successful response and replaces the previous
                    // one on the RecyclerView.
                    object : BaseQuickAdapter<DateModel, BaseViewHolder>(R.layout.item_pv_list, visitList.toMutableList()) {
                        override fun convert(holder: BaseViewHolder, item: DateModel) {
                            holder.setText(R.id.tvDate, item.date)
                            holder.setText(R.id.tvDateData, item.data)
                        }
                    }.apply {
                        findViewById<RecyclerView>(R.id.pvDateDateRecycler).adapter = this
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }
            })
    }

    /**
     * Plots one point per DateModel. The x value is the list index and the axis labels are the
     * dates at those indexes.
     */
    private fun drawLineChart(list: ArrayList<DateModel>) {
        val entries = ArrayList<Entry>()
        val xValues = ArrayList<String>()
        list.forEachIndexed { index, dateModel ->
            entries.add(Entry(index.toFloat(), dateModel.data.toFloat()))
            xValues.add(dateModel.date)
        }
        val sets = ArrayList<ILineDataSet>().apply {
            val lineDataSet = LineDataSet(entries, "").apply {
                setColor(Color.parseColor("#008BFF"))
                setDrawCircles(false)
                setDrawVerticalHighlightIndicator(true)
                // The highlight line is wide but fully transparent, so a tapped point is
                // highlighted without a visible line.
                setHighlightLineWidth(50.0f)
                setHighLightColor(Color.parseColor("#00000000"))
                setDrawValues(false)
                setDrawHorizontalHighlightIndicator(false)
                setMode(LineDataSet.Mode.CUBIC_BEZIER)
                setCircleRadius(Utils.convertDpToPixel(1f))
                setDrawCircleHole(false)
                setLineWidth(Utils.convertDpToPixel(0.6f))
                setCubicIntensity(0.1f)
                setValueTextSize(9f)
                setDrawFilled(true)
                setFillDrawable(ContextCompat.getDrawable(this@PvDataActivity, R.drawable.fade_blue))
            }
            add(lineDataSet)
        }
        val lineData = LineData(sets)
        findViewById<LineChart>(R.id.lineChart).apply {
            data = lineData
            xAxis.run {
                setValueFormatter(IndexAxisValueFormatter().apply {
                    setValues(xValues.toTypedArray())
                })
                setAvoidFirstLastClipping(true)
                setDrawGridLines(false)
                setGranularity(1f)
                // Half a step of padding sits at each end. With 7 entries, the axis runs from -0.5
                // to 7.5.
                setAxisMinimum(-0.5f)
                setAxisMaximum(entries.size + 0.5f)
                setTextColor(Color.parseColor("#989898"))
            }
            axisLeft.run {
                setGridColor(Color.parseColor("#F2F2F2"))
                setAxisLineColor(0)
                setDrawZeroLine(false)
                setSpaceBottom(10.0f)
                setTextColor(Color.parseColor("#989898"))
                // When the highest value is zero, the axis is fixed at 0 to 1.1 so that a flat
                // line at zero still has a visible scale.
                if (lineData.yMax == 0.0f) {
                    setAxisMinimum(-lineData.yMax / 60)
                    setAxisMaximum(1.1f)
                } else {
                    setAxisMaximum(lineData.yMax)
                    // The minimum drops half a label step below zero. For example, yMax 120 with
                    // labelCount 6 gives -10.
                    setAxisMinimum(-lineData.yMax / labelCount / 2)
                    // Scrolls the viewport toward the top of the value range.
                    this@apply.moveViewTo(0.0f, lineData.yMax * 1.5f, axisDependency)
                }
            }
            axisLeft.setDrawTopYLabelEntry(true)
            this.data = lineData
            setScaleYEnabled(false)
            axisRight.setEnabled(false)
            setScaleXEnabled(true)
            // When the chart is not already zoomed, it zooms so that about six points fill the
            // width. For example, 30 entries give a factor of 5.
            if (scaleX == 1f && entries.size > 6) {
                zoom(entries.size.toFloat() / 6, 1f, 0f, 0f)
            }
            // The two longer periods get 4 x labels and can zoom fully out. Today and yesterday
            // get 7 labels and cannot zoom out below 3x.
            if(dateType>=2){
                xAxis.setLabelCount(4)
                viewPortHandler.setMinimumScaleX(1.0f)
            }else{
                xAxis.setLabelCount(7)
                viewPortHandler.setMinimumScaleX(3.0f)
            }
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setAvoidFirstLastClipping(false)
            notifyDataSetChanged()
            description.setEnabled(false)
            setNoDataText("没有数据~")
            legend.setEnabled(false)
            setExtraBottomOffset(13f)
            setExtraLeftOffset(15f)
            setMaxHighlightDistance(10f)
            invalidate()
            notifyDataSetChanged()
        }
    }

    /**
     * Builds the period row and the metric row. Each tab click clears every checked flag in its
     * list, checks the clicked item, stores its position and reloads.
     */
    private fun initTabs() {
        val tabList = ArrayList<TabModel>()
        tabList.add(TabModel("今日", false))
        tabList.add(TabModel("昨日", false))
        tabList.add(TabModel("近七日", true))
        tabList.add(TabModel("近30日", false))
        findViewById<RecyclerView>(R.id.recyclerTab).apply {
            adapter = object : BaseQuickAdapter<TabModel, BaseViewHolder>(R.layout.item_pv_tab, tabList) {
                override fun convert(holder: BaseViewHolder, item: TabModel) {
                    (holder.itemView as TextView).apply {
                        text = item.name
                        if (item.isChecked) {
                            setBackgroundResource(R.drawable.pv_item_select_bg)
                            setTextColor(Color.WHITE)
                        } else {
                            setBackgroundResource(R.drawable.pv_item_unselect_bg)
                            setTextColor(Color.parseColor("#666666"))
                        }
                        setOnClickListener {
                            tabList.forEach { tabBean -> tabBean.isChecked = false }
                            item.isChecked = true
                            // dateType must be set before reloadPvData, because the request reads
                            // it. The request runs asynchronously, so updateDateRange, called
                            // next, finishes before onSuccess reads startDate and endDate.
                            dateType = holder.adapterPosition
                            reloadPvData()
                            updateDateRange()
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        val tabTypeList = ArrayList<TabModel>()
        tabTypeList.add(TabModel("PV", false))
        tabTypeList.add(TabModel("UV", false))
        tabTypeList.add(TabModel("表单数", true))
        tabTypeList.add(TabModel("分享次数", false))
        // The metric row is laid out by FlowLayoutManager.
        findViewById<RecyclerView>(R.id.recyclerTabType).layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerTabType).apply {
            adapter = object : BaseQuickAdapter<TabModel, BaseViewHolder>(R.layout.item_type_tab, tabTypeList) {
                override fun convert(holder: BaseViewHolder, item: TabModel) {
                    (holder.itemView as TextView).apply {
                        text = item.name
                        if (item.isChecked) {
                            // The background is cleared in both states; only the text color marks
                            // the selected metric.
                            setBackgroundResource(0)
                            setTextColor(Color.parseColor("#1A7AF8"))
                        } else {
                            setBackgroundResource(0)
                            setTextColor(Color.parseColor("#111111"))
                        }
                        setOnClickListener {
                            tabTypeList.forEach { tabBean -> tabBean.isChecked = false }
                            item.isChecked = true
                            // A metric change still sends a full request, although only the
                            // charted series depends on typeIndex.
                            typeIndex = holder.adapterPosition
                            reloadPvData()
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Each range includes both ends. last7day covers today and the six days before it, so on the
     * 10th it runs from the 4th to the 10th. last30day goes back 29 days.
     */
    private fun updateDateRange() {
        val calendar = Calendar.getInstance().apply {
            time = Date()
            // Adding zero days leaves the current date unchanged.
            add(Calendar.DAY_OF_MONTH, 0)
        }
        val now = dateFormat.format(calendar.time)
        when (dateType) {
            0 -> {
                startDate = now
                endDate = now
            }
            1 -> {
                val calendar = Calendar.getInstance().apply {
                    time = Date()
                    add(Calendar.DAY_OF_MONTH, -1)
                }
                val yesterday = dateFormat.format(calendar.time)
                startDate = yesterday
                endDate = yesterday
            }
            2 -> {
                val calendar = Calendar.getInstance().apply {
                    time = Date()
                    add(Calendar.DAY_OF_MONTH, -6)
                }
                startDate = dateFormat.format(calendar.time)
                endDate = now
            }
            3 -> {
                val calendar = Calendar.getInstance().apply {
                    time = Date()
                    add(Calendar.DAY_OF_MONTH, -29)
                }
                startDate = dateFormat.format(calendar.time)
                endDate = now
            }
        }
    }

    companion object {
        /**
         * The same key reads this activity's work id and passes that id on to SheetDataActivity.
         */
        const val EXTRA_ID = "extra_id"
    }
}
