/*
 * Builds one HPGL command string for an outline made of eight quarter-circle arcs, from the
 * radius, side and depth sizes and the offsets given to the constructor. buildPath handles one arc
 * per block. Each block resets the shared angle fields, samples segmentCount+1 points along the
 * arc, multiplies every coordinate by 40 into long integers and turns the points into a chain of
 * "PD x,y; " steps. The chains are joined after a fixed header and before a closing command. The
 * result is returned and also kept in pathData.
 */
package app.config;

import android.graphics.Path;
import android.graphics.RectF;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

/*************************************************************
 * Class to Create HPGL Plot Path
 * PlotPath GetPlotPath = new PlotPath(r, s, d, x, y, width, length);
 * String PathString = GetPlotPath.buildPath();
 *************************************************************/
public class PlotPath {

    /**
     * Radius of the four corner arcs. The constructor replaces this default. The lower and right
     * arcs are shifted by 2·radius·40 units.
     */
    public double radius = 5;
    /**
     * Steps per quarter arc. Each arc yields segmentCount+1 sampled points, 151 with this default.
     * The constructor leaves this value unchanged.
     */
    public double segmentCount = 150;
    /**
     * Radius of the two side arcs. The constructor also takes twice this amount off the length
     * when it sets spanY.
     */
    public double sideLength = 3;
    /**
     * Radius of the two depth arcs.
     */
    public double depthFactor = 3;

    public double startAngle;
    public double endAngle;
    public float originX;
    public float originY;
    public float left = 200;
    public float top = 200;
    /**
     * Approximation of 2π, used by every degree-to-radian conversion in buildPath.
     */
    public double twoPi = 6.28318;  // Constant for two PI
    public double minSide;
    public int rectWidth;
    public int rectHeight;
    public double scale;
    /**
     * Set by the constructor to x·40. The right-hand arcs are placed relative to this value.
     */
    public double offsetX = 2000;
    public double offsetY = 4000;
    /**
     * spanX and spanY hold the width and the trimmed length, in the same ×40 units as every output
     * coordinate.
     */
    public double spanX = 240.0;
    public double spanY = 240.0;
    /**
     * Empty until buildPath runs. After that it holds the last string it returned.
     */
    public String pathData = "";

    /**
     * Every input except r, s and d is multiplied by 40. For example, width 240 gives spanX 9600,
     * and length 100 with s 3 gives spanY (100−6)·40 = 3760.
     */
    public PlotPath (double r, double s, double d, double x, double y, double width, double length) {
        radius = r;
        sideLength = s;
        depthFactor = d;
        offsetX = x * 40;
        offsetY = y * 40;
        spanX = width * 40;
        spanY = (length - s * 2.0) * 40;
    }

    /**
     * Each call recomputes everything from the fields, so repeated calls with unchanged fields
     * return the same string.
     */
    public String buildPath() {

        originY = originX = (float) (0 * 0.7);
        originX = -200;
        originY = -400;

        startAngle = 180;
        endAngle = 270;
        RectF rCircle = new RectF(left, top, left + 100, 100 + top);
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * radius);

