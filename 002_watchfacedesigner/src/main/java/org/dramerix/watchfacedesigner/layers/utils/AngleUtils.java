/*
 * Keeps angles in [0, 360) and converts between minutes on a dial and degrees, with minute 0 at
 * the top.
 */
package org.dramerix.watchfacedesigner.layers.utils;

public class AngleUtils {
    public static double normalize(double angle) {
        while(angle < 0.0) {
            angle += 360.0;
        }

        while(angle >= 360.0) {
            angle -= 360.0;
        }

        return angle;
    }

    public static float normalize(float angle) {
        while(angle < 0.0F) {
            angle += 360.0F;
        }

        while(angle >= 360.0F) {
            angle -= 360.0F;
        }

        return angle;
    }

    /**
     * 0 minutes gives 270, straight up in y-down space, and 15 minutes gives 0.
     */
    public static double fromMinutes(double minutes) {
        return normalize(minutes / 60.0 * 360.0 - 90.0);
    }

    public static double toMinutes(double angle) {
        return normalize(angle + 90.0)/360.0 * 60.0;
    }

    /**
     * Only angle is folded; desired is compared as given, within 0.01 degrees.
     */
    public static boolean isEqualTo(double angle, double desired) {
        while(angle >= 360.0) {
            angle -= 360.0;
        }
        while(angle < 0.0) {
            angle += 360.0;
        }
        return Math.abs(angle - desired) < 0.01;
    }
}
