/*
 * Calls the path builders directly, with no screen or machine, and checks the HPGL they return.
 * The pen-down points are pulled out with a regular expression and compared with expected corners,
 * radii or extents. The last test checks that two parsers keep a final stroke that has no end
 * marker.
 */
package com.ixderex.phonecut_t;

import static com.ixderex.phonecut_t.ShapeTestSupport.extent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.CutSizeCalculator;
import app.config.OutlinePlotter;
import app.config.PlotPath;
import app.config.PltPathParser;
import app.config.PointDataProcessor;
import app.config.SpiralPathBuilder;
import app.ui.config.TrapezoidCalculator;
import app.ui.config.TrapezoidShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The path builders behind the shape screens: HPGL in 1/40 mm, a closed outline of the typed sizes. */
@RunWith(RobolectricTestRunner.class)
public class ShapeGeometryTest {

    /**
     * Collects each "PDx,y" pair in order as {x, y}. Negative values are kept, such as -80,80 in
     * the rectangle job.
     */
    static List<long[]> penDown(String hpgl) {
        Matcher m = Pattern.compile("PD(-?\\d+),(-?\\d+)").matcher(hpgl);
        List<long[]> points = new ArrayList<>();
        while (m.find()) {
            points.add(new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2))});
        }
        return points;
    }

    /**
     * The search is linear and compares exactly, with no tolerance.
     */
    static boolean has(List<long[]> points, long x, long y) {
        for (long[] p : points) {
            if (p[0] == x && p[1] == y) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rectangleIsWByHStartingTwoMillimetresIn() {
        String cmd = new OutlinePlotter(40, 60).buildCommand();
        assertTrue(cmd.startsWith("IN IN PU0,0; PU-80,80; PD-80,80; "));
        assertTrue(cmd.endsWith("PD0,0; U0,0; @;"));
        List<long[]> p = penDown(cmd);
        // 40 by 60 mm becomes 1600 by 2400 units, shifted up 80 units, so the corners sit at x 0
        // and 1600 and at y 80 and 2480.
        assertTrue(has(p, 1600, 80) && has(p, 1600, 2480) && has(p, 0, 2480) && has(p, 0, 80));
    }

    @Test
    public void circleHasDiameterTwiceTheRadius() {
        String cmd = new SpiralPathBuilder(15).buildHpgl();
        assertTrue(cmd.startsWith("IN IN PU0,0; "));
        List<long[]> p = penDown(cmd);
        // The first pen-down point is left out. Each later point must lie 600 units (15 mm) from
        // the centre 600,600, within 2 units.
        for (long[] point : p.subList(1, p.size())) {
            assertEquals(600.0, Math.hypot(point[0] - 600, point[1] - 600), 2.0);
        }
        double[] size = extent(cmd);
        assertEquals(30, size[0], 0.1);
        assertEquals(30, size[1], 0.1);
    }

    @Test
    public void roundedRectangleFillsWByH() {
        String cmd = new CutSizeCalculator(8 / 2.0, 30, 70, 150).buildPath();
        assertTrue(cmd.endsWith("U0,0; @;"));
        for (long[] point : penDown(cmd)) {
            // Points must stay within x 0..2900, which is 70 mm as 2800 units plus 100, and within
            // y -40..6000.
            assertTrue(point[0] >= 0 && point[0] <= 70 * 40 + 100);
            assertTrue(point[1] >= -40 && point[1] <= 150 * 40);
        }
        double[] size = extent(cmd);
        assertEquals(70, size[0], 2.5);
        assertEquals(150, size[1], 1.5);
    }

    @Test
    public void trapezoidCentresBothEdgesOnTheLongerOne() {
        String cmd = new TrapezoidShape(40, 20, 30).build();
        // TrapezoidCalculator, given the first two arguments swapped, must return the identical
        // string.
        assertEquals(cmd, new TrapezoidCalculator(20, 40, 30).calculate());
        List<long[]> p = penDown(cmd);
        // bottom 40 mm at Y 2 mm, top 20 mm centred at Y 32 mm
        assertTrue(has(p, 0, 80) && has(p, 1600, 80) && has(p, 400, 1280) && has(p, 1200, 1280));
        assertTrue(cmd.endsWith("U0,0; @;"));
        List<long[]> q = penDown(new TrapezoidShape(60, 90, 45).build());
        // Here the top edge is the longer one, 90 mm or 3600 units. So the 60 mm bottom is centred
        // at x 600..3000, and the top runs at y 80 + 1800 = 1880.
        assertTrue(has(q, 600, 80) && has(q, 3000, 80) && has(q, 0, 1880) && has(q, 3600, 1880));
    }

    @Test
    public void notchScreenIsWByHWithTheNotchOnTop() {
        String cmd = new PlotPath(8, 2, 1, 70, 150, 20, 5).buildPath();
        assertTrue(cmd.startsWith("IN IN PU0,0; ") && cmd.endsWith("U0,0; @;"));
        double[] size = extent(cmd);
        assertEquals(70, size[0], 0.5);
        assertEquals(150, size[1], 1.5);
        // the notch: 20 mm between its walls (x 25..45 mm), 5 mm deep, nothing else below Y 8 mm in that span
        long deepest = 0;
        for (long[] point : penDown(cmd)) {
            // Only points strictly between x 1000 and 1800 and below y 5600 count. The largest y
            // among them must be 200 units, which is 5 mm, within 2 units.
            if (point[0] > 25 * 40 && point[0] < 45 * 40 && point[1] < 140 * 40) {
                deepest = Math.max(deepest, point[1]);
            }
        }
        assertEquals(5 * 40, deepest, 2);
    }

    @Test
    public void theLastStrokeIsKeptWithoutAnEndMarker() {
        PltPathParser paths = new PltPathParser();
        // The string ends with neither ";" nor a PU, yet the last stroke must still be kept as one
        // path.
        paths.parse("IN;PU0,0;PD400,0;PD400,400;PD0,400");
        assertEquals(1, paths.paths.size());
        assertEquals(5, paths.paths.get(0).getPointList().size()); // U(0,0) D(0,0) D(400,0) D(400,400) D(0,400)

        PointDataProcessor pen = new PointDataProcessor();
        // The second parser gets the same stroke without the leading IN and must give the same
        // single path of five points.
        pen.readTmpPltData("PU0,0;PD400,0;PD400,400;PD0,400");
        assertEquals(1, pen.pointList.size());
        assertEquals(5, pen.pointList.get(0).getPointList().size());
    }
}