        // Degrees become radians here. With 180°, theta = 6.28318·180/360 ≈ 3.14159.
        double theta = twoPi * startAngle / 360;
        // For a 90° arc, (270−180)/150 = 0.6° per step, which is about 0.010472 radians.
        // segmentCount is a double, so this division never truncates.
        double delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        double delta_int = Math.cos(delta_theta / 2);

//      Top Left
        Path myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, scale * radius, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, radius * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (int i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, scale * radius, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, scale * radius, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        ArrayList<String> cCommands = new ArrayList<String>();
        String tlX = "";
        String tlY = "";
        String brX = "";
        String brY = "";

        // total is the radius used by the command formulas, so each coordinate falls in the range
        // 0..80·total before any shift.
        double total = radius;
        String pointString;
        long roundX;
        long roundY;
        long index;
        // theta is not reset after the Path loop above. It enters here advanced by 151 steps past
        // startAngle, which is 90.6° with the defaults, and then moves on by delta_theta for each
        // of the 151 points.
        for (int i = 0; i < segmentCount + 1; i++) {
            // Worked example with radius 5: at θ = 270°, roundX = (5·0+5)·40 = 200 and roundY =
            // (5·(−1)+5)·40 = 0. At θ = 360°, roundX = 0 and roundY = 200.
            roundX = (long) ((total * (-Math.cos(theta)) + total) * 40);
            roundY = (long) ((total * Math.sin(theta) + total) * 40);
            // Only the first sampled angle sets the header and closing points. Those use +cos
            // where roundX uses −cos. tl sits 100 units left of that x; br sits 100 units right
            // and 40 units lower.
            if (i == 0) {
                tlX = String.valueOf((long) ((total * Math.cos(theta) + total) * 40) - 100);
                tlY = String.valueOf((long) ((total * Math.sin(theta) + total) * 40));
                brX = String.valueOf((long) ((total * Math.cos(theta) + total) * 40) + 100);
                brY = String.valueOf((long) ((total * Math.sin(theta) + total) * 40) - 40);
            }
            theta += delta_theta;
            // Inserting at index i equals appending here, because the list grows by exactly one
            // entry per pass.
            cCommands.add(i, StringUtils.join(roundX, ",", roundY));
        }
        // Commands
        String prCutting = "IN IN PU0,0; PU" + tlX + "," + tlY + "; PD" + tlX + "," + tlY + "; ";
        // Reverse array
        int i;
        // The last index is 150 with the default 151 points.
        index = cCommands.size() - 1;
        String cAppend = "";
        // Walks the list backwards, so the pen visits the points in the opposite order to how they
        // were sampled.
        for (i = (int) index; i >= 0; i--) {
            cAppend = StringUtils.builder(cAppend, "PD").append(cCommands.get(i)).append("; ").toString();
        }

//      Bottom Left
        rCircle = new RectF(left, originY - 100, left + 100, originY);
        // Same sampling as the first block, but on the 90°–180° arc. The y values are shifted down
        // to the far edge.
        startAngle = 90;
        endAngle = 180;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * radius);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, radius * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, radius * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, radius * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, radius * scale, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        total = radius;
        cCommands = new ArrayList<String>();
        for (i = 0; i < segmentCount + 1; i++) {
            roundX = (long) ((total * Math.cos(theta) + total) * 40);
            double yValue = (total * -Math.sin(theta) + total) * 40;
            // The y value is offset by offsetY − 2·radius·40. With offsetY 4000 and radius 5 the
            // shift is 3600, so roundY stays between 3600 and 4000.
            roundY = (long) (offsetY - radius * 2 * 40 + yValue);
            theta += delta_theta;
            pointString = StringUtils.join(roundX, ",", roundY);
            cCommands.add(i, pointString);
        }
        // Reverse array
        index = cCommands.size() - 1;
        String chrBottomLeft = "";
        for (i = (int) index; i >= 0; i--) {
            chrBottomLeft = StringUtils.builder(chrBottomLeft, "PD").append(cCommands.get(i)).append("; ").toString();
        }


//      Bottom Right
        rCircle = new RectF(originX - 100, originY - 100, originX, originY);
        // This arc covers 0°–90° and is moved in both axes, so it lands in the corner opposite the
        // header point.
        startAngle = 0;
        endAngle = 90;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * radius);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, radius * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, radius * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, radius * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, radius * scale, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        total = radius;
        cCommands = new ArrayList<String>();
        for (i = 0; i < segmentCount + 1; i++) {
            double xValue = (total * -Math.cos(theta) + total) * 40;
            double yValue = (total * Math.sin(theta) + total) * 40;
            roundY = (long) (offsetY - radius * 2 * 40 + yValue);
            theta += delta_theta;
            // The x value is shifted by offsetX − 400 for radius 5, in the same way the y value is
            // shifted by offsetY.
            roundX = (long) (offsetX - radius * 2 * 40 + xValue);
            pointString = StringUtils.join(roundX, ",", roundY);
            cCommands.add(i, pointString);
        }
        // Reverse array
        index = cCommands.size() - 1;
        String chrBottomRight = "";
        for (i = (int) index; i >= 0; i--) {
            chrBottomRight = StringUtils.builder(chrBottomRight, "PD").append(cCommands.get(i)).append("; ").toString();
        }


