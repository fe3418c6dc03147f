/*
 * The trapezoid watchers of the top and bottom lengths build the same outline as TrapezoidShape,
 * with the lengths in the other order.
 */
package app.ui.config;

public class TrapezoidCalculator {

    public double top;
    public double bottom;
    public double height;

    public TrapezoidCalculator(double top, double bottom, double height) {
        this.top = top;
        this.bottom = bottom;
        this.height = height;
    }

    public String calculate() {
        return new TrapezoidShape(bottom, top, height).build();
    }
}
