/*
 * Converts between degrees and points in AWT space and keeps angles in range. Angles run from the
 * positive x axis, and since y grows downward, a growing angle turns clockwise on screen. The
 * polar overloads place a point at a distance and angle from a center, calculateAngle reverses
 * that through atan2, and the remaining methods shift or fold angles.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Point;
import java.awt.geom.Point2D;

public class PointUtils {
    public static Point2D polar(Point center, double distance, double angle) {
        angle = Math.toRadians(angle);
        double x = distance * Math.cos(angle);
        double y = distance * Math.sin(angle);

        return new Point2D.Double(center.x + x, center.y + y);
    }

    public static Point2D polar(Point2D center, double distance, double angle) {
        if(center == null) {
            center = WatchProperties.standard.middle();
        }

        angle = Math.toRadians(angle);

        final double x = distance * Math.cos(angle);
        final double y = distance * Math.sin(angle);

        return new Point2D.Double(center.getX() + x, center.getY() + y);
    }

    /**
     * Like {@link #polar(Point2D, double, double)}, but the distance is stretched toward a square's border by squarify (0 = circle, 1 = square)
     */
    public static Point2D polar(Point2D center, double distance, double angle, double squarify) {
        // square is the distance to a square's border relative to a circle's at this angle. At 45
        // degrees it is 1/0.7071 = 1.414, so squarify 1 reaches the corner and squarify 0.5 gives
        // 1.207 times the distance; at 0 or 90 degrees it is 1 and nothing changes.
        double radians = Math.toRadians(angle);
        double square = 1.0 / Math.max(Math.abs(Math.cos(radians)), Math.abs(Math.sin(radians)));
        return polar(center, distance * (1.0 + squarify * (square - 1.0)), angle);
    }

    public static Point2D vector(Point2D from, Point2D to) {
        return new Point2D.Double(to.getX() - from.getX(), to.getY() - from.getY());
    }

    /**
     * Shifts by a quarter turn, so watch angle 90 becomes 0 and 0 becomes 270, which points
     * straight up in y-down space.
     */
    public static double toWatchAngle(double angle) {
        return normalizeAngle(angle - 90.0);
    }

    /**
     * Makes the end lie after the start so that end minus start is the sweep: start 300 and end 30
     * give 390, a 90 degree sweep; equal angles give a full 360 turn.
     */
    public static double adjustedEndAngle(double startAngle, double endAngle) {
        if (endAngle <= startAngle) {
            return endAngle + 360.0;
        }
        return endAngle;
    }

    public static double calculateAngle(Point center, Point2D left) {
        return Math.toDegrees(Math.atan2((left.getY() - center.getY()), (left.getX() - center.getX())));
    }

    public static double calculateAngle(double cx, double cy, double x, double y) {
        return Math.toDegrees(Math.atan2((y - cy), (x - cx)));
    }

    public static double normalizeAngle(double d) {
        while(d < 0.0) {
            d += 360.0;
        }
        while(d >= 360.0) {
            d -= 360.0;
        }
        return d;
    }

    public static Point toPoint(Point2D p2d) {
        return new Point((int)Math.round(p2d.getX()), (int)Math.round(p2d.getY()));
    }
}
