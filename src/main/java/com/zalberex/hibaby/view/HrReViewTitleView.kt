/*
 * Hosts a line chart that plots a list of integers as one series inside a transparent
 * LinearLayout. The data constructor sizes the layout, builds the dataset, series and renderer,
 * fills the series through refreshData, then styles the shared renderer in getDemoRenderer while
 * the chart view is created. updateChart reruns refreshData on the same series and dataset objects
 * and invalidates the view so it redraws. The renderer field is shared by all three methods, so
 * the last pan and zoom call made on it wins.
 */
package com.zalberex.hibaby.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zalberex.hibaby.R
import com.zalberex.hibaby.utils.DisplayUtils
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.PointStyle
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer

class HrReViewTitleView : LinearLayout {
    private var dataSet: XYMultipleSeriesDataset? = null
    private var series1: XYSeries? = null
    private var renderer: XYMultipleSeriesRenderer? = null
    private var view: GraphicalView? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    /**
     * Only this constructor builds the chart; with the attribute constructor every field stays
     * null, so the safe calls in refreshData and updateChart do nothing.
     */
    constructor(context: Context, data: MutableList<Int>) : super(context) {
        initView()
        dataSet = XYMultipleSeriesDataset()
        series1 = XYSeries("HR")

        /***图表基本样式  */
        renderer = XYMultipleSeriesRenderer()
        refreshData(data)

        /**
         * 最后添加图表的大布局，这里view就是我们要的折线图
         */
        view = ChartFactory.getLineChartView(this.getContext(), dataSet, getDemoRenderer())
        // Reapplies the pan and zoom choice for the data size, undoing the unconditional enabling
        // done in getDemoRenderer.
        if (data.size > 0) {
            renderer?.setPanEnabled(true, false)
            renderer?.setZoomEnabled(true, true)
        }else{
            renderer?.setPanEnabled(false, false)
            renderer?.setZoomEnabled(false, false)
        }

        this.addView(view)

        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Height is in pixels: at density 3 it becomes 180 * 3 = 540, while any density below 2 keeps
     * the raw 180.
     */
    private fun initView() {
        var chartHeight = 180
        if (DisplayUtils.getDensity(context) >= 2) {
            chartHeight = (DisplayUtils.getDensity(context) * chartHeight).toInt()
        }

        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartHeight)
    }

    /**
     * Reuses the same series and dataset objects the view already holds, so invalidating is enough
     * to show the new points.
     */
    fun updateChart(data: MutableList<Int>) {
        refreshData(data)
        if (view != null) {
            view?.invalidate()
        }

    }

    /**
     * Rebuilds the single series from scratch and resets the dataset so it holds only that series.
     */
    private fun refreshData(data: MutableList<Int>) {
        series1?.clear()

        if (data.size > 0) {
            renderer?.setPanEnabled(true, false)
            renderer?.setZoomEnabled(true, true)
            var indexNum = 1
            for (i in 0 until data.size) {
                // A positive value takes the next x position; a non-positive one advances x by
                // two, leaving a gap. For [80, 0, 90], the value 80 sits at x=1, x then moves to
                // 4, and 90 sits at x=4.
                if(data[i] >0){
                    series1?.add(indexNum * 1.0, data[i] * 1.0)
                }else{
                    //非正值不画点，并多空出一格
                    indexNum = indexNum +1
                }
                indexNum = indexNum +1
            }

            // If every value was non-positive, the series would be empty. A placeholder point at
            // (1, 0) is added, and it falls below the fixed y range of 75 to 220.
            if(series1 != null && series1!!.getItemCount() == 0) {
                series1?.add(1*1.0, 0*1.0)
            }
        }else{
            renderer?.setPanEnabled(false, false)
            renderer?.setZoomEnabled(false, false)
            series1?.add(1*1.0, 0*1.0)
        }

        dataSet?.clear()
        dataSet?.addSeries(series1)
    }

