package org.dramerix.watchfacedesigner.layers.utils;

public class AngleUtils {
    
    /**
     * Normalize angle in degrees, to be within range [0,360[
     * @param angle current angle in degrees, with any value
     * @return same angle in degrees, within range
     */
    public static double normalize(double angle) {
        // Fix angle to be in [0, 360[
        while (angle < 0)
            angle += 360;
        while (angle >= 360)
            angle -= 360;
        return angle;
    }
    
    /**
     * Normalize angle in degrees, to be within range [0,360[
     * @param angle current angle in degrees, with any value
     * @return same angle in degrees, within range
     */
    public static float normalize(float angle) {
        // Fix angle to be in [0, 360[
        while (angle < 0)
            angle += 360;
        while (angle >= 360)
            angle -= 360;
        return angle;
    }
    
    /** Convert minutes (0.0 to 60.0) to angle in degrees (0.0 to 360.0) */
    public static double fromMinutes(double minutes) {
        // Minute 0 maps to 270 degrees and minute 15 to 0 degrees, e.g. 30 minutes gives 180 - 90
        // = 90.
        return normalize((minutes / 60.0 * 360.0) - 90);
    }
    
    /** Convert angle in degrees (0.0 to 360.0) to minutes (0.0 to 60.0) */
    public static double toMinutes(double angle) {
        // Inverse of fromMinutes: 270 degrees gives 0 minutes and 0 degrees gives 90/360*60 = 15
        // minutes.
        return normalize(angle + 90)/360.0*60.0;
    }
    
    /**
     * Returns true if the given angleA is equivalent to angleB, with a tolerance of 0.01 degrees (to avoid rounding errors)
     * @param angleA angle A to be compared
     * @param angleB angle B to be compared
     * @return true if angleA is equivalent to angleB within 0.01 degrees error.
     */
    public static boolean isEqualTo(double angleA, double angleB) {
        while (angleA >= 360)
            angleA -= 360;
        while (angleA < 0)
            angleA += 360;
        // Only angleA is normalized, so angleB must already lie in [0, 360[ for a match.
        return Math.abs(angleA-angleB) < 0.01;
    }
    
    /**
     * Get the angular difference between two angles, accounting for reflex-case, so that the result is always < 360.
     * @param angleA angle A to be compared
     * @param angleB angle B to be compared
     * @return the distance between angle A and B, ranging [0..360[
     */
    public static double getSpan(double angleA, double angleB) {
        angleA = AngleUtils.normalize(angleA);
        angleB = AngleUtils.normalize(angleB);
        // Takes the shorter way round, so the result never exceeds 180, e.g. 350 and 10 give
        // min(340, 20) = 20.
        return Math.min(Math.abs(angleA - angleB), 360 - Math.abs(angleA - angleB));
    }
    
}
