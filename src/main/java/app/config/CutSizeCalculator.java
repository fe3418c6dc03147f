/*
 * Generates a plotter command that outlines a rectangle with four quarter-circle corners, in
 * output units scaled by 40. buildPath handles each corner with the same steps: set start and end
 * angles, size a 100 by 100 box, trace a screen Path, then list segments+1 arc points shifted by
 * xOffset and/or yOffset toward that corner. The four point lists are joined in reverse order
 * after a pen-up start. A final draw and a return to the origin close the string, which is cached
 * in lastOutput and returned.
 */
package app.config;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * 有坐标系，默认起点为200，200
 * 角度按照0-360
 * 坐标乘以40后输出
 */

public class CutSizeCalculator {
    public Paint arcPaint;
    public Paint textPaint;
    public Paint thickPaint;
    public Paint borderPaint;
    public Paint greenPaint;
    public Paint thinPaint;
    public Paint redPaint;

    public double fullCircle = 6.28318;    // 2π

    /**
     * Smaller side of the current corner box; every box built here is 100 by 100, so this is
     * always 100.
     */
    public double minSide;
    public float startX = 200;
    public float startY = 200;
    public float endX;
    public float endY;

    public int rectWidth;
    public int rectHeight;

    public double startAngle;   //开始画部分圆的角度
    public double endAngle;     //结束画部分圆的角度
    public double scale;   //缩放系数

    /**
     * The output formulas use unit as the distance from a centre that is also set to unit, so arc
     * coordinates run from 0 to 2*unit before the ×40 scaling.
     */
    public double unit = 10;     //直径，缺省为10
    /**
     * Each quarter arc is cut into steps of 90/segments degrees and emits segments+1 points; at
     * 100 a step is 0.9 degrees.
     */
    public double segments = 100;    //画圆板块数量
    /**
     * String from the most recent buildPath call; empty until the first call.
     */
    public String lastOutput = "";

    /**
     * Already multiplied by 40; corners 3 and 4 are moved right by xOffset - 80*unit so their
     * outermost x lands on xOffset.
     */
    public double xOffset = 2000;     //完整圆X轴移动补偿
    /**
     * Already multiplied by 40; corners 2 and 3 are moved by yOffset - 80*unit so their outermost
     * y lands on yOffset.
     */
    public double yOffset = 4000;      //完整圆Y轴移动补偿

    /**
     * For example s=5, offX=50, offY=100 gives unit 10, xOffset 2000 and yOffset 4000, the same as
     * the field defaults.
     */
    public CutSizeCalculator(double s, double seg, double offX, double offY) {

        unit = s * 2;  //直径 = 半径*2
        segments = seg;
        xOffset = offX * 40;
        yOffset = offY * 40;
    }

