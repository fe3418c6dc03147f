package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.config.AppConfig;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;

import java.util.List;

/**
 * Places the back-film pattern on the chosen sheet. The sheet (contentRect, in plotter units of
 * 1/40 mm times scale) is drawn with its clamp strip (stripRect: on the left, on top for the
 * landscape sheet 5). MoveBackFilmActivity sets the geometry on message 1039 once the view is
 * measured. A drag moves points (in plotter units), keeping the pattern inside boundsRect.
 */
public class CustomMoveView extends View {

    public int viewWidth;
    public int viewHeight;

    /** Sheet cut area in plotter units (mm * 40, less the strip). */
    public int contentWidth;
    public int contentHeight;

    /** Pattern size in plotter units. */
    public int imageWidth;
    public int imageHeight;

    /** Plotter units to pixels. */
    public float scale;

    public RectF boundsRect;
    public RectF contentRect;
    public RectF stripRect;
    public RectF extendedRect;

    /** 5 = the landscape sheet, its strip on top. */
    public int sizeType;
    /** Clamp strip width in plotter units (17 mm). */
    public int stripSize = 680;

    public List<SpClassPoint> points;

    public Paint sheetPaint;
    public Paint stripPaint;
    public Paint boundsPaint;
    public Paint linePaint;

    public float lastX, lastY;

    public CustomMoveView(Context context) {
        super(context);
        init();
    }

    public CustomMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        sheetPaint = new Paint();
        sheetPaint.setStyle(Paint.Style.STROKE);
        sheetPaint.setColor(Color.BLACK);
        sheetPaint.setStrokeWidth(2);
        stripPaint = new Paint();
        stripPaint.setStyle(Paint.Style.FILL);
        stripPaint.setColor(Color.LTGRAY);
        boundsPaint = new Paint();
        boundsPaint.setStyle(Paint.Style.STROKE);
        boundsPaint.setColor(Color.GRAY);
        boundsPaint.setStrokeWidth(1);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(2);
    }

    /**
     * Chooses the sheet: 1 = 120x180, 2 = 120x190, 3 = 145x190, 4 = 200x300, 5 = 300x200 mm, 8 =
     * the custom size (AppConfig.customSizeList, wSize x lSize).
     */
    public void setSelectIdWH(int id) {
        int w;
        int l;
        switch (id) {
            case 2:
                w = 120;
                l = 190;
                break;
            case 3:
                w = 145;
                l = 190;
                break;
            case 4:
                w = 200;
                l = 300;
                break;
            case 5:
                w = 300;
                l = 200;
                break;
            case 8:
                w = Integer.parseInt(AppConfig.customSizeList.get(0).get("wSize"));
                l = Integer.parseInt(AppConfig.customSizeList.get(0).get("lSize"));
                break;
            default:
                w = 120;
                l = 180;
                break;
        }
        sizeType = id;
        if (id == 5) {
            contentWidth = w * 40;
            contentHeight = l * 40 - stripSize;
        } else {
            contentWidth = w * 40 - stripSize;
            contentHeight = l * 40;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentRect == null) {
            return;
        }
        if (stripRect != null) {
            canvas.drawRect(stripRect, stripPaint);
        }
        canvas.drawRect(contentRect, sheetPaint);
        if (boundsRect != null) {
            canvas.drawRect(boundsRect, boundsPaint);
        }
        if (points != null) {
            for (SpClassPoint line : points) {
                List<PltDataPoint> list = line.getPointList();
                for (int i = 0; i < list.size() - 1; i++) {
                    // Only 'D' to 'D' segments are drawn, as in DrawSmallPltView.
                    if (list.get(i).getPD() == 'D' && list.get(i + 1).getPD() == 'D') {
                        canvas.drawLine(contentRect.left + list.get(i).getX() * scale, contentRect.top + list.get(i).getY() * scale,
                                contentRect.left + list.get(i + 1).getX() * scale, contentRect.top + list.get(i + 1).getY() * scale, linePaint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (points != null && contentRect != null && scale > 0) {
                    movePoints(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /** Moves the pattern by (dx, dy) pixels, as far as boundsRect allows. */
    public final void movePoints(float dx, float dy) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (SpClassPoint line : points) {
            for (PltDataPoint p : line.getPointList()) {
                minX = Math.min(minX, contentRect.left + p.getX() * scale);
                maxX = Math.max(maxX, contentRect.left + p.getX() * scale);
                minY = Math.min(minY, contentRect.top + p.getY() * scale);
                maxY = Math.max(maxY, contentRect.top + p.getY() * scale);
            }
        }
        if (minX > maxX) {
            return;
        }
        if (boundsRect != null) {
            dx = Math.max(boundsRect.left - minX, Math.min(dx, boundsRect.right - maxX));
            dy = Math.max(boundsRect.top - minY, Math.min(dy, boundsRect.bottom - maxY));
        }
        int ux = (int) (dx / scale);
        int uy = (int) (dy / scale);
        for (SpClassPoint line : points) {
            for (PltDataPoint p : line.getPointList()) {
                p.setX(p.getX() + ux);
                p.setY(p.getY() + uy);
            }
        }
    }
}
