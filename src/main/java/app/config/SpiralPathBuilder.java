package app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an HPGL string that traces a circle of the given radius, centred at (radius, radius), in
 * units 40 times the input.
 */
public class SpiralPathBuilder {

    public double radius;
    public double startDeg;
    public double endDeg;
    public double twoPi;

    public SpiralPathBuilder(double dr) {

        super();
        startDeg = 0;
        endDeg = 360;
        twoPi = 6.28318;

        radius = dr;

        segments = 100;         //number of segments to draw the spiral
        // 360 / 100 gives 3.6 degrees per segment, so stepArc = 6.28318 * 3.6 / 360 ≈ 0.0628
        // radians.
        stepDeg  = (endDeg-startDeg)/segments;   //degree step for each segment
        startArc = (twoPi * startDeg)/360;               //arc measure at start
        stepArc  = (twoPi * stepDeg)/360;                //arc measure per step
        Math.cos(stepArc / 2);                           //result is not used
    }

    public double segments;
    public double stepDeg;
    public double startArc;
    public double stepArc;

    public String buildHpgl(){

        double delta_a = (endDeg - startDeg) / segments;   	            //change in degrees for each step
        System.out.println("delta_a" + delta_a);
        double delta_arc_a = (twoPi * delta_a) / 360;      	            //change in arc measure for each step
        System.out.println("delta_arc_a" + delta_arc_a);
        double cur_arc_a = startArc + delta_arc_a;         	            //arc at step A
        System.out.println("cur_arc_a" + cur_arc_a);
        Math.cos(delta_arc_a / 2);                                      //result is not used

        double c_px = radius;
        double c_py = radius;

            for (int i = 0;i < segments; i++) {
                cur_arc_a += delta_arc_a;                        		//next arc measure on spiral
                System.out.println("cur_arc_a:" + cur_arc_a);

            }

        List point = new ArrayList();
        double delta_a1 = (endDeg - startDeg) / segments;   	            //change in degrees for each step
        System.out.println("delta_a" + delta_a1);
        double delta_arc_a1 = (twoPi * delta_a1) / 360;      	            //change in arc measure for each step
        System.out.println("delta_arc_a" + delta_arc_a1);
        // The first point sits one step past startArc (0.0628 rad), not at angle 0.
        double cur_arc_a1 = startArc + delta_arc_a1;         	            //arc at step A
        System.out.println("cur_arc_a" + cur_arc_a1);

        int i = 0;                                          	            //index into the point list

        String h = "";

        String h1 = "";

        // segments + 1 gives 101 points. The last one, at about 6.346 rad, lands back on the first
        // point and closes the circle.
        double temp_num = segments+1;
        while (temp_num > 0) {

            // point on the circle, scaled by 40
            long h3 = ((long)((c_px + radius * Math.cos(cur_arc_a1)) * 40.0));
            long h4 = ((long)((c_py + radius * Math.sin(cur_arc_a1)) * 40.0));

            if (0 == i) {
                // start point, shifted down by half the radius
                long h5 = ((long)((c_px + radius * Math.cos(cur_arc_a1)) * 40.0));
                // The shift is applied before truncating: with radius 10, 425.1 - 200 becomes 225.
                long h6 = ((long)((c_py + radius * Math.sin(cur_arc_a1)) * 40.0 - radius / 2 * 40.0));

                h = String.valueOf(h5);
                h1 = String.valueOf(h6);
            }

            point.add(i, h3 + "," + h4);
            cur_arc_a1 += delta_arc_a1;                        		//next arc measure on spiral

            temp_num -= 1;
            i += 1;
        }

        String h2 = "";
        if(h2.equals("")){

            for (int temp = 0; temp < point.size(); temp++) {

                if(temp == 0){
                    // The pen is lifted to the start point, put down there, and then drawn through
                    // every circle point in order.
                    h2 = "PU" + h + "," + h1 + "; " + "PD" + h + "," + h1 + "; " +  "PD" +  point.get(temp).toString() + "; ";
                }else{
                     h2 = h2 + "PD" + point.get(temp).toString() + "; ";
                }
            }

        }
        // IN initialises the plotter, and PU0,0 lifts the pen at the origin before the path
        // begins.
        String h8 = "IN IN PU0,0; " + h2;
        return h8;
    }
}
