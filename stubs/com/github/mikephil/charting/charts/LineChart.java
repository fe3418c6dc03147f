/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the chart library is
 * not served here). A View inflated from XML (tab_day's R.id.chart) that draws on its Canvas the
 * lines of the data it is given: the y range from the left axis (or the data), grid lines and
 * labels of the left axis at its granularity, x labels from the formatter, each data set as a
 * polyline with its width and colour, a circle on each point and, when the set asks for it, each
 * point's value. Only the members DayRecordFragment calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the line data directly in onDraw, recomputing ranges, margins and label positions from the
 * axis fields on every draw, so a change shows on the next redraw. Unlike MPAndroidChart's
 * LineChart, it has no touch, zoom, highlighting or animation.
 */
public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Held only so callers can configure it; onDraw never reads it, unlike the library, which
     * draws the enabled description text in the bottom-right corner.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This is the only constructor, unlike the library, which also offers LineChart(Context) and a
     * defStyle variant, so the view can only be built by inflation or with an AttributeSet.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1f);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (data == null || data.dataSets.isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", width / 2f, height / 2f, textPaint);
            return;
        }

        // Ranges: x from the data, y from the left axis where set, else from the data.
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
        }
        // With no axis minimum or maximum set, the y range is exactly the data range. The library
        // adds a default 10% space above and below the data.
        if (axisLeft.axisMinimum != null) {
            yMin = axisLeft.axisMinimum;
        }
        if (axisLeft.axisMaximum != null) {
            yMax = axisLeft.axisMaximum;
        }
        if (xMax == xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        float xTextSize = dp(xAxis.textSize);
        float yTextSize = dp(10);
        float pad = dp(8);
        float legendHeight = legend.enabled ? dp(16) : 0;
        boolean xBottom = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        textPaint.setTextSize(yTextSize);
        float yLabelWidth = axisLeft.enabled ? textPaint.measureText(format(yMax)) + dp(6) : 0;
        float yRightWidth = axisRight.enabled ? textPaint.measureText(format(yMax)) + dp(6) : 0;
        // The first and last x labels are centred on the ends, so half the widest label is kept free.
        textPaint.setTextSize(xTextSize);
        float halfLabel = 0;
        for (float x = xMin; x <= xMax; x += Math.max(xAxis.granularity, 1e-3f)) {
            String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(x) : format(x);
            halfLabel = Math.max(halfLabel, textPaint.measureText(label) / 2);
        }
        yLabelWidth = Math.max(yLabelWidth, halfLabel);
        yRightWidth = Math.max(yRightWidth, halfLabel);
        textPaint.setTextSize(yTextSize);
        RectF content = new RectF(pad + yLabelWidth,
                pad + (xBottom ? yTextSize / 2 : xTextSize + dp(4)),
                width - pad - yRightWidth,
                height - pad - legendHeight - (xBottom ? xTextSize + dp(4) : 0));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        // Y axes: grid line and label at each granularity step.
        float step = axisLeft.granularity > 0 ? axisLeft.granularity : (yMax - yMin) / 5f;
        textPaint.setColor(Color.DKGRAY);
        for (float v = yMin; v <= yMax + step / 1000f; v += step) {
            float y = content.bottom - (v - yMin) / (yMax - yMin) * content.height();
            canvas.drawLine(content.left, y, content.right, y, gridPaint);
            if (axisLeft.enabled) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(v), content.left - dp(4), y + yTextSize / 3, textPaint);
            }
            if (axisRight.enabled) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(format(v), content.right + dp(4), y + yTextSize / 3, textPaint);
            }
        }
        canvas.drawLine(content.left, content.top, content.left, content.bottom, gridPaint);
        canvas.drawLine(content.right, content.top, content.right, content.bottom, gridPaint);

        // X labels at granularity steps, thinned out to at most labelCount labels.
        float xStep = Math.max(xAxis.granularity, 1e-3f);
        int steps = (int) Math.floor((xMax - xMin) / xStep) + 1;
        if (xAxis.labelCount > 0 && steps > xAxis.labelCount) {
            xStep *= (float) Math.ceil((double) steps / xAxis.labelCount);
        }
        textPaint.setTextSize(xTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float labelY = xBottom ? content.bottom + xTextSize + dp(2) : content.top - dp(4);
        for (float x = (float) Math.ceil(xMin / xStep) * xStep; x <= xMax + xStep / 1000f; x += xStep) {
            float px = content.left + (x - xMin) / (xMax - xMin) * content.width();
            String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(x) : format(x);
            canvas.drawText(label, px, labelY, textPaint);
        }

        // The lines, their points and values, clipped to the content area.
        canvas.save();
        canvas.clipRect(content.left - dp(6), content.top - dp(20), content.right + dp(6), content.bottom + dp(6));
        for (LineDataSet set : data.dataSets) {
            Path path = new Path();
            for (int i = 0; i < set.entries.size(); i++) {
                Entry e = set.entries.get(i);
                float px = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
                float py = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.color);
            linePaint.setStrokeWidth(dp(set.lineWidth));
            canvas.drawPath(path, linePaint);
            fillPaint.setColor(set.circleColor);
            textPaint.setColor(set.valueTextColor);
            textPaint.setTextSize(dp(9));
            for (Entry e : set.entries) {
                float px = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
                float py = content.bottom - (e.getY() - yMin) / (yMax - yMin) * content.height();
                // Each point is a solid disc of circleColor. The library by default draws a circle
                // hole, white, in the middle of each point.
                canvas.drawCircle(px, py, dp(set.circleRadius), fillPaint);
                if (set.drawValues) {
                    canvas.drawText(format(e.getY()), px, py - dp(set.circleRadius) - dp(3), textPaint);
                }
            }
        }
        canvas.restore();

        if (legend.enabled) {
            float lx = content.left;
            float ly = height - pad - legendHeight / 2;
            textPaint.setTextSize(dp(10));
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(Color.DKGRAY);
            for (LineDataSet set : data.dataSets) {
                fillPaint.setColor(set.color);
                canvas.drawRect(lx, ly - dp(4), lx + dp(8), ly + dp(4), fillPaint);
                lx += dp(12);
                String label = set.label == null ? "" : set.label;
                canvas.drawText(label, lx, ly + dp(4), textPaint);
                lx += textPaint.measureText(label) + dp(12);
            }
        }
    }

    private static String format(float v) {
        if (v == Math.rint(v)) {
            return String.valueOf((int) v);
        }
        return String.format(java.util.Locale.US, "%.1f", v);
    }
}
