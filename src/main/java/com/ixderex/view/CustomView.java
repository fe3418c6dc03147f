/*
 * Displays a set of pen paths centred and scaled in the view, and lets the user place, select,
 * drag, resize, pinch-zoom, rotate and delete copies of a pattern as boxes. The list `points` is
 * drawn as background segments. Each `PlotBox` keeps the original point lists in `sourcePoints`
 * and redraws `transformedPoints`, which `update()` rebuilds whenever the box's `bounds` or
 * `angle` change. `onTouchEvent` keeps the last touch position, finger span and angle in fields
 * between events, so its DOWN, POINTER_DOWN, MOVE and UP cases depend on each other's order.
 * `onMeasure` must record the view size before any box is created, because new boxes are centred
 * on it.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.phonecut_t.R;

import java.util.ArrayList;
import java.util.List;

public class CustomView extends View {
    public Paint linePaint;
    /**
     * Last touch position, updated on each one-finger move so that every MOVE applies only the
     * change since the previous event.
     */
    public float lastX, lastY;
    /**
     * The one box currently selected, or null; its `selected` flag is kept in step with this
     * field.
     */
    public PlotBox selected;
    /**
     * Background paths drawn centred in the view at `scale`; they are null until assigned from
     * outside.
     */
    public List<SpClassPoint> points;
    public List<PlotBox> boxes;
    public Paint blackDashPaint;  // 黑色虚线画笔
    public Paint whiteDashPaint;  // 白色虚线画笔
    public Bitmap crossBitmap;
    public Bitmap scaleBitmap;
    public Paint crossPaint;  // 交叉（删除）按钮画笔
    public Paint scalePaint;  // 缩放按钮画笔
    /**
     * Finger-line angle in degrees from the previous two-finger event, used to turn successive
     * events into angle changes.
     */
    public float lastAngle = 0;
    /**
     * When set, a one-finger drag resizes the selected box instead of moving it; it is set by
     * touching near the box's bottom-right corner.
     */
    public boolean rotating = false;
    public int viewWidth; // 视图宽
    public int viewHeight; // 视图高
    /**
     * Size of the background data in its own units; together with `scale` this centres `points` in
     * the view.
     */
    public int dataWidth;
    public int dataHeight;
    public float scale;

    /**
     * Becomes true after the first `addBox` and is never cleared, so boxes are drawn even after
     * all of them are deleted and the list is empty.
     */
    public boolean hasBoxes = false;

    public CustomView(Context context) {
        super(context);
        init();
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the paints: dashed black for the selected box frame, dashed white for other frames,
     * and solid black for path segments. It also decodes the delete and resize handle bitmaps
     * once, so the drawing and hit-testing code can use their sizes.
     */
    public final void init() {
        boxes = new ArrayList<>();
        // 创建黑色虚线画笔
        blackDashPaint = new Paint();
        blackDashPaint.setStyle(Paint.Style.STROKE);
        blackDashPaint.setColor(Color.BLACK);
        blackDashPaint.setStrokeWidth(2);
        blackDashPaint.setPathEffect(new DashPathEffect(new float[]{16, 4}, 0));
        // 创建白色虚线画笔
        whiteDashPaint = new Paint();
        whiteDashPaint.setStyle(Paint.Style.STROKE);
        whiteDashPaint.setColor(Color.WHITE);
        whiteDashPaint.setStrokeWidth(2);
        whiteDashPaint.setPathEffect(new DashPathEffect(new float[]{16, 4}, 0));
        // 初始化交叉按钮
        crossPaint = new Paint();
        crossPaint.setAntiAlias(true);
        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        crossBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.id_cross);
        scaleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.id_scale);
        // 创建路径画笔
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.MITER);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
    }

    // 计算两个手指之间的距离(两点之间的欧几里得距离)
    public final float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so the event must carry at least two pointers; callers
        // only call it when the pointer count is exactly 2.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(y * y + x * x);
    }

    /**
     * Finger distance from the previous two-finger event; POINTER_DOWN seeds it so the first pinch
     * ratio starts near 1.
     */
    public float lastSpan = 0;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(points != null && points.size()>0){
            for (int j = 0; j < points.size(); j++) {
                for (int i = 0; i < points.get(j).getPointList().size()-1; i++) {
                    // A segment is drawn only when both of its endpoints have pen flag 'D'; a
                    // point with any other flag breaks the path there.
                    if (points.get(j).getPointList().get(i).getPD() == 'D' && points.get(j).getPointList().get(i+1).getPD() == 'D') {
                        // 居中偏移
                        float startX = (viewWidth - dataWidth * scale) / 2 + points.get(j).getPointList().get(i).getX() * scale;
                        // The centring offset is half the leftover space; for example, viewWidth
                        // 1080, dataWidth 1000 and scale 0.9 give (1080 - 900) / 2 = 90 px on X.
                        float startY = (viewHeight - dataHeight * scale) / 2 + points.get(j).getPointList().get(i).getY() * scale;
                        float endX = (viewWidth - dataWidth * scale) / 2 + points.get(j).getPointList().get(i+1).getX() * scale;
                        float endY = (viewHeight - dataHeight * scale) / 2 + points.get(j).getPointList().get(i+1).getY() * scale;
                        // 绘制路径
                        linePaint.setColor(Color.BLACK);
                        canvas.drawLine(startX, startY, endX,  endY, linePaint);
                    }
                }
            }
        }


        // For a selected box, the frame is drawn first, then the delete icon centred on the
        // top-left corner and the resize icon centred on the bottom-right corner, and then the
        // box's paths.
        if (hasBoxes) {
            for (PlotBox box : boxes) {
                if (box.selected) {
                    // 绘制选中状态下的黑色虚线边框
                    canvas.drawRect(box.bounds, blackDashPaint);
                    // 绘制删除按钮
                    canvas.drawBitmap(crossBitmap, box.bounds.left - crossBitmap.getWidth() / 2, box.bounds.top - crossBitmap.getHeight() / 2, crossPaint);
                    // 绘制缩放按钮
                    canvas.drawBitmap(scaleBitmap, box.bounds.right - scaleBitmap.getWidth() / 2, box.bounds.bottom - scaleBitmap.getHeight() / 2, scalePaint);
                } else {
                    // 绘制非选中状态下的白色虚线边框
                    canvas.drawRect(box.bounds, whiteDashPaint);
                }

                RectF bounds = box.bounds;
                float width = bounds.left;
                float height = bounds.right;
                float top = bounds.top;
                // Right after construction, `transformedPoints` are scaled but still at data
                // origin, so this offset moves their bounding-box centre onto the box centre.
                // After `update()` they are already centred, and the offset is only a truncation
                // residue near 0.
                RectF rotatedBounds = box.boundsOf(box.transformedPoints);
                float offsetX = box.bounds.centerX() - rotatedBounds.centerX();
                float offsetY = box.bounds.centerY() - rotatedBounds.centerY();
                if (box.transformedPoints != null && box.transformedPoints.size() > 0) {
                    for (int j = 0; j < box.transformedPoints.size(); j++) {
                        // Only sub-paths whose select flag is true are drawn inside a box.
                        if (box.transformedPoints.get(j).getSelect() == true) {
                            for (int i = 0; i < box.transformedPoints.get(j).getPointList().size()-1; i++) {
                                if (box.transformedPoints.get(j).getPointList().get(i).getPD() == 'D' && box.transformedPoints.get(j).getPointList().get(i+1).getPD() == 'D') {
                                    float startX = box.transformedPoints.get(j).getPointList().get(i).getX() ;
                                    float startY = box.transformedPoints.get(j).getPointList().get(i).getY() ;
                                    float endX = box.transformedPoints.get(j).getPointList().get(i+1).getX();
                                    float endY = box.transformedPoints.get(j).getPointList().get(i+1).getY();
                                    // 绘制路径
                                    linePaint.setColor(Color.BLACK);
                                    canvas.drawLine(startX + offsetX, startY + offsetY, endX + offsetX,  endY + offsetY, linePaint);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * The new box becomes the only selected one, and any previous selection is cleared. Because
     * `PlotBox` reads `viewWidth` and `viewHeight`, this call should come after the view has been
     * measured.
     */
    public void addBox(List<SpClassPoint> point, int width, int height) {
        hasBoxes = true;
        PlotBox box = new PlotBox(point, width, height);
        boxes.add(box);
        if (selected != null) {
            selected.selected = false;
        }
        selected = box;
        selected.selected = true;
        invalidate();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The raw spec sizes are stored, not the measured dimensions; `PlotBox` uses them to
        // centre new boxes and `onDraw` uses them to centre `points`.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 记录视图的宽高
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下事件
                lastX = event.getX();
                lastY = event.getY();
                // 查找被点击的图案
                PlotBox hitBox = null;
                // Boxes are tested in list order and the first match wins. A box counts as hit
                // inside its bounds, or within a bitmap-sized square around the delete handle at
                // top-left or the resize handle at bottom-right.
                for (PlotBox box : boxes) {
                    if (box.bounds.contains(lastX, lastY)) {
                        hitBox = box;
                        break;

                    }
                    // `getWidth() / 2` is integer division, so a 41-px icon gives a half-width of
                    // 20.
                    if (box.bounds.left - crossBitmap.getWidth() / 2 < lastX && lastX < box.bounds.left + crossBitmap.getWidth() / 2) {
                        if (box.bounds.top - crossBitmap.getHeight() / 2 < lastY && lastY < box.bounds.top + crossBitmap.getHeight() / 2) {
                            hitBox = box;
                            break;
                        }
                    }
                    if (box.bounds.right - scaleBitmap.getWidth() / 2 < lastX && lastX < box.bounds.right + scaleBitmap.getWidth() / 2) {
                        if (box.bounds.bottom - scaleBitmap.getHeight() / 2 < lastY && lastY < box.bounds.bottom + scaleBitmap.getHeight() / 2) {
                            hitBox = box;
                            break;
                        }
                    }
                }
                if (hitBox != null) {
                    // 取消之前选中的图案状态
                    if (selected != null) {
                        selected.selected = false;
                    }
                    // 设置当前点击的图案为选中状态
                    selected = hitBox;
                    selected.selected = true;
                    invalidate();
                    // 检查触点是否在删除按钮上
                    RectF bounds = hitBox.bounds;
                    // Once a box is hit, a touch within 60 px of its top-left corner on both axes
                    // removes it. This test is separate from the bitmap-sized hit square above, so
                    // with a small icon a touch inside the bounds near that corner also deletes.
                    if (Math.abs(lastX - bounds.left) < 60 && Math.abs(lastY - bounds.top) < 60) {
                        // 删除图案
                        boxes.remove(hitBox);
                        selected = null;
                        invalidate();
                        return true;
                    }
                    // 检查触点是否在缩放按钮上
                    if (Math.abs(lastX - bounds.right) < 60 && Math.abs(lastY - bounds.bottom) < 60) {
                        // A touch near the bottom-right corner starts a corner-drag resize; the
                        // DOWN event is consumed and no move happens on it.
                        rotating = true;
                        return true;
                    } else {
                        rotating = false;
                    }
                } else {
                    // 取消之前选中的图案状态
                    if (selected != null) {
                        selected.selected = false;
                        selected = null;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // 手指移动事件
                if (event.getPointerCount() == 2 && selected != null) {
                    // Pinch zoom: the ratio of the current to the previous finger distance scales
                    // the box about its centre. For example, going from 200 to 220 px gives 1.1.
                    float distance = spacing(event);
                    float scale = distance / lastSpan;
                    selected.scale(scale);
                    float angle = angle(event);
                    float angleDifference = angle - lastAngle;
                    // Angle changes of 0.2° or less are not applied, but `lastAngle` is still
                    // updated below, so rotation that arrives in steps this small is dropped.
                    if (Math.abs(angleDifference) > 0.2f) { // 设置一个阈值
                        selected.angle += angleDifference;
                        selected.update();
                    }
                    // Storing the current span and angle makes each MOVE apply only the change
                    // since the previous event.
                    lastSpan = distance;
                    lastAngle = angle;
                    invalidate();
                    return true;
                } else if (event.getPointerCount() == 1) {
                    // 获取触摸点的位置
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // 计算移动的偏量
                    if (selected == null) {
                        return true;
                    }
                    // This is the change since the last MOVE, not since DOWN, because `lastX` and
                    // `lastY` are updated after every one-finger move.
                    float dx = currentX - lastX;
                    float dy = currentY - lastY;
                    if (rotating) {
                        // 缩放图案
                        float scaleFactor = dy / 360 + 1;
                        // Vertical drag sets the factor: dy = 36 px gives 36 / 360 + 1 = 1.1, and
                        // dy = -36 gives 0.9. This is applied once per event, so the effect
                        // compounds.
                        selected.scale(scaleFactor);
                    } else {
                        // 移动图案
                        selected.bounds.offset(dx, dy);
                        // Moving the bounds does not move the points, so `update()` rebuilds
                        // `transformedPoints` to follow the new box centre.
                        selected.update();
                    }
                    // 更新最后的触摸点位置
                    lastX = currentX;
                    lastY = currentY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the last position is set to the finger that
                // stays, so the next one-finger move does not jump by the distance between the
                // fingers.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                }
                rotating = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Seeds the span and angle at the moment the second finger lands, so the first
                // pinch MOVE compares against these values and not against stale ones.
                if (event.getPointerCount() == 2 && selected != null) {
                    lastSpan = spacing(event);
                    lastAngle = angle(event);
                }
                return true;
        }

        // 不处理其他手势事件
        return true;

    }

    // 计算两点连线的角度
    public final float angle(MotionEvent event) {
        // Returns the angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180;
        // with Y pointing down, a positive angle points below the X axis.
        float deltaX = event.getX(1) - event.getX(0);
        float deltaY = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX)); // 弧度转换为角度
    }


    /**
     * An inner class, because its constructor reads the enclosing view's `viewWidth` and
     * `viewHeight` to centre itself.
     */
    public class PlotBox {
        public RectF bounds;
        public boolean selected;
        public float angle = 0;
        public List<SpClassPoint> sourcePoints = new ArrayList<>();
        public List<SpClassPoint> transformedPoints = new ArrayList<>();
        /**
         * Factor from source units to the initial box size; for example, a 240-px box over data
         * 1200 wide gives 0.2.
         */
        public float ratio;

        /**
         * -1 marks "no extent found yet"; with an empty point list these values stay -1 and
         * `width`/`height` end up 0.
         */
        public int maxX = -1;
        public int maxY = -1;
        public int minY = -1;
        public int minX = -1;
        public int height = -1;
        public int width = -1;

        public PlotBox(List<SpClassPoint> point, int width, int height) {
            // 初始化边框大小和位置
            float r;
            // A landscape pattern gets a 240×160 box and any other gets 160×240, centred in the
            // view. The factor `r` fits only the long side, so the scaled points are not clipped
            // or centred here.
            if (width > height) {
                bounds = new RectF(viewWidth / 2 - 120, viewHeight / 2 - 80,viewWidth / 2 + 120, viewHeight / 2 + 80);
                r = bounds.width()/width;
            } else {
                bounds = new RectF(viewWidth / 2 - 80, viewHeight / 2 - 120,viewWidth / 2 + 80, viewHeight / 2 + 120);
                r = bounds.height()/height;
            }
            ratio = r;
            sourcePoints.clear();
            transformedPoints.clear();
            // `sourcePoints` holds the caller's list itself, not a copy, and every `update()`
            // recomputes from it, so changes made to that list by the caller show up after the
            // next update.
            sourcePoints = point;
            // 按比例缩放原始图案
            List<SpClassPoint> scaledPoints = new ArrayList<>();
            if (point != null && point.size() > 0) {
                for (int j = 0; j < point.size(); j++) {
                    List<PltDataPoint> scaledLine = new ArrayList<>();
                    for (int i = 0; i < point.get(j).getPointList().size(); i++) {
                        // The cast truncates toward zero; for example, 1234 × 0.2 = 246.8 becomes
                        // 246.
                        int x = (int) (point.get(j).getPointList().get(i).getX() * r);
                        int y = (int) (point.get(j).getPointList().get(i).getY() * r);
                        PltDataPoint p = new PltDataPoint();
                        p.setX(x);
                        p.setY(y);
                        p.setPD(point.get(j).getPointList().get(i).getPD());
                        scaledLine.add(p);
                    }
                    SpClassPoint s = new SpClassPoint();
                    s.setPointList(scaledLine);
                    s.setSelect(point.get(j).getSelect());
                    s.setType(point.get(j).getType());
                    scaledPoints.add(s);
                }
            }
            transformedPoints = scaledPoints;
            minX =-1;
            minY = -1;
            maxY = -1;
            maxX = -1;
            this.width = -1;
            this.height = -1;
            if (transformedPoints != null && transformedPoints.size() > 0) {
                for (int j = 0;j < transformedPoints.size();j++){
                    for (int i = 0; i < transformedPoints.get(j).getPointList().size(); i++) {
                        int x = transformedPoints.get(j).getPointList().get(i).getX();
                        int y = transformedPoints.get(j).getPointList().get(i).getY();
                        // The first point seeds all four extents; later points widen them.
                        if (maxX == -1 && minX == -1 && maxY == -1 && minY == -1) {
                            maxX = x;
                            minX = x;
                            minY = y;
                            maxY = y;
                        } else {
                            maxX = Math.max(x, maxX);
                            maxY = Math.max(y, maxY);
                            minX = Math.min(x, minX);
                            minY = Math.min(y, minY);
                        }
                    }
                }

            }
            // With points spanning X 10…250 these give width 240; nothing else in the view reads
            // these two fields.
            this.height = maxY - minY;
            this.width = maxX - minX;
            selected = false;
            float rectHeight = bounds.height();
            float rectWidth = bounds.width();
        }


        /**
         * Returns the axis-aligned box around every point of every path. An empty list gives an
         * inverted rectangle whose left and top are Float.MAX_VALUE.
         */
        public final RectF boundsOf(List<SpClassPoint> points) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (SpClassPoint p : points) {
                for (PltDataPoint m : p.getPointList()) {
                    minX = Math.min(minX, m.getX());
                    minY = Math.min(minY, m.getY());
                    maxX = Math.max(maxX, m.getX());
                    maxY = Math.max(maxY, m.getY());
                }
            }
            return new RectF(minX, minY, maxX, maxY);
        }

        /**
         * Only the frame is scaled; `update()` then refits the paths to it. Because the paths are
         * rebuilt from `sourcePoints`, repeated scaling adds no rounding drift.
         */
        public void scale(float scale) {
            // 计算边框的中心点
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            // 应用缩放变换
            Matrix matrix = new Matrix();
            // The pivot is the frame's own centre, so the box grows or shrinks in place; a factor
            // of 1.1 on 240×160 gives 264×176.
            matrix.setScale(scale, scale, centerX, centerY);
            matrix.mapRect(bounds);
            update();
        }

        /**
         * Rebuilds `transformedPoints` in three steps: it rotates `sourcePoints` by `angle` about
         * their own centre, scales them uniformly to fit inside `bounds`, and then moves their
         * centre onto the centre of `bounds`.
         */
        public final void update() {
            if (sourcePoints == null) {
                return;
            }
            float angle = this.angle; // 根据用户交互更新的旋转角度
            // 保存旋转后图案的内容
            List<SpClassPoint> rotatedPoints = new ArrayList<>();
            // Rotation pivots on the centre of the unrotated source bounding box, so the pattern
            // turns in place.
            RectF sourceBounds = boundsOf(sourcePoints);
            float centerX = sourceBounds.centerX();
            float centerY = sourceBounds.centerY();
            double angleInRadians = Math.toRadians(angle);
            double cosAngle = Math.cos(angleInRadians);
            double sinAngle = Math.sin(angleInRadians);
            for (SpClassPoint p : sourcePoints) {
                List<PltDataPoint> pnew = new ArrayList<>();
                for (PltDataPoint m : p.getPointList()) {
                    // 计算相对于中心点的坐标
                    float relativeX = m.getX() - centerX;
                    float relativeY = m.getY() - centerY;
                    // 旋转公式的向量形式
                    double newX = relativeX * cosAngle - relativeY * sinAngle;
                    double newY = relativeY * cosAngle + relativeX * sinAngle;
                    // 将旋转后的坐标转换回绝对坐标
                    PltDataPoint p1 = new PltDataPoint();
                    // Each rotated coordinate is truncated back to int, but the next step always
                    // starts from freshly rotated source points.
                    p1.setX((int) ((float) newX + centerX));
                    p1.setY((int) ((float) newY + centerY));
                    p1.setPD(m.getPD());
                    pnew.add(p1);
                }
                SpClassPoint s = new SpClassPoint();
                s.setPointList(pnew);
                s.setSelect(p.getSelect());
                s.setType(p.getType());
                rotatedPoints.add(s);
            }
            float width = boundsOf(rotatedPoints).width();
            float height = boundsOf(rotatedPoints).height();
            float boundsWidth = bounds.width();
            float boundsHeight = bounds.height();
            // A pattern that is a single horizontal or vertical line, or a single point, is left
            // untransformed, to avoid dividing by zero; the old `transformedPoints` stay.
            if (width == 0 || height == 0) {
                return;
            }
            // 计算缩放比例
            float scaleX = boundsWidth / width;
            float scaleY = boundsHeight / height;
            // The smaller ratio keeps the whole pattern inside the frame. For example, a rotated
            // extent of 1000×500 in a 240×160 frame gives min(0.24, 0.32) = 0.24.
            float scale = Math.min(scaleX, scaleY); // 缩放比例
            // 计算旋转后图案的中心点
            centerX = boundsOf(rotatedPoints).centerX();
            centerY = boundsOf(rotatedPoints).centerY();

            // 平移偏量
            float transX = bounds.centerX() - centerX;
            float transY = bounds.centerY() - centerY;
            List<SpClassPoint> transformedPoints = new ArrayList<>();
            RectF bounds1 = boundsOf(rotatedPoints);
            float centerX1 = bounds1.centerX();
            float centerY1 = bounds1.centerY();
            for (SpClassPoint p : rotatedPoints) {
                List<PltDataPoint> pmnew = new ArrayList<>();
                for (PltDataPoint m : p.getPointList()) {
                    // 计算缩放和平移后的坐标
                    float x = m.getX();
                    float y = m.getY();
                    PltDataPoint pm = new PltDataPoint();
                    // Scaling about the rotated centre and then adding `transX`/`transY` places
                    // that centre exactly on `bounds`' centre, up to the int truncation.
                    pm.setX((int) (((x - centerX1) * scale) + centerX1 + transX));
                    pm.setY((int) (((y - centerY1) * scale) + centerY1 + transY));
                    pm.setPD(m.getPD());
                    pmnew.add(pm);
                }
                SpClassPoint pt = new SpClassPoint();
                pt.setPointList(pmnew);
                pt.setSelect(p.getSelect());
                pt.setType(p.getType());
                transformedPoints.add(pt);
            }
            // 更新变换后的点集
            this.transformedPoints = transformedPoints;
        }

    }

}
