/*
 * Turns the bottom length, top length and height of an isosceles trapezoid into a plotter command,
 * in the same form as app.config.OutlinePlotter: units of mm x 40, the shape 2 mm (A = 80) into Y,
 * a lead-in along the bottom edge, the closed outline, a lead-out to Y 0, then "U0,0; @;".
 */
package app.ui.config;

import java.util.ArrayList;

public class TrapezoidShape {

    public double bottom;
    public double top;
    public double height;
    public String command;

    public TrapezoidShape(double bottom, double top, double height) {
        this.bottom = bottom;
        this.top = top;
        this.height = height;
    }

    public String build() {
        ArrayList<String> list = new ArrayList<>();
        int A = (int) (100.0 * 0.8);  // 偏移量
        // Both edges are centred on the longer one, so the shape starts at X 0.
        double width = Math.max(bottom, top);
        long bottomLeft = (long) ((width - bottom) / 2.0 * 40.0);
        long bottomRight = (long) ((width + bottom) / 2.0 * 40.0);
        long topLeft = (long) ((width - top) / 2.0 * 40.0);
        long topRight = (long) ((width + top) / 2.0 * 40.0);
        long topY = (long) ((height + 2.0) * 40.0);
        list.add(bottomLeft + "," + A);
        list.add(topLeft + "," + topY);
        list.add(topRight + "," + topY);
        list.add(bottomRight + "," + A);
        list.add(bottomLeft - A + "," + A);
        String str = "";
        // Emitted last to first, as OutlinePlotter does: lead-in, bottom, right side, top, left side.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i == list.size() - 1) {
                str = "PU0,0; PU" + list.get(i) + "; PD" + list.get(i) + "; ";
            } else {
                str = str + "PD" + list.get(i) + "; ";
                if (i == 0) {
                    str = str + "PD" + bottomLeft + ",0; ";
                }
            }
        }
        command = "IN IN " + str + "U0,0; @;";
        return command;
    }
}
