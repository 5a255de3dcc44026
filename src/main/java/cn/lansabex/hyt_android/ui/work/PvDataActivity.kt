package cn.lansabex.hyt_android.ui.work

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import c.b.a.a.f.h_2
import c.b.a.a.n.k
import c.e.a.b_2
import c.e.a.m.c_2
import c.e.a.m.f_2
import c.e.a.n.i.e_2

import cn.lansabex.hyt_android.R
import cn.lansabex.hyt_android.base.BaseActivity
import cn.lansabex.hyt_android.base.StatusBarUtil
import cn.lansabex.hyt_android.config.ApiUrls
import cn.lansabex.hyt_android.config.JsonCallback
import cn.lansabex.hyt_android.model.WorkBasicModel
import cn.lansabex.hyt_android.util.ClickUtils
import cn.lansabex.hyt_android.widget.FlowLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.i
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.n
import com.github.mikephil.charting.data.o

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PvDataActivity : BaseActivity() {
    private var workId: String = ""
    private var startDate: String = ""
    private var endDate: String = ""
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    override fun getLayoutId(): Int {
        return R.layout.activity_pv_data
    }

    data class TabModel(val name: String, var isChecked: Boolean)
    data class DateModel(val date: String, var data: String)

    /**
     * Entries are sent as the "type" parameter and picked by dateType; their order must match the
     * tabs in initTabs and the cases in updateDateRange.
     */
    val dateTabs = arrayListOf("today", "yesterday", "last7day", "last30day")
    /**
     * Starts at 2 so the first request agrees with the "近七日" tab, the only one created as checked.
     */
    var dateType = 2
    /**
     * Starts at 2 to agree with the "表单数" tab created as checked; the values must follow the order
     * of tabTypeList.
     */
    var typeIndex = 2 //0 pv 1 uv 2 表单数 3 分享次数
    override fun initViews() {
        StatusBarUtil.setStatusTextColor(this, false)
        // Throws at startup if the EXTRA_ID extra is absent.
        workId = intent.getStringExtra(EXTRA_ID)!!
        setTitleText("访问数据")
        setRightText("表单数据", View.OnClickListener {
            // Ignores rapid repeat taps so the sheet screen is not opened twice.
            if (ClickUtils.isFastMultiClick(it)) {
                return@OnClickListener
            }
            context.startActivity(Intent(context, SheetDataActivity::class.java).apply {
                putExtra(EXTRA_ID, workId)
            })
        })
        updateDateRange()
        initTabs()
        reloadPvData()
    }

    private fun reloadPvData() {
        val params = c_2()
        params.put("wid", workId)
        params.put("type", dateTabs[dateType])
        b_2.w<WorkBasicModel>(ApiUrls.statistics_formdata)
            .params(params)
            .execute(object : JsonCallback<WorkBasicModel>(context, false) {
                override fun d(request: e_2<WorkBasicModel, out e_2<*, *>>?) {
                    super.d(request)
                    showLoading()
                }

                override fun c(response: f_2<WorkBasicModel>?) {
                    super.c(response)
                    findViewById<TextView>(R.id.tvTime).setText("时间：${startDate}至$endDate")
                    findViewById<TextView>(R.id.tvTotalVisit).setText(response?.a()?.all?.pv)
                    findViewById<TextView>(R.id.tvTodayVisit).setText(response?.a()?.today_pv)
                    findViewById<TextView>(R.id.tvTotalVisiter).setText(response?.a()?.all?.uv)
                    findViewById<TextView>(R.id.tvTotalForms).setText(response?.a()?.all?.form)
                    findViewById<TextView>(R.id.tvTotalShare).setText(response?.a()?.all?.share)
                    val lineChartList = when (typeIndex) {
                        0 -> response?.a()?.pv
                        1 -> response?.a()?.uv
                        2 -> response?.a()?.form
                        3 -> response?.a()?.share
                        else -> null
                    }
                    val pvList = ArrayList<DateModel>()
                    pvList.clear()
                    lineChartList?.forEach {
                        // Each element is a map holding one date-to-value pair, and only its first
                        // key is read. An empty map throws NoSuchElementException here.
                        val key = it.keys.iterator().next()
                        val value = it.get(key)
                        pvList.add(DateModel(key, value.toString()))
                    }
                    val visitList = ArrayList<DateModel>()
                    var totalVisit = 0
                    // The list below always shows pv per day, whatever typeIndex selects for the
                    // chart. Each value goes through toInt, so a non-integer or null value throws
                    // NumberFormatException.
                    response?.a()?.pv?.forEach {
                        val key = it.keys.iterator().next()
                        val value = it.get(key).toString()
                        totalVisit += value.toInt()
                        visitList.add(DateModel(key, value))
                    }
                    findViewById<TextView>(R.id.tvTotalBrowse).setText("浏览量：${totalVisit}")
                    drawLineChart(pvList)

                    // A new adapter is built on every response and replaces the previous one.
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

    private fun drawLineChart(list: ArrayList<DateModel>) {
        val entries = ArrayList<Entry>()
        val xValues = ArrayList<String>()
        // The x value is the list index, not the date. xValues keeps the dates in the same order
        // so index n is labelled with the nth date. A non-numeric data string makes toFloat throw.
        list.forEachIndexed { index, dateModel ->
            entries.add(Entry(index.toFloat(), dateModel.data.toFloat()))
            xValues.add(dateModel.date)
        }
        val sets = ArrayList<c.b.a.a.h.b.f_2>().apply {
            val lineDataSet = o(entries, "").apply {
                z1(Color.parseColor("#008BFF"))
                y2(false)
                b2(true)
                c2(50.0f)
                U1(Color.parseColor("#00000000"))
                e1(false)
                a2(false)
                A2(o.a_2.CUBIC_BEZIER)
                u2(k.e(1f))
                x2(false)
                h2(k.e(0.6f))
                w2(0.1f)
                B0(9f)
                s0(true)
                g2(ContextCompat.getDrawable(this@PvDataActivity, R.drawable.fade_blue))
            }
            add(lineDataSet)
        }
        val lineData = n(sets)
        findViewById<LineChart>(R.id.lineChart).apply {
            data = lineData
            xAxis.run {
                u0(h_2().apply {
                    m(xValues.toTypedArray())
                })
                y0(true)
                h0(false)
                l0(1f)
                e0(-0.5f)
                c0(entries.size + 0.5f)
                h(Color.parseColor("#989898"))
            }
            axisLeft.run {
                n0(Color.parseColor("#F2F2F2"))
                Y(0)
                N0(false)
                S0(10.0f)
                h(Color.parseColor("#989898"))
                if (lineData.z() == 0.0f) {
                    e0(-lineData.z() / 60)
                    c0(1.1f)
                } else {
                    c0(lineData.z())
                    e0(-lineData.z() / C() / 2)
                    this@apply.N0(0.0f, lineData.z() * 1.5f, v0())
                }
            }
            axisLeft.M0(true)
            this.data = lineData
            setScaleYEnabled(false)
            axisRight.g(false)
            setScaleXEnabled(true)
            // Runs only while the view itself is unscaled and there are more than 6 points; for
            // example, 30 points pass 30 / 6 = 5.0 as the first argument.
            if (scaleX == 1f && entries.size > 6) {
                Q0(entries.size.toFloat() / 6, 1f, 0f, 0f)
            }
            // Covers the 7-day and 30-day tabs; 0 and 1 are today and yesterday.
            if(dateType>=2){
                xAxis.q0(4)
                viewPortHandler.c0(1.0f)
            }else{
                xAxis.q0(7)
                viewPortHandler.c0(3.0f)
            }
            xAxis.A0(i.a_2.BOTTOM)
            xAxis.y0(false)
            w()
            description.g(false)
            setNoDataText("没有数据~")
            legend.g(false)
            setExtraBottomOffset(13f)
            setExtraLeftOffset(15f)
            setMaxHighlightDistance(10f)
            invalidate()
            O()
        }
    }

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
                            // The tab's position becomes dateType, so the tab order is the
                            // date-type order.
                            dateType = holder.adapterPosition
                            reloadPvData()
                            // The time label is written only in the response callback, so it shows
                            // startDate/endDate as they stand when the response arrives, not when
                            // the request was sent.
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
        // Set before the adapter is attached.
        findViewById<RecyclerView>(R.id.recyclerTabType).layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.recyclerTabType).apply {
            adapter = object : BaseQuickAdapter<TabModel, BaseViewHolder>(R.layout.item_type_tab, tabTypeList) {
                override fun convert(holder: BaseViewHolder, item: TabModel) {
                    (holder.itemView as TextView).apply {
                        text = item.name
                        if (item.isChecked) {
                            setBackgroundResource(0)
                            setTextColor(Color.parseColor("#1A7AF8"))
                        } else {
                            setBackgroundResource(0)
                            setTextColor(Color.parseColor("#111111"))
                        }
                        setOnClickListener {
                            tabTypeList.forEach { tabBean -> tabBean.isChecked = false }
                            item.isChecked = true
                            // Position 0..3 maps to pv, uv, form and share in the response
                            // callback; any other value leaves the chart with an empty list.
                            typeIndex = holder.adapterPosition
                            reloadPvData()
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    private fun updateDateRange() {
        val calendar = Calendar.getInstance().apply {
            time = Date()
            // Adding 0 leaves the date unchanged, so this is today.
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
                    // -6 rather than -7 because today is included: on the 10th the range is the
                    // 4th to the 10th, seven days. Calendar handles month and year rollover.
                    add(Calendar.DAY_OF_MONTH, -6)
                }
                startDate = dateFormat.format(calendar.time)
                endDate = now
            }
            3 -> {
                val calendar = Calendar.getInstance().apply {
                    time = Date()
                    // -29 gives 30 days including today.
                    add(Calendar.DAY_OF_MONTH, -29)
                }
                startDate = dateFormat.format(calendar.time)
                endDate = now
            }
        }
    }

    companion object {
        const val EXTRA_ID = "extra_id"
    }
}
