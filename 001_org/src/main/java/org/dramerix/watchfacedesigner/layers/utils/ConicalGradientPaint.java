/*
 * Colours each pixel by its angle around a centre point. createContext inverts the user-to-device
 * transform, and ConicalContext.getRaster maps device pixels back through that inverse, turns
 * their offset from the centre into a turn fraction and asks colorAt to interpolate the ARGB
 * stops. The fractions are expected ascending in 0..1, with one colour per fraction. The
 * constructor copies the centre and the fractions and turns the colours into ints, so later
 * changes to the caller's objects do not reach the paint.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Paint whose color depends on the angle around a center: fraction 0 is at 12 o'clock and the
 * fractions grow clockwise up to 1 (a full turn). Colors are linearly interpolated between stops.
 */
public class ConicalGradientPaint implements Paint {
    private final Point2D center;
    private final float[] fractions;
    private final int[] argb;

    public ConicalGradientPaint(Point2D center, float[] fractions, Color[] colors) {
        this.center = (Point2D) center.clone();
        this.fractions = fractions.clone();
        this.argb = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            argb[i] = colors[i].getRGB();
        }
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        AffineTransform inverse;
        try {
            inverse = xform.createInverse();
        } catch (NoninvertibleTransformException ex) {
            inverse = new AffineTransform();
        }
        return new ConicalContext(inverse);
    }

    @Override
    public int getTransparency() {
        // The paint reports OPAQUE only when every stop has alpha 0xff; a single translucent stop
        // makes the whole paint TRANSLUCENT.
        for (int c : argb) {
            if ((c >>> 24) != 0xff) {
                return Transparency.TRANSLUCENT;
            }
        }
        return Transparency.OPAQUE;
    }

    /** Color at position t in [0,1] of the gradient. */
    private int colorAt(double t) {
        // Positions before the first stop take the first colour, and positions past the last stop
        // take the last one further down.
        if (t <= fractions[0]) {
            return argb[0];
        }
        for (int i = 1; i < fractions.length; i++) {
            if (t <= fractions[i]) {
                float span = fractions[i] - fractions[i - 1];
                // Two stops at the same fraction have span 0, so p is set to 1 and the later
                // colour is used, which gives a hard edge.
                double p = span > 0 ? (t - fractions[i - 1]) / span : 1;
                int c1 = argb[i - 1], c2 = argb[i], result = 0;
                // Each 8-bit channel (blue, green, red, alpha at shifts 0, 8, 16, 24) is blended
                // on its own. Example: alpha 255 to 0 at p = 0.5 gives round(127.5) = 128.
                for (int shift = 0; shift < 32; shift += 8) {
                    int a = (c1 >>> shift) & 0xff, b = (c2 >>> shift) & 0xff;
                    result |= ((int) Math.round(a + (b - a) * p)) << shift;
                }
                return result;
            }
        }
        return argb[argb.length - 1];
    }

    private class ConicalContext implements PaintContext {
        private final AffineTransform inverse;

        ConicalContext(AffineTransform inverse) {
            this.inverse = inverse;
        }

        @Override
        public void dispose() {
        }

        @Override
        public ColorModel getColorModel() {
            return ColorModel.getRGBdefault();
        }

        @Override
        public Raster getRaster(int x, int y, int w, int h) {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            int[] data = new int[w * h];
            //device pixel centres mapped back to user space; the step along a row is constant
            double stepX = inverse.getScaleX(), stepY = inverse.getShearY();
            Point2D p = new Point2D.Double();
            for (int j = 0; j < h; j++) {
                // Each row transforms only its first pixel centre. For an affine map, every next
                // pixel differs by the inverse's x column (scaleX, shearY), which the inner loop
                // adds.
                inverse.transform(new Point2D.Double(x + 0.5, y + j + 0.5), p);
                double ux = p.getX() - center.getX(), uy = p.getY() - center.getY();
                for (int i = 0; i < w; i++, ux += stepX, uy += stepY) {
                    // atan2(ux, -uy) is 0 straight above the centre (y grows downward) and pi/2 to
                    // its right, so a quarter turn clockwise gives 0.25. The left half comes out
                    // negative and is shifted by 1, so 9 o'clock gives -0.25 + 1 = 0.75.
                    double t = Math.atan2(ux, -uy) / (2 * Math.PI);
                    data[j * w + i] = colorAt(t < 0 ? t + 1 : t);
                }
            }
            // The ints are packed ARGB, which matches the default RGB colour model returned by
            // getColorModel.
            raster.setDataElements(0, 0, w, h, data);
            return raster;
        }
    }
}