    /**
     * Each call rebuilds the paints and recomputes all four corners from the fields, so repeated
     * calls with unchanged inputs return the same string.
     */
    public String buildPath() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true); // 设置抗锯齿
        arcPaint.setStyle(Paint.Style.STROKE); // 设置绘制模式
        arcPaint.setColor(Color.BLUE);
        arcPaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setAntiAlias(true); // 设置抗锯齿
        textPaint.setTextSize(50);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);

        thickPaint = new Paint();
        thickPaint.setAntiAlias(true);
        thickPaint.setColor(Color.BLACK);
        thickPaint.setStrokeWidth(5);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(5);

        greenPaint = new Paint();
        greenPaint.setAntiAlias(true); // 设置抗锯齿
        greenPaint.setStyle(Paint.Style.STROKE); // 设置绘制模式
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStrokeWidth(5);

        thinPaint = new Paint();
        thinPaint.setAntiAlias(true); // 设置抗锯齿
        thinPaint.setStyle(Paint.Style.STROKE); // 设置绘制模式
        thinPaint.setColor(Color.BLACK);
        thinPaint.setStrokeWidth(1);

        redPaint = new Paint();
        redPaint.setAntiAlias(true); // 设置抗锯齿
        redPaint.setStyle(Paint.Style.STROKE); // 设置绘制模式
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(1);

        endX = -150;
        endY = -500;

        /*start 第一段路径
         */
        System.out.println("top" + startX);

        endX = -200;
        endY = -400;

        new RectF(startX, startY, endX, endY);

        // Corner 1 spans 180 to 270 degrees; degrees become radians through fullCircle/360.
        startAngle = 180.0;    //开始画部分圆的角度
        endAngle = 270.0;     //结束画部分圆的角度

        RectF rectx = new RectF(startX, startY, startX + 100.0f, 100.0f + startY);

        rectWidth = (int) Math.abs(rectx.right - rectx.left);
        System.out.println("rectx.right" + rectx.right + "rectx.left" + rectx.left);
        rectHeight = (int) Math.abs(rectx.bottom - rectx.top);

        System.out.println(rectWidth + "," + rectHeight);

        if (rectWidth < rectHeight) {
            minSide = rectWidth;
        } else {
            minSide = rectHeight;
        }
        //根据最小边计算出缩放系数
        scale = minSide / (unit * 2);
        double curangle = this.startAngle;
        double start_arc_a = fullCircle * curangle / 360; //  初始角度  起点值
        // With segments 100 the step is 0.9 degrees, about 0.0157 radians. With segments 0 the
        // step is infinite, so the angles become NaN and every (long) cast below yields 0.
        double delta_a = (endAngle - curangle) / segments;  //  步长
        System.out.println("delta_a" + delta_a);
        double delta_arc_a = fullCircle * delta_a / 360;  //  增量角度
        System.out.println("delta_arc_a" + delta_arc_a);
        // cur_arc_a starts one step past the start angle, not at it.
        double cur_arc_a = start_arc_a + delta_arc_a;
        System.out.println("cur_arc_a" + cur_arc_a);
        Math.cos(delta_arc_a / 2);
        Path path = new Path();
        // Screen trace around the box centre; the sine is negated because Android screen y grows
        // downward.
        path.moveTo((float) (Math.cos(start_arc_a) * (scale * unit) + (rectx.right + rectx.left) / 2.0f), (float) (scale * unit * -Math.sin(start_arc_a) + (rectx.bottom + rectx.top) / 2.0f));

        // This loop advances cur_arc_a by segments more steps, and the output loop continues from
        // there. With 100 segments, corner 1's command points therefore run from 270.9 to 360.9
        // degrees. Removing or reordering this loop would shift every emitted point.
        for (int i = 0; i < segments; i++) {
            path.lineTo((float) (Math.cos(cur_arc_a) * (scale * unit) + (rectx.right + rectx.left) / 2.0f), (float) (scale * unit * -Math.sin(cur_arc_a) + (rectx.bottom + rectx.top) / 2.0f));
            cur_arc_a = cur_arc_a + delta_arc_a;
            System.out.println("cur_arc_a:" + cur_arc_a);
            System.out.println("x:" + (Math.cos(cur_arc_a) * (unit * scale) + rectx.right / 2.0f) + "y:" + (unit * scale * -Math.sin(cur_arc_a) + rectx.bottom / 2.0f));
        }
        ArrayList<String> al = new ArrayList<String>();
        // Adding unit as the centre keeps coordinates non-negative, in 0..2*unit, which is 0..800
        // after ×40 when unit is 10.
        double center = unit;   // 圆心坐标
        String path1_0 = "";   //第一段路径的起点
        String path1_1 = "";
        String path2_0 = "";   //整条路径的终点
        String path2_1 = "";
        for (int i = 0; i < segments + 1; i++) {  //有多加1
            // Corner 1 uses -cos for x and +sin for y with no offset; with unit 10, the point at
            // 270.9 degrees becomes 393,0.
            long arc_move_x = (long) ((unit * -Math.cos(cur_arc_a) + center) * 40.0);
            long arc_move_y = (long) ((Math.sin(cur_arc_a) * unit + center) * 40.0);
            // The first point also seeds the start point (path1) and the final point (path2),
            // using +cos. With the same numbers, path1 is 246,0 and path2 is 506,-40.
            if (i == 0) {
                path1_0 = String.valueOf((long) ((Math.cos(cur_arc_a) * unit + center) * 40.0) - 160L);
                path1_1 = String.valueOf((long) ((Math.sin(cur_arc_a) * unit + center) * 40.0));
                path2_0 = String.valueOf((long) ((Math.cos(cur_arc_a) * unit + center) * 40.0) + 100L);
                path2_1 = String.valueOf((long) ((Math.sin(cur_arc_a) * unit + center) * 40.0) - 40L);
            }
            cur_arc_a = cur_arc_a + delta_arc_a;
            al.add(i, arc_move_x + "," + arc_move_y);
        }
        // Lifts the pen from the origin to path1 and lowers it there, so the drawing starts from
        // that spot.
        String head = "IN IN PU0,0; PU" + path1_0 + "," + path1_1 + "; PD" + path1_0 + "," + path1_1 + "; ";
        String s = "";
        // Points are emitted last to first, so each corner is traced backward through its angle
        // range.
        for (int i = al.size() - 1; i >= 0; i--) {
            s += "PD";
            s += al.get(i) + "; ";
        }

        /*start 第二段路径
         */
        RectF recty = new RectF(startX, endY - 100.0f, 100.0f + startX, endY);
        // Corner 2 spans 90 to 180 degrees, with its box from endY - 100 to endY.
        startAngle = 90.0;    //开始画部分圆的角度
        endAngle = 180.0;     //结束画部分圆的角度

        rectWidth = (int) Math.abs(recty.right - recty.left);
        rectHeight = (int) Math.abs(recty.bottom - recty.top);

        if (rectWidth < rectHeight) {
            minSide = rectWidth;
        } else {
            minSide = rectHeight;
        }
        //根据最小边计算出缩放系数
        scale = minSide / (unit * 2);
        curangle = this.startAngle;
        start_arc_a = fullCircle * curangle / 360; //  初始角度  起点值
        delta_a = (endAngle - curangle) / segments;
        delta_arc_a = fullCircle * delta_a / 360;
        Math.cos(delta_arc_a / 2);
        Path path2 = new Path();
        cur_arc_a = start_arc_a + delta_arc_a;
        path2.moveTo((float) (Math.cos(start_arc_a) * (scale * unit) + (recty.right + recty.left) / 2.0f), (float) (scale * unit * -Math.sin(start_arc_a) + (recty.bottom + recty.top) / 2.0f));
        for (int i = 0; i < segments; i++) {
            path2.lineTo((float) (Math.cos(cur_arc_a) * (scale * unit) + (recty.right + recty.left) / 2.0f), (float) (scale * unit * -Math.sin(cur_arc_a) + (recty.bottom + recty.top) / 2.0f));
            cur_arc_a = cur_arc_a + delta_arc_a;
        }
        al = new ArrayList<String>();
        for (int i = 0; i < segments + 1; i++) {
            // Corner 2 uses +cos for x and -sin for y.
            long arc_move_x = (long) ((Math.cos(cur_arc_a) * unit + center) * 40.0);
            double arc_y = (unit * -Math.sin(cur_arc_a) + center) * 40.0;
            // Only y is moved, by yOffset - 80*unit; with unit 10 and yOffset 4000 the shift is
            // 3200.
            long arc_move_y = (long) (yOffset - unit * 2.0 * 40.0 + arc_y);
            cur_arc_a = cur_arc_a + delta_arc_a;
            al.add(i, arc_move_x + "," + arc_move_y);
        }

        String s2 = "";
        for (int i = al.size() - 1; i >= 0; i--) {
            s2 += "PD";
            s2 += al.get(i) + "; ";
        }

        /**
         *   start 第三段路径
         */
        RectF rectz = new RectF(endX - 100.0f, endY - 100.0f, endX, endY);

        // Corner 3 spans 0 to 90 degrees.
        startAngle = 0.0;    //开始画部分圆的角度
        endAngle = 90.0;     //结束画部分圆的角度

        rectWidth = (int) Math.abs(rectz.right - rectz.left);
        rectHeight = (int) Math.abs(rectz.bottom - rectz.top);

        if (rectWidth < rectHeight) {
            minSide = rectWidth;
        } else {
            minSide = rectHeight;
        }
        //根据最小边计算出缩放系数
        scale = minSide / (unit * 2);
        curangle = this.startAngle;
        start_arc_a = fullCircle * curangle / 360; //  初始角度  起点值
        delta_a = (endAngle - curangle) / segments;
        delta_arc_a = fullCircle * delta_a / 360;
        Math.cos(delta_arc_a / 2);
        Path path3 = new Path();
        path3.moveTo((float) (Math.cos(start_arc_a) * (scale * unit) + (rectz.right + rectz.left) / 2.0f), (float) (scale * unit * -Math.sin(start_arc_a) + (rectz.bottom + rectz.top) / 2.0f));
        cur_arc_a = start_arc_a + delta_arc_a;
        for (int i = 0; i < segments; i++) {
            path3.lineTo((float) (Math.cos(cur_arc_a) * (scale * unit) + (rectz.right + rectz.left) / 2.0f), (float) (scale * unit * -Math.sin(cur_arc_a) + (rectz.bottom + rectz.top) / 2.0f));
            cur_arc_a = cur_arc_a + delta_arc_a;
        }
        al = new ArrayList<String>();
        for (int i = 0; i < segments + 1; i++) {    //加1是为了首尾相接
            // Corner 3 uses -cos/+sin like corner 1 but shifts both axes, placing it in the far
            // corner bounded by xOffset and yOffset.
            double arc_x = (unit * -Math.cos(cur_arc_a) + center) * 40.0;
            double arc_y = (Math.sin(cur_arc_a) * unit + center) * 40.0;
            long arc_move_y = (long) (yOffset - unit * 2.0 * 40.0 + arc_y);
            cur_arc_a = cur_arc_a + delta_arc_a;
            al.add(i, (long) (xOffset - unit * 2.0 * 40.0 + arc_x) + "," + arc_move_y);
        }

        String s3 = "";
        for (int i = al.size() - 1; i >= 0; i--) {
            s3 += "PD";
            s3 += al.get(i) + "; ";
        }

        /**
         * start 第四段路径
         */
        RectF rect4 = new RectF(endX - 100.0f, startY, endX, 100.0f + startY);
        // Corner 4 spans 270 to 360 degrees.
        startAngle = 270.0;    //开始画部分圆的角度
        endAngle = 360.0;     //结束画部分圆的角度

        rectWidth = (int) Math.abs(rect4.right - rect4.left);
        rectHeight = (int) Math.abs(rect4.bottom - rect4.top);

        if (rectWidth < rectHeight) {
            minSide = rectWidth;
        } else {
            minSide = rectHeight;
        }
        //根据最小边计算出缩放系数
        scale = minSide / (unit * 2);
        curangle = this.startAngle;
        start_arc_a = fullCircle * curangle / 360; //  初始角度  起点值
        delta_a = (endAngle - curangle) / segments;
        delta_arc_a = fullCircle * delta_a / 360;
        Math.cos(delta_arc_a / 2);
        Path path4 = new Path();
        cur_arc_a = start_arc_a + delta_arc_a;
        path4.moveTo((float) (Math.cos(start_arc_a) * (scale * unit) + (rect4.right + rect4.left) / 2.0f), (float) (scale * unit * -Math.sin(start_arc_a) + (rect4.bottom + rect4.top) / 2.0f));
        for (int i = 0; i < segments; i++) {
            path4.lineTo((float) (Math.cos(cur_arc_a) * (scale * unit) + (rect4.right + rect4.left) / 2.0f), (float) (scale * unit * -Math.sin(cur_arc_a) + (rect4.bottom + rect4.top) / 2.0f));
            cur_arc_a = cur_arc_a + delta_arc_a;
        }
        al = new ArrayList<String>();

        for (int i = 0; i < segments + 1; i++)     //加1是为了首尾相接
        {
            // Corner 4 uses +cos/-sin like corner 2 and shifts only x, by xOffset - 80*unit.
            double arc_x = (Math.cos(cur_arc_a) * unit + center) * 40.0;
            long arc_move_y = (long) ((unit * -Math.sin(cur_arc_a) + center) * 40.0);
            cur_arc_a = cur_arc_a + delta_arc_a;
            al.add(i, (long) (xOffset - 2.0 * unit * 40.0 + arc_x) + "," + arc_move_y);
        }

        String s4 = "";
        for (int i = al.size() - 1; i >= 0; i--) {
            s4 += "PD";
            s4 += al.get(i) + "; ";
        }

        // 终点和归位
        String s5 = "PD" + path2_0 + "," + path2_1 + "; U0,0; @;";

        // Corners are joined in the order 4, 3, 2, 1 after head. s5 then draws to path2 and sends
        // the pen home, so changing this order changes the cut path.
        String retSting = head + s4 + s3 + s2 + s + s5;

        lastOutput = retSting;
        // Restores corner 1's angles, so these fields read the same after every call.
        startAngle = 180.0;    //开始画部分圆的角度
        endAngle = 270.0;     //结束画部分圆的角度
        return retSting;
    }

}