    /**
     * Styles the shared renderer field and adds one series renderer each time it is called. It is
     * called once, from the data constructor. Where a setting is set twice, the later call wins,
     * as with grid, margins and margin colour.
     */
    private fun getDemoRenderer(): XYMultipleSeriesRenderer? {
        val renderer: XYMultipleSeriesRenderer? = renderer
        //标题暂时为空
        if(renderer != null) {
            renderer.setChartTitle("")
        }
        renderer?.setChartTitleTextSize(20F)

        //X Y坐标的基本样式
        if (renderer != null) {
            renderer.setXTitle(" ")
        }
        if (renderer != null) {
            renderer.setAxisTitleTextSize(16F)
        }
        if (renderer != null) {
            renderer.setAxesColor(Color.TRANSPARENT)
        }
        if (renderer != null) {
            renderer.setLabelsTextSize(10 * DisplayUtils.getDensity(context))
        }
        if (renderer != null) {
            renderer.setLabelsColor(Color.WHITE)
        }
        if (renderer != null) {
            renderer.setLegendTextSize(15F)
        }

        //X Y坐标刻度等样式
        if (renderer != null) {
            renderer.setXLabelsColor(Color.WHITE)
        }
        if (renderer != null) {
            // Hides the y labels by drawing them in transparent colour. The x labels stay white.
            renderer.setYLabelsColor(0, Color.TRANSPARENT)
        }

        if (renderer != null) {
            renderer.setShowLegend(false)
        }

        if (renderer != null) {
            renderer.setMargins(intArrayOf(0, 0, 0, 0))
        }

        val seriesRenderer = XYSeriesRenderer()
        seriesRenderer.setColor(resources.getColor(R.color.colorPrimary))
        seriesRenderer.setChartValuesTextSize(10 * DisplayUtils.getDensity(context))
        seriesRenderer.setChartValuesSpacing(3F)
        seriesRenderer.setPointStyle(PointStyle.CIRCLE)
        seriesRenderer.setFillPoints(true)
        seriesRenderer.setDisplayChartValues(true)
        seriesRenderer.setDisplayChartValuesDistance(5)
        //这里可以添加多个XYSeriesRenderer形成多折线 本次只添加一条
        renderer?.addSeriesRenderer(seriesRenderer)
        if (renderer != null) {
            renderer.setMarginsColor(Color.TRANSPARENT)
        }

        //左右X轴可以移动，y轴不能移动
        if (renderer != null) {
            renderer.setPanEnabled(true, false)
        }

        if (renderer != null) {
            renderer.setShowGrid(true)
        }

        //设置Y坐标最大值和最小值
        if (renderer != null) {
            // The y axis is fixed to 75–220, so values outside this band are drawn off the chart.
            renderer.setYAxisMax(220.0)
        }
        if (renderer != null) {
            renderer.setYAxisMin(75.0)
        }

        if (renderer != null) {
            renderer.setDisplayValues(true)
        }

        if (renderer != null) {
            renderer.setInScroll(true)
        }
        if (renderer != null) {
            renderer.setZoomEnabled(true, true)
        }
        if (renderer != null) {
            renderer.setBackgroundColor(Color.TRANSPARENT)
        }
        if (renderer != null) {
            renderer.setXLabels(8)
        }
        if (renderer != null) {
            renderer.setShowGrid(false);
        }

        renderer?.xAxisMin = 1.0
        // Panning is limited to x 1–500 and y 75–220, matching the y axis bounds set above.
        renderer?.setPanLimits(doubleArrayOf(1.0, 500.0, 75.0, 220.0))

        if (renderer != null) {
            // These margins replace the zero margins set earlier. Their colour has zero alpha, so
            // it stays transparent.
            renderer.setMargins(intArrayOf(5, 35, 10, 35))
        }

        if (renderer != null) {
            renderer.setMarginsColor(Color.argb(0, 255, 0, 0))
        }
        if (renderer != null) {
            renderer.setBackgroundColor(Color.TRANSPARENT)
        }

        if (renderer != null) {
            renderer.setApplyBackgroundColor(true)
        }
        return renderer
    }
}
