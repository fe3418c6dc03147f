/*
 * Draws a small preview of pen paths, scaled and centred in the view, with one path optionally
 * highlighted in red and a selected/unselected icon at the top right. The scale is computed only
 * when the size changes, from `dataWidth` and `dataHeight`. Callers must set the data size,
 * `lines` and `paint` before the view is laid out and drawn.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.R;

import java.util.List;

public class DrawSmallPltView extends View {

    /**
     * All paths of the preview, drawn in the current paint colour; only segments whose two
     * endpoints have pen flag 'D' are drawn.
     */
    public List<SpClassPoint> lines;
    public float scale;
    public Paint paint;
    public int width;
    public int height;
    public int dataWidth;
    public int dataHeight;
    /**
     * Chooses which icon resource `onDraw` decodes and draws in the top-right corner.
     */
    public boolean selectedState = false;
    public Bitmap icon;
    /**
     * Drawn a second time in red over the normal paths; it need not be one of `lines`.
     */
    public SpClassPoint selectedLine;

    public DrawSmallPltView(Context context) {
        this(context, null);
    }

    public DrawSmallPltView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawSmallPltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lines != null && lines.size() > 0) {
            for (int j = 0; j < lines.size(); j++) {
                for (int i = 0; i < lines.get(j).getPointList().size() - 1; i++) {
                    if (lines.get(j).getPointList().get(i).getPD() == 'D' && lines.get(j).getPointList().get(i + 1).getPD() == 'D') {
                        float startX = lines.get(j).getPointList().get(i).getX() * this.scale;
                        float endX = lines.get(j).getPointList().get(i + 1).getX() * this.scale;
                        float startY = lines.get(j).getPointList().get(i).getY() * this.scale;
                        // Left unscaled here because the `drawLine` call below multiplies it by
                        // `scale`.
                        float endY = lines.get(j).getPointList().get(i + 1).getY();
                        // 绘制路径
                        canvas.drawLine(startX + (width - dataWidth * scale) / 2, startY + (height - dataHeight * scale) / 2, endX + (width - dataWidth * scale) / 2, (endY * scale) + (height - dataHeight * scale) / 2, this.paint);
                    }
                }
            }
        }
        // The shared `paint` is switched to red for the highlighted path and set back to black
        // afterwards, so the next frame's normal paths draw black.
        paint.setColor(Color.RED);
        if (selectedLine != null && selectedLine.getPointList().size() > 0) {
            for (int i = 0; i < selectedLine.getPointList().size() - 1; i++) {
                if (selectedLine.getPointList().get(i).getPD() == 'D' && selectedLine.getPointList().get(i + 1).getPD() == 'D') {
                    float startX = selectedLine.getPointList().get(i).getX() * this.scale;
                    float endX = selectedLine.getPointList().get(i + 1).getX() * this.scale;
                    float startY = selectedLine.getPointList().get(i).getY() * this.scale;
                    float endY = selectedLine.getPointList().get(i + 1).getY();
                    // 绘制路径
                    canvas.drawLine(startX + (width - dataWidth * scale) / 2, startY + (height - dataHeight * scale) / 2, endX + (width - dataWidth * scale) / 2, (endY * scale) + (height - dataHeight * scale) / 2, this.paint);
                }
            }
        }
        paint.setColor(Color.BLACK);
        if (selectedState == true) {
            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.small_select);
        } else {
            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.small_unselect);
        }
        // The icon sits 5 px in from the top and right edges.
        canvas.drawBitmap(icon, width - icon.getWidth() -5, 5, null);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
        // The longer data side fills 70% of the matching view side. For example, a 300-wide view
        // and data 1000×500 give 300 × 0.7 / 1000 = 0.21. The choice follows the data's shape, not
        // the view's.
        if (dataWidth < dataHeight) {
            scale = height * 0.7f / dataHeight;
        } else {
            scale = width * 0.7f / dataWidth;
        }
    }
}
