// Stand-in for MPAndroidChart's LineChart: a View that draws the lines of its LineData (linear or cubic,
// with fill, circles and values), the x and y axes with their labels and grid, and the legend; it
// scrolls and pinch-zooms along x and highlights the entry tapped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private String noDataText = "No chart data available.";
    private float extraLeft, extraBottom;
    private boolean scaleXEnabled = true;
    private float maxHighlightDistance = Utils.convertDpToPixel(500f);
    private Entry highlighted;
    private ILineDataSet highlightedSet;

    private final ValueFormatter valueFormatter = new ValueFormatter();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (viewPortHandler.getScaleX() > 1f && content.width() > 0) {
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    viewPortHandler.setTransX(viewPortHandler.getTransX() - dx / content.width());
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightNearest(e.getX(), e.getY());
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleXEnabled || content.width() <= 0) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                viewPortHandler.zoomX(detector.getScaleFactor(), (detector.getFocusX() - content.left) / content.width());
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlightedSet = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Extra space under the chart, in dp. */
    public void setExtraBottomOffset(float dp) {
        extraBottom = Utils.convertDpToPixel(dp);
    }

    /** Extra space left of the chart, in dp. */
    public void setExtraLeftOffset(float dp) {
        extraLeft = Utils.convertDpToPixel(dp);
    }

    /** How far from a tap, in dp, an entry may be and still be highlighted. */
    public void setMaxHighlightDistance(float dp) {
        maxHighlightDistance = Utils.convertDpToPixel(dp);
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    /** This chart zooms along x only, so the y zoom is always off. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** Zooms by scaleX around the pixel x; scaleY and y have no effect (no zoom along y). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        viewPortHandler.zoomX(scaleX, content.width() > 0 ? (x - content.left) / content.width() : 0f);
        invalidate();
    }

    /** Scrolls so that xValue is at the left edge; the whole y range is always shown, so yValue changes nothing. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        calcRanges();
        viewPortHandler.setTransX(-(xValue - xMin) / (xMax - xMin) * viewPortHandler.getScaleX());
        invalidate();
    }

    /** Takes in changes of the data or axes and redraws. */
    public void notifyDataSetChanged() {
        calcRanges();
        invalidate();
    }

    /**
     * Both y axes share the range worked out from the left axis's minimum, maximum and spaces, and
     * the right axis's own settings are ignored; MPAndroidChart instead gives each axis its own
     * range from the data sets that depend on it.
     */
    private void calcRanges() {
        if (data == null) return;
        xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin();
        xMax = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : data.getXMax();
        if (xMax <= xMin) xMax = xMin + 1f;
        float dMin = data.getYMin(), dMax = data.getYMax();
        float range = dMax - dMin == 0f ? Math.max(1f, Math.abs(dMax)) : dMax - dMin;
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : dMin - range * axisLeft.getSpaceBottom() / 100f;
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : dMax + range * axisLeft.getSpaceTop() / 100f;
        if (yMax <= yMin) yMax = yMin + 1f;
    }

    private float px(float x) {
        return content.left + (viewPortHandler.getTransX() + (x - xMin) / (xMax - xMin) * viewPortHandler.getScaleX()) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = Utils.convertDpToPixel(10f);
        float pad = Utils.convertDpToPixel(5f);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        calcRanges();
        float lineHeight = paint.getFontSpacing();
        float legendHeight = legend.isEnabled() ? lineHeight + pad : 0f;
        // Any x position other than BOTTOM puts the labels above the chart here, while
        // MPAndroidChart also places them on both sides or inside the chart for its other
        // positions.
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float xLabels = xAxis.isEnabled() ? lineHeight + pad : 0f;
        content.set(getPaddingLeft() + extraLeft + pad + yLabelWidth(axisLeft),
                getPaddingTop() + pad + lineHeight / 2 + (xBottom ? 0f : xLabels),
                getWidth() - getPaddingRight() - pad - yLabelWidth(axisRight),
                getHeight() - getPaddingBottom() - extraBottom - pad - legendHeight - (xBottom ? xLabels : lineHeight / 2));
        if (content.width() <= 0 || content.height() <= 0) return;

        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas, xBottom);

        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) drawDataSet(canvas, set);
        drawHighlight(canvas);
        canvas.restore();

        // The Description is never drawn by this stub, unlike MPAndroidChart, which draws its text
        // in the bottom right corner when it is enabled.
        if (legend.isEnabled()) drawLegend(canvas, getHeight() - getPaddingBottom() - extraBottom - pad);
    }

    private List<Float> yLabelValues(YAxis axis) {
        List<Float> values = new ArrayList<>();
        int n = axis.getLabelCount();
        for (int i = 0; i < n; i++) {
            if (i == n - 1 && !axis.isDrawTopYLabelEntryEnabled()) break;
            // The labels split the y range into equal steps with no rounding, whereas
            // MPAndroidChart rounds the step to a readable interval unless the label count is
            // forced.
            values.add(yMin + i * (yMax - yMin) / (n - 1));
        }
        return values;
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        float width = 0f;
        for (float v : yLabelValues(axis)) width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        return width + Utils.convertDpToPixel(5f);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        float gap = Utils.convertDpToPixel(5f);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        for (float v : yLabelValues(axis)) {
            float y = py(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), left ? content.left - gap : content.right + gap,
                    y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
            paint.setColor(axis.getZeroLineColor());
            canvas.drawLine(content.left, py(0), content.right, py(0), paint);
        }
        paint.setColor(axis.getAxisLineColor());
        float x = left ? content.left : content.right;
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawXAxis(Canvas canvas, boolean bottom) {
        if (!xAxis.isEnabled()) return;
        float range = (xMax - xMin) / viewPortHandler.getScaleX();
        float first = xMin - viewPortHandler.getTransX() / viewPortHandler.getScaleX() * (xMax - xMin);
        float interval = range / xAxis.getLabelCount();
        float granularity = xAxis.getGranularity();
        if (granularity > 0) interval = Math.max(granularity, (float) Math.ceil(interval / granularity) * granularity);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = bottom ? content.bottom + Utils.convertDpToPixel(5f) + paint.getTextSize()
                : content.top - Utils.convertDpToPixel(5f);
        for (float v = (float) Math.ceil(first / interval) * interval; v <= first + range + interval * 0.001f; v += interval) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            String label = xAxis.getValueFormatter().getFormattedValue(v);
            if (label.isEmpty()) continue;
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(label) / 2;
                x = Math.max(content.left + half, Math.min(content.right - half, x));
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(label, x, textY, paint);
        }
        paint.setColor(xAxis.getAxisLineColor());
        float y = bottom ? content.bottom : content.top;
        canvas.drawLine(content.left, y, content.right, y, paint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) return;
        List<PointF> points = new ArrayList<>();
        for (Entry e : entries) points.add(new PointF(px(e.getX()), py(e.getY())));
        path.reset();
        path.moveTo(points.get(0).x, points.get(0).y);
        float k = set.getCubicIntensity();
        for (int i = 1; i < points.size(); i++) {
            PointF cur = points.get(i), prev = points.get(i - 1);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                PointF prevPrev = points.get(Math.max(0, i - 2)), next = points.get(Math.min(points.size() - 1, i + 1));
                path.cubicTo(prev.x + (cur.x - prevPrev.x) * k, prev.y + (cur.y - prevPrev.y) * k,
                        cur.x - (next.x - prev.x) * k, cur.y - (next.y - prev.y) * k, cur.x, cur.y);
            } else {
                path.lineTo(cur.x, cur.y);
            }
        }
        Drawable fill = set.getFillDrawable();
        if (set.isDrawFilledEnabled()) {
            float firstX = points.get(0).x, lastX = points.get(points.size() - 1).x;
            Path area = new Path(path);
            area.lineTo(lastX, content.bottom);
            area.lineTo(firstX, content.bottom);
            area.close();
            canvas.save();
            canvas.clipPath(area);
            if (fill != null) {
                fill.setBounds((int) firstX, (int) content.top, (int) Math.ceil(lastX), (int) content.bottom);
                fill.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                // Without a drawable the area takes the line colour at a fixed alpha;
                // MPAndroidChart uses the data set's own fill colour and fill alpha.
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawRect(firstX, content.top, lastX, content.bottom, paint);
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getColor());
                canvas.drawCircle(p.x, p.y, set.getCircleRadius(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(p.x, p.y, set.getCircleRadius() / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
                // Values always go through the chart's own ValueFormatter here, so a formatter set
                // on the data set is ignored, while MPAndroidChart draws them with the data set's
                // formatter.
                canvas.drawText(valueFormatter.getFormattedValue(entries.get(i).getY()), p.x, p.y - set.getCircleRadius() - Utils.convertDpToPixel(3f), paint);
                paint.setTextSize(Utils.convertDpToPixel(10f));
            }
        }
    }

    private void highlightNearest(float x, float y) {
        Entry best = null;
        ILineDataSet bestSet = null;
        float bestDistance = Float.MAX_VALUE;
        if (data != null && content.width() > 0) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    float d = (float) Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = e;
                        bestSet = set;
                    }
                }
            }
        }
        boolean same = best != null && best == highlighted;
        highlighted = bestDistance <= maxHighlightDistance && !same ? best : null;
        highlightedSet = highlighted == null ? null : bestSet;
        invalidate();
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(highlightedSet.getHighLightColor());
        paint.setStrokeWidth(Utils.convertDpToPixel(highlightedSet.getHighlightLineWidth()));
        float x = px(highlighted.getX()), y = py(highlighted.getY());
        if (highlightedSet.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (highlightedSet.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(content.left, y, content.right, y, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawLegend(Canvas canvas, float baseline) {
        float size = Utils.convertDpToPixel(8f), gap = Utils.convertDpToPixel(5f);
        float x = content.left;
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - size, x + size, baseline, paint);
            x += size + gap;
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + gap * 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        scaleGestures.onTouchEvent(event);
        // Only drag, pinch along x and single tap are handled; MPAndroidChart also zooms in on a
        // double tap by default.
        gestures.onTouchEvent(event);
        return true;
    }
}
