/*
 * Vertical wheel picker (the date picker's year, month and day wheels). Shows the items around the
 * selected one, the centre item larger and darker, two divider lines around the centre and fading
 * towards the edges. A drag scrolls, a fling runs on and every scroll ends snapped to an item;
 * then the listener gets the selected index. With loop set the list wraps around.
 */
package com.ixderex.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * State lives in position, counted in items, while the OverScroller works in pixels as position
 * times itemHeight(). The flinging and snapping flags record which scroller run is active, so
 * computeScroll knows what to do when that run ends.
 */
public class LoopView extends View {

    /**
     * Called once per finished snap with the wrapped or clamped index, and never from
     * setCurrentItem.
     */
    public interface LoopScrollListener {
        void onItemSelect(int index);
    }

    /**
     * Cyclic wrap; the year and month wheels turn it off.
     */
    public boolean loop = true;
    public List<String> items = new ArrayList<>();
    public LoopScrollListener listener;

    /**
     * Number of rows shown; the centre row is the selection.
     */
    public int visibleCount = 7;

    // Scroll position in items: item i is in the centre when position == i.
    private float position;
    /**
     * Stays true from onFling until that scroller run ends; while it is true, lifting the finger
     * does not start a snap.
     */
    private boolean flinging;
    private boolean snapping;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#29caf6"));
        linePaint.setStrokeWidth(2f);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap and clears both flags, so the interrupted
                // run neither snaps nor calls the listener later.
                scroller.forceFinished(true);
                flinging = false;
                snapping = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so dragging up raises
                // position and brings later items to the centre; with itemHeight 40, a 20 px drag
                // moves half an item.
                position = clampPosition(position + distanceY / itemHeight());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int h = (int) itemHeight();
                int min = loop ? Integer.MIN_VALUE / 2 : 0;
                // Without loop the fling stops at the first item (0 px) and at the last ((n-1)*h
                // px); with loop, half the int range serves as the limits. The velocity is negated
                // so an upward fling raises position, as an upward drag does.
                int max = loop ? Integer.MAX_VALUE / 2 : Math.max(0, items.size() - 1) * h;
                scroller.fling(0, (int) (position * h), 0, (int) -velocityY, 0, 0, min, max);
                flinging = true;
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setArrayList(List<String> list) {
        items = list == null ? new ArrayList<String>() : list;
        // Rounding and then clamping keeps the centred index inside the new list: at position 9.4,
        // a new 5-item list without loop gives 4.
        position = clampPosition(Math.round(position));
        invalidate();
    }

    /**
     * Out-of-range indexes are clamped to the first or last item.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        flinging = false;
        snapping = false;
        int last = Math.max(0, items.size() - 1);
        // Clamps even when loop is set: 12 on a 10-item list gives 9, and -3 gives 0.
        position = Math.max(0, Math.min(index, last));
        invalidate();
    }

    public int getSelectedItem() {
        int n = items.size();
        if (n == 0) {
            return 0;
        }
        int index = Math.round(position);
        if (loop) {
            // Negative positions wrap too: -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
            return ((index % n) + n) % n;
        }
        return Math.max(0, Math.min(index, n - 1));
    }

    public void setListener(LoopScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first because it calls onFling on ACTION_UP, which sets flinging
        // before the check below.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            snap();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = clampPosition(scroller.getCurrY() / itemHeight());
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            snap();
        } else if (snapping) {
            snapping = false;
            position = clampPosition(Math.round(position));
            invalidate();
            if (listener != null) {
                listener.onItemSelect(getSelectedItem());
            }
        }
    }

    private void snap() {
        float h = itemHeight();
        int from = Math.round(position * h);
        // Example: h = 40 and position 2.6 give from = 104 and to = 120, a 16 px scroll over 200
        // ms.
        int to = Math.round(clampPosition(Math.round(position)) * h);
        scroller.startScroll(0, from, 0, to - from, 200);
        snapping = true;
        postInvalidateOnAnimation();
    }

    private float clampPosition(float p) {
        if (loop || items.isEmpty()) {
            return p;
        }
        return Math.max(0, Math.min(p, items.size() - 1));
    }

    private float itemHeight() {
        // Before layout the height is 0, so the suggested minimum is tried and then 40 px is used;
        // a 280 px view with 7 rows gives 40.
        int height = getHeight() > 0 ? getHeight() : getSuggestedMinimumHeight();
        return height > 0 ? (float) height / visibleCount : 40f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = items.size();
        float h = itemHeight();
        float centreY = getHeight() / 2f;
        float centreX = getWidth() / 2f;
        canvas.drawLine(0, centreY - h / 2, getWidth(), centreY - h / 2, linePaint);
        canvas.drawLine(0, centreY + h / 2, getWidth(), centreY + h / 2, linePaint);
        if (n == 0) {
            return;
        }
        int half = visibleCount / 2;
        int base = (int) Math.floor(position);
        float fraction = position - base;
        // One extra row at each end draws items that are only partly scrolled in: with 7 rows,
        // half is 3 and k runs from -4 to 4, and rows farther than 3.5 from the centre are
        // skipped.
        for (int k = -half - 1; k <= half + 1; k++) {
            int index = base + k;
            if (loop) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            float distance = Math.abs(k - fraction);
            if (distance > half + 0.5f) {
                continue;
            }
            float y = centreY + (k - fraction) * h;
            boolean centre = distance < 0.5f;
            textPaint.setTextSize(h * (centre ? 0.55f : 0.45f));
            textPaint.setColor(centre ? Color.BLACK : Color.GRAY);
            // Alpha is set after setColor, which would reset it; with half 3 it falls from 255 at
            // the centre to 127 at distance 2, and never goes below 15%.
            textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance / (half + 1))));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting the midpoint of ascent and descent centres the glyphs vertically on y.
            canvas.drawText(items.get(index), centreX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
