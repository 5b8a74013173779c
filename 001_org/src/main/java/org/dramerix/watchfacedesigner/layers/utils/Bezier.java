package org.dramerix.watchfacedesigner.layers.utils;

/**
 * Cubic Bezier easing curve from (0,0) to (1,1) with the control points (x1,y1) and (x2,y2).
 */
public class Bezier {

    private final double x1, y1, x2, y2;

    public Bezier(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * @param x a value in 0..1
     * @return the y of the curve at that x
     */
    public double solve(double x) {
        if (x <= 0) {
            return 0;
        }
        if (x >= 1) {
            return 1;
        }
        // x(t) rises from 0 to 1 while the control x values are in 0..1: Newton steps, bisection when they leave the bracket
        double low = 0, high = 1, t = x;
        for (int i = 0; i < 50; i++) {
            double error = curve(t, x1, x2) - x;
            if (Math.abs(error) < 1e-9) {
                break;
            }
            if (error > 0) {
                high = t;
            } else {
                low = t;
            }
            double slope = slope(t, x1, x2);
            double next = slope != 0 ? t - error / slope : -1;
            t = next > low && next < high ? next : (low + high) / 2;
        }
        return curve(t, y1, y2);
    }

    private static double curve(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    private static double slope(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
    }
}
