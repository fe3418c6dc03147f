/*
 * Turns a width and height into a plotter command that outlines a rectangle in units scaled by 40;
 * buildCommand both stores the string in command and returns it.
 */
package app.config;

import java.util.ArrayList;

public class OutlinePlotter {

    public double sizeX;
    public double sizeY;
    public String command;

    public OutlinePlotter(double sX, double sY) {
        sizeX = sX;
        sizeY = sY;
    }

    public String buildCommand() {
        ArrayList<String> list = new ArrayList<>();
        int A = (int) (100.0 * 0.8);  // 偏移量
        list.add(0L + "," + A);
        list.add(0L + "," + (long) ((sizeY + 2.0) * 40.0));
        list.add((long) ((sizeX + 0.0) * 40.0) + "," + (long) ((sizeY + 2.0) * 40.0));
        list.add((long) ((sizeX + 0.0) * 40.0) + "," + A);
        list.add(0 - A + "," + A);
        String str = "";
        // 从最后一个点开始倒序生成指令
        for (int i = list.size() - 1; i >= 0; i--) {
            // Points go out last to first: the pen lifts from the origin to -80,80 and lowers
            // there, so sizeX=10, sizeY=5 then draws on to 400,80 and 400,280.
            if (i == list.size() - 1) {
                str = "PU0,0; PU" + list.get(i) + "; PD" + list.get(i) + "; ";
            } else {
                str = str + "PD" + list.get(i) + "; ";
                if (i == 0) {
                    str = str + "PD0,0; ";
                }
            }
        }
        command = "IN IN " + str + "U0,0; @;";
        return command;
    }
}