//      Top Right
        rCircle = new RectF(originX - 100, top, originX, 100 + top);
        // This arc covers 270°–360°. Only x is shifted (by offsetX − 2·radius·40); y keeps the
        // unshifted 0..400 range.
        startAngle = 270;
        endAngle = 360;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * radius);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, radius * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, radius * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, scale * radius, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, scale * radius, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        total = radius;
        cCommands = new ArrayList<String>();
        for (i = 0; i < segmentCount + 1; i++) {
            double xValue = (total * Math.cos(theta) + total) * 40;
            roundY = (long) ((total * -Math.sin(theta) + total) * 40);
            theta += delta_theta;
            roundX = (long) (offsetX - 2 * radius * 40 + xValue);
            pointString = StringUtils.join(roundX, ",", roundY);

            cCommands.add(i, pointString);
        }
        // Reverse array
        index = cCommands.size() - 1;
        String chrTopRight = "";
        for (i = (int) index; i >= 0; i--) {
            chrTopRight = StringUtils.builder(chrTopRight, "PD").append(cCommands.get(i)).append("; ").toString();
        }



//      Top Left
        rCircle = new RectF(left, top, left + 100, 100 + top);
        startAngle = 180;
        endAngle = 270;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * depthFactor);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, depthFactor * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, depthFactor * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, scale * depthFactor, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, scale * depthFactor, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        // From here on the arcs use depthFactor or sideLength as their radius instead of radius.
        total = depthFactor;
        cCommands = new ArrayList<String>();
        // Leading point on the x axis at the first angle
        double startX = (total * (-Math.cos(theta)) + total) * 40;
        // The x value is centred on (offsetX+spanX)/2. With offsetX 2000 and spanX 9600 that
        // centre is 5800. The y value is pinned to 0.
        cCommands.add(StringUtils.join((long) ((offsetX + spanX) / 2 + startX), ",", 0L));
        // These add calls append. With the leading point, the list holds 152 entries, so the
        // reverse walk below starts at index 151.
        for (i = 0; i < segmentCount + 1; i++) {
            double tX = (total * (-Math.cos(theta)) + total) * 40;
            roundX = (long) ((offsetX + spanX) / 2 + tX);
            roundY = (long) ((total * Math.sin(theta) + total) * 40);
            theta += delta_theta;
            pointString = StringUtils.join(roundX, ",", roundY);
            cCommands.add(pointString);
        }
        // Reverse array
        index = cCommands.size() - 1;
        String chrTopLeftDepth = "";
        for (i = (int) index; i >= 0; i--) {
            chrTopLeftDepth = StringUtils.builder(chrTopLeftDepth, "PD").append(cCommands.get(i)).append("; ").toString();
        }

//      Bottom Right
        rCircle = new RectF(originX - 100, originY - 100, originX, originY);
        startAngle = 0;
        endAngle = 90;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * sideLength);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, sideLength * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, sideLength * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, sideLength * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, sideLength * scale, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        // The side arc is sampled around the same x centre as the depth arc above. It is pushed
        // down by spanY.
        total = sideLength;
        cCommands = new ArrayList<String>();
        for (i = 0; i < segmentCount + 1; i++) {
            double tX = (total * (-Math.cos(theta)) + total) * 40;
            double xTarget = (offsetX + spanX) / 2 + tX;
            roundY = (long) ((total * Math.sin(theta) + total) * 40 + spanY);
            theta += delta_theta;
            // 80·sideLength is the full width of tX's range (240 for sideLength 3), so the arc
            // ends one arc-width to the left of xTarget.
            roundX = (long) (xTarget - 80 * sideLength);
            pointString = StringUtils.join(roundX, ",", roundY);
            cCommands.add(i, pointString);
        }
        // This reversal plus the backward walk below cancels out, so this chain keeps the sampling
        // order.
        Collections.reverse(cCommands);
        // Reverse array
        index = cCommands.size() - 1;
        String chrBottomRightSide = "";
        for (i = (int) index; i >= 0; i--) {
            chrBottomRightSide = StringUtils.builder(chrBottomRightSide, "PD").append(cCommands.get(i)).append("; ").toString();
        }

