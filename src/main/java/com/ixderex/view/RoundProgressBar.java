/*
 * Circular progress of a file upload to the cutter (send_file_dialog): a grey ring, a blue arc of
 * 360 * progress / max degrees and the percentage in the centre. The sender tasks call setMax and
 * setProgress from their worker thread, so both are synchronized and redraw with postInvalidate.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int max = 100;
    public int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ringWidth = Math.max(4f, getWidth() / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        int percent;
        synchronized (this) {
            percent = max > 0 ? (int) (100L * progress / max) : 0;
        }
        paint.setColor(Color.parseColor("#29CAF6"));
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360f * percent / 100f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(radius / 2f);
        String text = percent + "%";
        canvas.drawText(text, cx - paint.measureText(text) / 2f, cy - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
