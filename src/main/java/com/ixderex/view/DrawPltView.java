/*
 * Draws groups of plotted points scaled into the view, a dashed rectangle the user can drag or
 * resize, and a set of on-screen buttons, then edits the selected groups from touch input. setData
 * supplies the context, the points and the data size, and derives the scale. onSizeChanged lays
 * out every rectangle in pixels. onDraw renders everything and recomputes hasSelection and
 * arrowBitmap, which onTouchEvent then reads on ACTION_UP to hit-test the four edge arrows. Arrow
 * taps shift the points of selected groups that lie inside plotRect, either in fixed steps (tiny
 * mode) or by an amount typed into a dialog; other buttons open zoom, delete and restore dialogs.
 */
package com.ixderex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import app.dialog.ButtonDialog;
import app.dialog.ClearModifiedListener;
import app.dialog.ConfirmDialog;
import app.dialog.DeleteSelectedListener;
import app.dialog.ZoomListener;

import app.util.StringUtils;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.R;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DrawPltView extends View {

    /**
     * borderPaint draws the dashed plotRect. fillPaint is recolored before each button or icon is
     * filled, so the order of setColor calls in onDraw matters. linePaint is recolored for every
     * segment.
     */
    public Paint borderPaint,fillPaint,linePaint;
    /**
     * dragging and resizing are set on ACTION_DOWN and both cleared on ACTION_UP. The corner test
     * runs first, so a single touch never sets both.
     */
    public boolean dragging = false;
    public boolean resizing = false;
    /**
     * Used only while resizing; it is moved to the finger only when a resize step is accepted.
     */
    public PointF lastTouch = new PointF();
    /**
     * Selection rectangle in view pixels. It is created in onSizeChanged, so drawing and touch
     * handling assume a layout pass has already run.
     */
    public RectF plotRect;
    public RectF moveRect;
    public RectF tinyRect;
    public RectF restoreRect;
    public RectF deleteRect;
    public RectF zoomRectLeft, zoomRectRight;
    /**
     * Recomputed from the groups' select flags on every onDraw; ACTION_UP reads the value left by
     * the last draw.
     */
    public boolean hasSelection = false;//如果选中了区块

    /**
     * Filled by computeRange; -1 serves as the "not yet set" marker for every bound.
     */
    public int maxX = -1, maxY = -1, minY = -1, minX = -1, rangeY = -1, rangeX = -1;

    /**
     * Small white bars drawn inside the zoom buttons to form the "−" and "+" glyphs.
     */
    public RectF iconMinus;
    public RectF iconPlusHorizontal;
    public RectF iconPlusVertical;

    public float dragOffsetX;    // 拖动时手指距离 plotRect 左上角 X 的偏移
    public float dragOffsetY;    // 拖动时手指距离 plotRect 左上角 Y 的偏移

    private float downX, downY;  // 按下时的手指位置

    public Context context;
    public DrawCallback callback;

    public List<SpClassPoint> spClassPoints;//点集合

    /**
     * Toggled by the tiny and move buttons. It chooses the arrow image and whether an arrow tap
     * shifts by a fixed 4 units or opens an input dialog.
     */
    public boolean tinyMode = false;
    /**
     * Drawn at plotRect's bottom-right corner; its width is also the corner hit radius used on
     * ACTION_DOWN.
     */
    public Bitmap scaleBitmap;

    /**
     * Decoded again on every onDraw that has a selection and rotated for each edge. After a draw
     * it holds the last rotated copy, whose size ACTION_UP uses for the arrow hit boxes.
     */
    public Bitmap arrowBitmap;

    /**
     * Set in setData: screen = offset + data * scale, with the same factor on both axes.
     */
    public float scale;//数据坐标到屏幕像素的缩放比例
    public int dataHeight,dataWidth,viewWidth,viewHeight;//点集合总宽高与视图宽高

    /**
     * Holds the zoom-direction dialog so its button handlers can dismiss it.
     */
    public AlertDialog dialog;

    public interface DrawCallback {
    }

    public List<SpClassPoint> getSpClassPoints(){
        return spClassPoints;
    }

    /**
     * Every constructor delegates down to the three-argument one, and each level also calls
     * initPaints, so the bitmap and paints are rebuilt once per level.
     */
    public DrawPltView(Context context) {
        this(context, (AttributeSet)null);
        this.initPaints();
    }

    public DrawPltView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.initPaints();
    }

    public DrawPltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints();
    }

    /**
     * Decodes scaleBitmap and builds the three paints. setSpClassPoints calls it again, replacing
     * all of them.
     */
    public final void initPaints() {


        scaleBitmap  = BitmapFactory.decodeResource(getResources(), R.mipmap.id_scale);
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern in pixels: 16 drawn, 20 skipped.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{16,20}, 0));

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#0199D2"));
        fillPaint.setAntiAlias(true);

        linePaint=new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds every rectangle from the new size. All offsets go through dpToPx, so they are
        // scaled by 0.55 on top of density.
        super.onSizeChanged(w, h, oldw, oldh);
        // 初始化 plotRect 为视图中央、四周留边距的区域

        viewWidth = getWidth();
        viewHeight = getHeight();
        // For example, at density 2.0, 120 dp gives 240 px * 0.55 = 132 px.
        float m = dpToPx(120); // 左 / 右各空出的边距
        float n = dpToPx(150); // 上 / 下各空出的边距

        // Initial plotRect is the view inset by m on each side and n on top and bottom. A view
        // narrower than 2m would give it a negative width.
        plotRect = new RectF(
                m,
                n,
                viewWidth -m,
                viewHeight - n
        );

        //移动按钮
        moveRect = new RectF(
                viewWidth - dpToPx(145),
                dpToPx(30),
                viewWidth - dpToPx(25),
                dpToPx(110)

        );

        //微调按钮
        tinyRect = new RectF(
                viewWidth - dpToPx(265),
                dpToPx(30),
                viewWidth - dpToPx(145),
                dpToPx(110)
        );

        // Right-hand button grid: the top row holds tinyRect then moveRect, and the bottom row
        // holds deleteRect then restoreRect. Each cell is 120 dp wide and 80 dp tall, set 30 dp
        // from the top or bottom edge.
        restoreRect = new RectF(
                viewWidth - dpToPx(145),
                viewHeight - dpToPx(110),
                viewWidth - dpToPx(25),
                viewHeight - dpToPx(30)

        );

        //删除区块
        deleteRect = new RectF(
                viewWidth - dpToPx(265),
                viewHeight - dpToPx(110),
                viewWidth - dpToPx(145),
                viewHeight - dpToPx(30)
        );


        // 缩放按钮定义
        zoomRectLeft = new RectF(
                dpToPx(25),
                dpToPx(30),
                dpToPx(140),
                dpToPx(110)
        );

        // Zoom buttons sit top-left, each 115 dp wide. The icon bars are centred in them: for "−",
        // 75.5 + 14/2 = 82.5, the midpoint of 25..140. For the "+" vertical bar, 205.5 + 4/2 =
        // 207.5, the midpoint of 150..265.
        zoomRectRight = new RectF(
                dpToPx(150),
                dpToPx(30),
                dpToPx(265),
                dpToPx(110)
        );

        // “-” 横线
        iconMinus = new RectF(
                dpToPx(75.5f),
                dpToPx(68),
                dpToPx(75.5f + 14),
                dpToPx(68 + 4)
        );

        // “+” 横线
        iconPlusHorizontal = new RectF(
                dpToPx(200.5f),
                dpToPx(68),
                dpToPx(200.5f + 14),
                dpToPx(68 + 4)
        );

        // “+” 竖线
        iconPlusVertical = new RectF(
                dpToPx(205.5f),
                dpToPx(63),
                dpToPx(205.5f + 4),
                dpToPx(63 + 14)
        );


    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order is buttons, then labels, then point segments, then plotRect with its
        // icons. Later items paint over earlier ones.
        super.onDraw(canvas);

        // 1. 缩小按钮
        fillPaint.setColor(Color.parseColor("#0199D2"));
        // The same blue fill is reused for both zoom buttons and the restore button before the
        // color is switched to white for the icons.
        canvas.drawRect(zoomRectLeft, fillPaint);

        // 2. 放大按钮
        canvas.drawRect(zoomRectRight, fillPaint);

        //还原按钮
        canvas.drawRect(restoreRect, fillPaint);

        // 2. “−” 横线
        fillPaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(iconMinus, fillPaint);

        // 3. “+” 横线
        fillPaint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(iconPlusHorizontal, fillPaint);

        // 4. “+” 竖线
        canvas.drawRect(iconPlusVertical, fillPaint);

        //删除按钮
        fillPaint.setColor(Color.parseColor("#c0c0c0"));

        // Delete is always grey, whatever the selection state.
        canvas.drawRect(deleteRect, fillPaint);

        //微调
        if(tinyMode) {
            // The active mode's button is filled blue and the other grey.
            fillPaint.setColor(Color.parseColor("#0199D2"));
            canvas.drawRect(tinyRect,fillPaint);

            fillPaint.setColor(Color.parseColor("#ffc0c0c0"));
            canvas.drawRect(moveRect,fillPaint);
        }else{
            fillPaint.setColor(Color.parseColor("#ffc0c0c0"));
            canvas.drawRect(tinyRect,fillPaint);

            fillPaint.setColor(Color.parseColor("#0199D2"));
            canvas.drawRect(moveRect,fillPaint);
        }

        //文字
        TextPaint textPaint  = new TextPaint();
        textPaint.setColor(Color.WHITE);
        // Size is in raw pixels, not scaled by density like the button rectangles.
        textPaint.setTextSize(24);
        String text = "";
        // Context is only set by setData, so no labels, plotRect or icons are drawn until it has
        // been called.
        if(context!=null) {

            // Each label is first split to the button's width and to as many lines as fit its
            // height, then re-joined with newlines for StaticLayout.
            Vector<String> tinyLines = wrapText(textPaint, context.getString(R.string.tiny), tinyRect.height(), tinyRect.width());
            text =  joinLines(tinyLines);
            StaticLayout tinyLayout = new StaticLayout(text, textPaint, (int) (tinyRect.right - tinyRect.left), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
            canvas.save();
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Shifts the origin to the button's horizontal centre and centres the text block
            // vertically. For example, a 44 px tall rect with 28 px lines and one line gets a top
            // offset of (44 − 28) / 2 = 8.
            canvas.translate(tinyRect.left + tinyRect.width() / 2.0F, tinyRect.top + (tinyRect.height() - getTextHeight(textPaint) * tinyLines.size()) / 2.0F);
            tinyLayout.draw(canvas);
            canvas.restore();


            Vector<String> moveLines = wrapText(textPaint, context.getString(R.string.move), moveRect.height(), moveRect.width());
            text =  joinLines(moveLines);
            StaticLayout moveLayout = new StaticLayout(text, textPaint, (int) (moveRect.right - moveRect.left), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
            canvas.save();
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.translate(moveRect.left + moveRect.width() / 2.0F, moveRect.top + (moveRect.height() - getTextHeight(textPaint) * moveLines.size()) / 2.0F);
            moveLayout.draw(canvas);
            canvas.restore();



            Vector<String> deleteLines = wrapText(textPaint, context.getString(R.string.delete), deleteRect.height(), deleteRect.width());
            text =  joinLines(deleteLines);
            StaticLayout deleteLayout = new StaticLayout(text, textPaint, (int) (deleteRect.right - deleteRect.left), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
            canvas.save();
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.translate(deleteRect.left + deleteRect.width() / 2.0F, deleteRect.top + (deleteRect.height() - getTextHeight(textPaint) * deleteLines.size()) / 2.0F);
            deleteLayout.draw(canvas);
            canvas.restore();


            Vector<String> restoreLines = wrapText(textPaint, context.getString(R.string.restore), restoreRect.height(), restoreRect.width());
            text =  joinLines(restoreLines);
            StaticLayout restoreLayout = new StaticLayout(text, textPaint, (int) (restoreRect.right - restoreRect.left), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
            canvas.save();
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.translate(restoreRect.left + restoreRect.width() / 2.0F, (restoreRect.top + (moveRect.height() - getTextHeight(textPaint) * restoreLines.size()) / 2.0F));
            restoreLayout.draw(canvas);
            canvas.restore();


        }
        // Cleared before the loop so that deselecting every group hides the arrows on the next
        // draw.
        hasSelection = false;//重置
        // 1. 画点集合
        if(spClassPoints!=null&&spClassPoints.size()>0){

            for(int i=0;i<spClassPoints.size();i++){
                if(spClassPoints.get(i).getSelect())
                    hasSelection = true;
                // Walks consecutive point pairs; a segment is drawn only when both ends are marked
                // 'D', so any other mark breaks the line.
                for(int j=0;j<spClassPoints.get(i).getPointList().size()-1;j++){
                    if(spClassPoints.get(i).getPointList().get(j).getPD()=='D'&&spClassPoints.get(i).getPointList().get(j+1).getPD()=='D'){

                        // Data coordinates map to pixels as centerOffset(size, scale, view size,
                        // 2) + value * scale, with the same mapping used in shiftSelectedPoints.
                        float x1 = StringUtils.centerOffset(dataWidth,scale, viewWidth, 2) + spClassPoints.get(i).getPointList().get(j).getX() * scale;
                        float y1 = StringUtils.centerOffset(dataHeight,scale, viewHeight, 2) + spClassPoints.get(i).getPointList().get(j).getY() * scale;
                        float x2 = StringUtils.centerOffset(dataWidth,scale, viewWidth, 2)  + spClassPoints.get(i).getPointList().get(j+1).getX() * scale;
                        float y2 =  StringUtils.centerOffset(dataHeight,scale, viewHeight, 2) + spClassPoints.get(i).getPointList().get(j+1).getY() * scale;

                        if(spClassPoints.get(i).getSelect()){

                            // Selected segments turn red only when both ends lie strictly inside
                            // plotRect and the segment is neither horizontal nor vertical. Other
                            // selected segments use light blue, and unselected ones are black.
                            if(x1 != x2 && y1 != y2) {

                                if (x1 > plotRect.left && x1 < plotRect.right && y1 > plotRect.top && y1 < plotRect.bottom) {
                                    if (x2 > plotRect.left && x2 < plotRect.right && y2 > plotRect.top && y2 < plotRect.bottom) {
                                        linePaint.setColor(Color.RED);
                                    } else {
                                        linePaint.setColor(Color.parseColor("#29caf6"));
                                    }
                                } else {

                                    linePaint.setColor(Color.parseColor("#29caf6"));
                                }

                            } else {
                                    linePaint.setColor(Color.parseColor("#29caf6"));
                                }
                        } else{
                                linePaint.setColor(Color.BLACK);
                            }

                        canvas.drawLine(x1, y1, x2, y2, linePaint);

                    }
                }
            }
        }

        if(context!=null) {

            // Arrows are drawn only when some group is selected; without a selection only the
            // border and the scale icon appear.
            if(hasSelection) {//如果选中了，要绘制上去箭头

                if(tinyMode){

                    arrowBitmap  = BitmapFactory.decodeResource(getResources(), R.mipmap.tiny_arrow);
                }else{

                    arrowBitmap  = BitmapFactory.decodeResource(getResources(), R.mipmap.move_arrow);
                }



                // 2. 可拖动区块
                canvas.drawRect(this.plotRect, borderPaint);

                // The first arrow is centred on the top edge unrotated. Each following edge
                // (right, bottom, left) uses a copy rotated a further 90°.
                canvas.drawBitmap(arrowBitmap,(plotRect.left+plotRect.right)/2-arrowBitmap.getWidth()/2,plotRect.top-arrowBitmap.getHeight()/2,null);
                arrowBitmap=rotateBitmap(arrowBitmap,90);
                canvas.drawBitmap(arrowBitmap,plotRect.right-arrowBitmap.getWidth()/2,(plotRect.top+plotRect.bottom)/2-arrowBitmap.getHeight()/2,null);
                arrowBitmap=rotateBitmap(arrowBitmap,90);
                canvas.drawBitmap(arrowBitmap,(plotRect.left+plotRect.right)/2-arrowBitmap.getWidth()/2,plotRect.bottom-arrowBitmap.getHeight()/2,null);
                arrowBitmap=rotateBitmap(arrowBitmap,90);
                canvas.drawBitmap(arrowBitmap,plotRect.left-arrowBitmap.getWidth()/2,(plotRect.top+plotRect.bottom)/2-arrowBitmap.getHeight()/2,null);
                // The scale icon marks the bottom-right corner, the only corner a resize actually
                // moves.
                canvas.drawBitmap(scaleBitmap,plotRect.right-scaleBitmap.getWidth()/2,plotRect.bottom-scaleBitmap.getHeight()/2,null);

            }else{

                canvas.drawRect(this.plotRect, borderPaint);
                canvas.drawBitmap(scaleBitmap,plotRect.right-scaleBitmap.getWidth()/2,plotRect.bottom-scaleBitmap.getHeight()/2,null);
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Always returns true, so this view receives the full gesture from down through up.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                resizing = false;
                downX = x;
                downY = y;
                //判断是否备选范围内
                float r = scaleBitmap.getWidth();       // 角落判定范围取缩放图标宽度
                // A square of half-size r around each of the four corners counts as a corner hit.
                // Any corner starts a resize, yet only right and bottom change while resizing.
                boolean overCorner =
                        // 左上角是否在范围内
                        (x >= plotRect.left - r && x <= plotRect.left + r
                                && y >= plotRect.top - r && y <= plotRect.top + r)

                                // 右上角是否在范围内
                                || (x >= plotRect.right - r && x <= plotRect.right + r
                                && y >= plotRect.top  - r && y <= plotRect.top  + r)

                                // 左下角是否在范围内
                                || (x >= plotRect.left - r && x <= plotRect.left + r
                                && y >= plotRect.bottom - r && y <= plotRect.bottom + r)

                                // 右下角是否在范围内
                                || (x >= plotRect.right - r && x <= plotRect.right + r
                                && y >= plotRect.bottom - r && y <= plotRect.bottom + r);

                // Corner hits win over interior hits, so touching near a corner inside the rect
                // resizes rather than drags.
                if (overCorner) {

                    // 拉伸模式
                    resizing = true;
                    lastTouch.set(x, y);
                } else if (this.plotRect.contains(x, y)) {
                    // ——「中央拖动」模式
                    dragging = true;
                    // 记录手指在 plotRect 内部的相对位置
                    dragOffsetX = x - this.plotRect.left;
                    // Storing the finger's offset from the top-left corner keeps the rect from
                    // jumping to the finger while it is dragged.
                    dragOffsetY = y - this.plotRect.top;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Width and height stay fixed; only the position moves.
                if (dragging) {
                    // 计算目标左上角
                    float newLeft = x - dragOffsetX;
                    float newTop  = y - dragOffsetY;
                    float newRight  = plotRect.width() + newLeft;
                    float newBottom  = plotRect.height() + newTop;

                    // 只移动，不改变尺寸
                    // 边界检测：不能移出整个视图
                    if (newLeft < 0) {newLeft = 0;newRight = plotRect.width() + newLeft;}
                    // Clamping keeps the rect inside the view. For example, with width 300 and
                    // view 1000, newLeft 800 gives newRight 1100, which is clamped to 1000 with
                    // newLeft 700.
                    if (newRight > getWidth())  {newRight = getWidth(); newLeft = newRight - plotRect.width();}
                    if (newTop < 0)  {newTop  = 0;newBottom = plotRect.height() + newTop;
                    }
                    if (newBottom> getHeight()) {newBottom = getHeight(); newTop = newBottom - plotRect.height();}
                    // A rect larger than the view on one axis would satisfy both clamps, with the
                    // second one winning.
                    plotRect.set(newLeft,newTop,newRight,newBottom);
                    invalidate();
                } else if (resizing) {
                    // 拉伸：仅改右下角
                    float dx = x - lastTouch.x;
                    // dx and dy are measured from the last accepted finger position, not from the
                    // previous event.
                    float dy = y - lastTouch.y;
                    // 最小尺寸限制为 100×100
                    if (plotRect.width() + dx >= 100 && plotRect.height() + dy >= 100) {
                        // Both sides must stay at least 100 px. A rejected step leaves lastTouch
                        // where it was, so the delta keeps growing until a later move satisfies
                        // the limit.
                        plotRect.right += dx;
                        plotRect.bottom += dy;
                        lastTouch.set(x, y);
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Modes end on lift, before the button hit tests; a drag or resize that moved
                // beyond the touch slop is not treated as a button tap.
                boolean movedGesture = (dragging || resizing)
                        && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                dragging = false;
                resizing = false;
                if (movedGesture) {
                    break;
                }
                // Arrow hit boxes mirror the positions drawn in onDraw and depend on hasSelection
                // and arrowBitmap from the last draw.
                if(hasSelection){

                    if (x > (plotRect.left + plotRect.right) / 2 - arrowBitmap.getWidth()/2 && x < (plotRect.left + plotRect.right) / 2 + arrowBitmap.getWidth()/2 && y > plotRect.top - arrowBitmap.getHeight()/2 && y <  plotRect.top + arrowBitmap.getHeight()/2) {

                        if(tinyMode){
                            Toast.makeText(context,context.getString(R.string.tiny_top_tip),Toast.LENGTH_SHORT).show();
                            // In tiny mode each tap moves by 4 data units; negative y is up on
                            // screen when scale is positive.
                            shiftSelectedPoints(0, -4);
                        }else{
                            // Direction codes for showMoveDialog: 1 top, 2 bottom, 3 left, 4
                            // right.
                            showMoveDialog(1);
                        }

                    }

                    // Right-edge arrow, centred vertically on plotRect's right side.
                    if (x >  plotRect.right - arrowBitmap.getWidth()/2 && x < plotRect.right + arrowBitmap.getWidth()/2 && y >  (plotRect.top+plotRect.bottom)/2 - arrowBitmap.getHeight()/2 && y <  (plotRect.top+plotRect.bottom)/2 + arrowBitmap.getHeight()/2) {

                        if(tinyMode){
                            Toast.makeText(context,context.getString(R.string.tiny_right_tip),Toast.LENGTH_SHORT).show();
                            shiftSelectedPoints(4, 0);
                        }else{
                            showMoveDialog(4);
                        }

                    }

                    // Bottom-edge arrow.
                    if (x > (plotRect.left + plotRect.right) / 2 - arrowBitmap.getWidth()/2 && x < (plotRect.left + plotRect.right) / 2 + arrowBitmap.getWidth()/2 && y > plotRect.bottom - arrowBitmap.getHeight()/2 && y <  plotRect.bottom + arrowBitmap.getHeight()/2) {

                        if(tinyMode){
                            Toast.makeText(context,context.getString(R.string.tiny_buttom_tip),Toast.LENGTH_SHORT).show();
                            shiftSelectedPoints(0, 4);
                        }else{
                            showMoveDialog(2);
                        }

                    }

                    // Left-edge arrow.
                    if (x >  plotRect.left - arrowBitmap.getWidth()/2 && x < plotRect.left + arrowBitmap.getWidth()/2 && y >  (plotRect.top+plotRect.bottom)/2 - arrowBitmap.getHeight()/2 && y <  (plotRect.top+plotRect.bottom)/2 + arrowBitmap.getHeight()/2) {

                        if(tinyMode){
                            Toast.makeText(context,context.getString(R.string.tiny_left_tip),Toast.LENGTH_SHORT).show();
                            shiftSelectedPoints(-4, 0);
                        }else{
                            showMoveDialog(3);
                        }

                    }
                }

                //缩放
                if (x > zoomRectLeft.left && x < zoomRectLeft.right && y > zoomRectLeft.top && y < zoomRectLeft.bottom) {
                    // false means zoom out (left button) and true means zoom in (right button);
                    // the axis is chosen in the next dialog.
                    showZoomDirectionDialog(false);
                }

                if (x > zoomRectRight.left && x < zoomRectRight.right && y > zoomRectRight.top && y < zoomRectRight.bottom) {
                    showZoomDirectionDialog(true);
                }

                // The confirm dialog's listener receives this view, so deleting happens outside
                // this class.
                if (x >  deleteRect.left && x < deleteRect.right && y >  deleteRect.top && y <  deleteRect.bottom) {

                    ConfirmDialog cdialog = new ConfirmDialog(context);
                    cdialog.message = context.getString(R.string.edit_delete_tip);
                    cdialog.title = context.getString(R.string.tip);
                    cdialog.listener = new DeleteSelectedListener(DrawPltView.this, cdialog);
                    cdialog.show();
                }

                // Restore likewise hands this view to its listener after confirmation.
                if (x >  restoreRect.left && x < restoreRect.right && y >  restoreRect.top && y <restoreRect.bottom) {

                    ConfirmDialog crdialog = new ConfirmDialog(context);
                    crdialog.message = context.getString(R.string.edit_restore_tip);
                    crdialog.title = context.getString(R.string.tip);
                    crdialog.listener = new ClearModifiedListener(DrawPltView.this, crdialog);
                    crdialog.show();
                }

                // Switching modes only changes how later arrow taps act and repaints the buttons
                // and arrows.
                if (x >  tinyRect.left && x < tinyRect.right && y >  tinyRect.top && y <  tinyRect.bottom) {

                    tinyMode = true;
                    invalidate();
                }

                if (x >  moveRect.left && x < moveRect.right && y >  moveRect.top && y < moveRect.bottom) {
                    tinyMode = false;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                resizing = false;
                break;
        }
        // Each button test is an independent if with strict bounds, so a touch exactly on a button
        // edge triggers nothing.
        return true;
    }

    /**
     * Replaces the point list without changing scale or data size and rebuilds the paints before
     * redrawing.
     */
    public void setSpClassPoints( List<SpClassPoint> sppoints) {
        spClassPoints = sppoints;
        initPaints();
        invalidate();

    }

    /**
     * Must run after the first layout: scale uses viewWidth and viewHeight, which stay 0 until
     * onSizeChanged, and would then give a scale of 0.
     */
    public void setData(Context context,List<SpClassPoint> data_points,int data_width,int data_height) {

        this.context = context;
        dataWidth = data_width;
        dataHeight = data_height;
        spClassPoints = data_points;
        // The longer data side is fitted to 65% of the matching view side. For example, data 2000
        // × 1000 in a 1000 px wide view gives 1000 * 0.65 / 2000 = 0.325.
        if(data_width<data_height)
            scale = viewHeight*0.65f/data_height;
        else
        scale = viewWidth*0.65f/data_width;
        invalidate();

    }

    // dp 转像素（再乘以 0.55）
    public final float dpToPx(float dp) {
        // Result is the platform dip conversion scaled by 0.55, so all layout sizes are 55% of
        // their dp values.
        return (float) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics())*0.55);
    }


    // 按宽度拆分文字，行数不超过给定高度能容纳的行数
    public Vector<String> wrapText(TextPaint paint, String text, float maxHeight, float maxWidth) {
        // Breaks text greedily by rounded-up character widths and by explicit newlines, stopping
        // once the lines that fit the height are produced.
        Vector<String> lines = new Vector();
        final float lineHeight = getTextHeight(paint);
        // For example, height 80 with lineHeight 28 gives 2 lines. When the height is below one
        // line, maxLines is 0, the count never equals it, and no cap applies.
        int maxLines = (int)(maxHeight / lineHeight);
        int length = text.length();
        int lineWidth = 0;
        int lineStart = 0;
        int lineCount = 0;

        for(int index = 0; index < length; ++index) {
            char ch = text.charAt(index);
            float[] widths = new float[1];
            // Each character is measured on its own, so kerning between characters is ignored.
            paint.getTextWidths(String.valueOf(ch), widths);
            // A newline ends the current line without adding its own width and is left out of both
            // lines.
            if (ch == '\n') {
                ++lineCount;
                lines.addElement(text.substring(lineStart, index));
                lineStart = index + 1;
                lineWidth = 0;
            } else {
                lineWidth += (int)Math.ceil(widths[0]);
                // Overflow is tested after adding the character, so the line ends just before the
                // character that crossed maxWidth.
                if (lineWidth > maxWidth) {
                    ++lineCount;
                    lines.addElement(text.substring(lineStart, index));
                    lineWidth = 0;
                    // Sets lineStart to the overflowing character and steps index back, so the
                    // loop re-measures that character as the start of the next line. A single
                    // character wider than maxWidth would emit empty lines until the line cap is
                    // reached.
                    lineStart = index--;
                } else if (index == length - 1) {
                    ++lineCount;
                    lines.addElement(text.substring(lineStart, length));
                }
            }

            if (lineCount == maxLines) {
                break;
            }
        }

        return lines;
    }

    /**
     * Each line, the last included, is followed by a newline, so StaticLayout receives a trailing
     * line break.
     */
    public final String joinLines(Vector<String> lines) {
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = lines.iterator();

        while(iterator.hasNext()) {
            String line = (String)iterator.next();
            buffer.append(line + "\n");
        }

        return buffer.toString();
    }

    /**
     * Line height is bottom − top of the font metrics, a full line including its extra spacing.
     */
    public final float getTextHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Shows a three-button dialog to choose the zoom axis; the choice goes to confirmZoom with
     * direction 0 = Y, 1 = X, 2 = both.
     */
    public final void showZoomDirectionDialog(final boolean zoomIn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select_zoom_direction));

        // 使用自定义布局
        View view = LayoutInflater.from(context).inflate(R.layout.select_orientation_dialog, null);
        builder.setView(view);

        // 找到布局中的按钮
        Button btnUpDown = view.findViewById(R.id.bt_up_down);
        Button btnLeftRight = view.findViewById(R.id.bt_left_right);
        Button btnAll = view.findViewById(R.id.bt_all);

        // 设置点击事件
        btnUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理上下缩放逻辑
                dialog.dismiss();
                // Dismisses through the dialog field, which builder.show() assigns before any
                // button can be clicked.
                confirmZoom(DrawPltView.this, zoomIn, 0);

            }
        });

        btnLeftRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理左右缩放逻辑

                dialog.dismiss();
                confirmZoom(DrawPltView.this, zoomIn, 1);
            }
        });

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理全部缩放逻辑

                dialog.dismiss();
                confirmZoom(DrawPltView.this, zoomIn, 2);
            }
        });

        // 显示对话框
        dialog = builder.show();
    }

    /**
     * Maps the direction code to "Y", "X" or "X&Y", with any other value giving an empty message,
     * and shows it in a ButtonDialog whose ZoomListener gets the view, the flag and the code.
     */
    public static void confirmZoom(DrawPltView view, final boolean zoomIn, final int direction) {
        final String directionText;
        if (direction == 0) directionText = "Y";
        else if (direction == 1) directionText = "X";
        else if (direction == 2) directionText = "X&Y";
        else directionText = "";


        ButtonDialog dialog = new ButtonDialog(view.context);


        dialog.message = directionText;
        dialog.listener = new ZoomListener(view,dialog,zoomIn,direction);
        dialog.show();
    }

    /**
     * Computes the bounding box of the given points into the shared range fields. A null or empty
     * list leaves every bound at -1 and both ranges at 0.
     */
    public final void computeRange(List<PltDataPoint> dataPoints) {
        this.minX = -1;            // 最小 X，初始无效值 -1
        this.minY = -1;            // 最小 Y，初始无效值 -1
        this.maxX = -1;            // 最大 X，初始无效值 -1
        this.maxY = -1;           // 最大 Y，初始无效值 -1
        this.rangeX = -1;          // X 范围，初始化为 -1
        this.rangeY = -1;          // Y 范围，初始化为 -1

        if (dataPoints != null && dataPoints.size() > 0) {
            for (int i = 0; i < dataPoints.size(); i++) {
                // All four bounds still at -1 marks the first point, which seeds min and max on
                // both axes.
                if (this.maxX == -1 && this.minX == -1 && this.maxY == -1 && this.minY == -1) {
                    this.maxX = this.minX = dataPoints.get(i).getX();
                    this.maxY = this.minY = dataPoints.get(i).getY();
                } else {
                    this.maxX = Math.max(dataPoints.get(i).getX(), this.maxX);
                    this.maxY = Math.max(dataPoints.get(i).getY(), this.maxY);
                    this.minX = Math.min(dataPoints.get(i).getX(), this.minX);
                    this.minY = Math.min(dataPoints.get(i).getY(), this.minY);
                }
            }
        }

        // For example, points (3,5) and (10,2) give minX 3, maxX 10, rangeX 7, and minY 2, maxY 5,
        // rangeY 3.
        this.rangeY = this.maxY - this.minY;
        this.rangeX = this.maxX - this.minX;
    }

    /**
     * Returns a new bitmap rotated about the origin; createBitmap sizes it to fit, so a 90° turn
     * swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    /**
     * Asks for a distance for one of the four directions (1 top, 2 bottom, 3 left, 4 right) and
     * shifts the selected points on confirm.
     */
    public final void showMoveDialog(final int direction) {
        String directionText = "";
        if (direction == 1) directionText = context.getString(R.string.move_top_tip);
        else if (direction == 2) directionText = context.getString(R.string.move_buttom_tip);
        else if (direction == 3) directionText = context.getString(R.string.move_left_tip);
        else if (direction == 4) directionText = context.getString(R.string.move_right_tip);

        ButtonDialog dialog = new ButtonDialog(context);
        dialog.message = directionText;

        dialog.listener = new ButtonDialog.ButtonDialogListener() {
            @Override
            public void confirm() {


                // Empty input shifts nothing and just closes the dialog.
                if (dialog.getInputText() != null && dialog.getInputText().length() > 0) {
                    int moveNum = 0;

                    try {
                        // The typed value is multiplied by 40 and truncated to data units. For
                        // example, "2.5" gives 100 and "0.01" gives 0; unparsable input also gives
                        // 0.
                        moveNum = (int)(Float.parseFloat(dialog.getInputText()) * 40.0f);
                    } catch (Exception e) {
                        // 输入无法解析时按 0 处理
                    }



                    Log.e("moveNum==", moveNum + "");
                    // 根据方向平移选中的点
                    if (direction == 1) {
                        // Up and left use negative deltas, matching the fixed 4-unit steps of tiny
                        // mode.
                        shiftSelectedPoints(0, -moveNum);
                    } else if (direction == 2) {
                        shiftSelectedPoints(0, moveNum);
                    } else if (direction == 3) {
                        shiftSelectedPoints(-moveNum, 0);
                    } else if (direction == 4) {
                        shiftSelectedPoints(moveNum, 0);
                    }

                }
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        };
        dialog.show();
    }
    // 平移选中区块中位于 plotRect 内的点（数据坐标）
    public final void shiftSelectedPoints( int dx, int dy) {

        // The inside test uses each point's screen position before the shift, with strict bounds.
        // Results are truncated to int, and the view is redrawn once after all groups are
        // processed.
        if (spClassPoints != null && spClassPoints.size()>0 ) {
            for(int i = 0;i<spClassPoints.size();i++){
                if(spClassPoints.get(i).getSelect()){
                    for (int j=0;j<spClassPoints.get(i).getPointList().size();j++) {
                        float pointX = spClassPoints.get(i).getPointList().get(j).getX();
                        float pointY = spClassPoints.get(i).getPointList().get(j).getY();

                        float x1 = StringUtils.centerOffset(dataWidth,scale, viewWidth, 2) + pointX * scale;
                        float y1 = StringUtils.centerOffset(dataHeight,scale, viewHeight, 2) + pointY * scale;

                       if(x1>plotRect.left&&x1<plotRect.right&&y1>plotRect.top&&y1<plotRect.bottom) {
                           if(dx!=0)
                             pointX = pointX + dx;
                           if(dy!=0)
                             pointY = pointY + dy;

                           spClassPoints.get(i).getPointList().get(j).setX((int)pointX);
                           spClassPoints.get(i).getPointList().get(j).setY((int)pointY);
                       }

                    }
                }
            }
                        invalidate();
        }
    }

}
