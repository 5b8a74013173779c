/*
 * Computes eased values from elapsed time t over duration d, starting at b and moving by c. Both
 * elastic curves share calculatePAS for their oscillation settings.
 */
package org.dramerix.watchfacedesigner.layers.utils;

/**
 * Easing functions. The single-argument variants use the default parameters
 * begin = 0, change (the final value) = 1 and duration = 1.
 */
public class Tween {

    // Returns {period, amplitude, phase shift} for the elastic functions.
    private static double[] calculatePAS(double p, double a, double c, double d) {
        // Callers always pass a = 0, so any non-zero c takes this branch, giving amplitude c and
        // shift p/4.
        if (a < Math.abs(c)) {
            return new double[]{p, c, p / 4};
        } else {
            return new double[]{p, a, p / (2 * Math.PI) * Math.asin(c / a)};
        }
    }

    public static double inElastic(double t) {
        return inElastic(t, 0, 1, 1);
    }

    public static double inElastic(double t, double b, double c, double d) {
        double p = d * .3;
        double a = 0;

        if (t == 0) {
            return b;
        }
        // t becomes a fraction of the duration, and the exact end returns b + c.
        if ((t /= d) == 1) {
            return b + c;
        }
        double[] pas = calculatePAS(p, a, c, d);
        // Subtracting 1 makes the exponent climb from -10 to 0, so the swing grows toward the end.
        // With d = 1 the period is 0.3.
        return -(pas[1] * Math.pow(2, 10 * (t -= 1)) * Math.sin((t * d - pas[2]) * (2 * Math.PI) / pas[0])) + b;
    }

    public static double outElastic(double t) {
        return outElastic(t, 0, 1, 1);
    }

    public static double outElastic(double t, double b, double c, double d) {
        double p = d * .4;
        double a = 0;
        if (t == 0) {
            return b;
        }
        if ((t /= d) == 1) {
            return b + c;
        }
        double[] pas = calculatePAS(p, a, c, d);
        // The swing decays by 2^(-10t) around the final value b + c. With d = 1 the period is 0.4
        // and the shift is 0.1.
        return (pas[1] * Math.pow(2, -10 * t) * Math.sin((t * d - pas[2]) * (2 * Math.PI) / pas[0]) + c + b);
    }

    public static double linear(double t) {
        return linear(t, 0, 1, 1);
    }

    public static double linear(double t, double b, double c, double d) {
        // With t = 1, b = 10, c = 20 and d = 4, the result is 20·1/4 + 10 = 15.
        return c * t / d + b;
    }

}
