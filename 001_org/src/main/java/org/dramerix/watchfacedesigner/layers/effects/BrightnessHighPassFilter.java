package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.PointFilter;

/**
 * Keeps the pixels whose brightness reaches the threshold and removes the darker ones;
 * pixels up to tolerance below the threshold fade out (their alpha goes down to 0).
 */
public class BrightnessHighPassFilter extends PointFilter {

    private float threshold;
    private float tolerance;

    public BrightnessHighPassFilter(float threshold, float tolerance) {
        this.threshold = threshold;
        this.tolerance = tolerance;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        float bright = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
        float keep;
        if (tolerance > 0) {
            keep = Math.max(0f, Math.min(1f, (bright - threshold + tolerance) / tolerance));
        } else {
            keep = bright >= threshold ? 1f : 0f;
        }
        int alpha = Math.round((rgb >>> 24) * keep);
        return (alpha << 24) | (rgb & 0xffffff);
    }
}