//      Bottom Left
        rCircle = new RectF(left, originY - 100, left + 100, originY);
        startAngle = 90;
        endAngle = 180;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * sideLength);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, sideLength * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, sideLength * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, sideLength * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, sideLength * scale, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        total = sideLength;
        cCommands = new ArrayList<String>();
        for (i = 0; i < segmentCount + 1; i++) {
            double tX = (total * Math.cos(theta) + total) * 40;
            // This x centre is (offsetX−spanX)/2. With offsetX 2000 and spanX 9600 it is −3800, so
            // coordinates can be negative.
            roundX = (long) ((offsetX - spanX) / 2 + tX);
            roundY = (long) ((total * -Math.sin(theta) + total) * 40 + spanY);
            theta += delta_theta;
            pointString = StringUtils.join(roundX, ",", roundY);
            cCommands.add(i, pointString);
        }
        // As in the previous block, the double reversal leaves the points in sampling order.
        Collections.reverse(cCommands);
        // Reverse array
        index = cCommands.size() - 1;
        String chrBottomLeftSide = "";
        for (i = (int) index; i >= 0; i--) {
            chrBottomLeftSide = StringUtils.builder(chrBottomLeftSide, "PD").append(cCommands.get(i)).append("; ").toString();
        }

//      Top Right
        rCircle = new RectF(originX - 100, top, originX, 100 + top);
        startAngle = 270;
        endAngle = 360;
        rectWidth = (int) Math.abs(rCircle.right - rCircle.left);
        rectHeight = (int) Math.abs(rCircle.bottom - rCircle.top);
        minSide = (rectWidth < rectHeight) ? rectWidth : rectHeight;
        scale = minSide / (2 * depthFactor);

        theta = twoPi * startAngle / 360;
        delta_theta = (endAngle - startAngle) / (segmentCount) * twoPi / 360;
        delta_int = Math.cos(delta_theta / 2);

        myPath = new Path();
        myPath.moveTo((float) StringUtils.polarX(theta, depthFactor * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, depthFactor * scale, (rCircle.bottom + rCircle.top) / 2));
        theta += delta_theta;
        for (i = 0; i < segmentCount; i++) {
            myPath.lineTo((float) StringUtils.polarX(theta, depthFactor * scale, (rCircle.right + rCircle.left) / 2), (float) StringUtils.polarY(theta, depthFactor * scale, (rCircle.bottom + rCircle.top) / 2));
            theta += delta_theta;
        }

        total = depthFactor;
        cCommands = new ArrayList<String>();
        for (i = 0; i < segmentCount + 1; i++) {
            double tX = (total * Math.cos(theta) + total) * 40;
            double xTarget = (offsetX - spanX) / 2 + tX;
            roundY = (long) ((total * -Math.sin(theta) + total) * 40);
            theta += delta_theta;
            // Shifted left by 2·depthFactor·40, the full width of this arc's x range.
            roundX = (long) (xTarget - depthFactor * 40 * 2);
            pointString = StringUtils.join(roundX, ",", roundY);
            cCommands.add(i, pointString);
        }
        // Reverse array
        index = cCommands.size() - 1;
        String chrTopRightDepth = "";
        for (i = (int) index; i >= 0; i--) {
            chrTopRightDepth = StringUtils.builder(chrTopRightDepth, "PD").append(cCommands.get(i)).append("; ").toString();
        }

        // The header comes first, then the eight chains in reverse of the order they were built:
        // the last depth arc first and the first corner arc (cAppend) last.
        prCutting = prCutting + chrTopRightDepth + chrBottomLeftSide + chrBottomRightSide + chrTopLeftDepth + chrTopRight + chrBottomRight + chrBottomLeft + cAppend;
        // The outline ends with one more pen-down to the br point taken from the first arc's first
        // angle, followed by the fixed trailing commands.
        prCutting = prCutting + "PD" + brX + "," + brY + "; U0,0; @;";
        pathData = prCutting;

        // Initial vars
        startAngle = 180;
        // Restores the first arc's angles, so the fields read after the call match the arc the
        // string opens with.
        endAngle = 270;

        // The same string is now held in pathData.
        return prCutting;

    }

}
