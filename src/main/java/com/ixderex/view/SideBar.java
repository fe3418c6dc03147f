/*
 * Draws a vertical column of index letters and turns touches on it into letter choices.
 * setIndexText replaces the list and clears the selection. onDraw splits the height into equal
 * cells, one per letter, and dispatchTouchEvent maps the touch y to the same cell index, so
 * drawing and hit-testing agree. The choose field is shared by both: it marks the highlighted
 * letter and suppresses repeats, so the listener hears a letter only when the finger enters a
 * different cell.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A–Z index strip beside the brand grid. The letters set by setIndexText are drawn evenly down the
 * height; touching or sliding over one reports it once to the listener and highlights it.
 */
public class SideBar extends View {

    /** Told the letter under the finger each time it changes. */
    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public List<String> letters = new ArrayList<>();
    public OnLetterChangedListener listener;
    /**
     * -1 means no letter is highlighted; any other value is an index into letters. It is reset on
     * release, on cancel and when new letters are set.
     */
    public int choose = -1; // 当前按下的字母
    public Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The sorted distinct index letters of the brand list. */
    public void setIndexText(List<String> indexLetters) {
        // The list is copied, so later changes to the caller's list do not change what is drawn or
        // hit-tested.
        letters = new ArrayList<>(indexLetters);
        // The old index could point past the end of a shorter new list.
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        int width = getWidth();
        // For example, a height of 520 with 26 letters gives cells of 20.
        float cell = (float) getHeight() / letters.size();
        paint.setAntiAlias(true);
        // Takes 80% of the smaller of the cell height and the view width, so a letter fits both
        // ways.
        paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#29CAF6") : Color.parseColor("#524e4d"));
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(letters.get(i)) / 2f;
            // ascent is negative, so subtracting half of descent + ascent puts the text's middle
            // on the cell's centre line.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no letters, the touch gets default handling and nothing is highlighted.
        if (letters.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        // For example, y = 105 with height 520 and 26 letters gives 5.25, which truncates to 5,
        // the sixth letter. A touch slightly above the top truncates to 0. Touches further off
        // give a negative index or one at or past the size, and the range check below ignores
        // them.
        int index = (int) (event.getY() / getHeight() * letters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
            default:
                // Down and move events shade the strip while the finger is on it.
                setBackgroundColor(Color.parseColor("#22000000"));
                // index != choose keeps the listener from hearing the same letter again while the
                // finger stays in one cell.
                if (index != choose && index >= 0 && index < letters.size()) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters.get(index));
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
