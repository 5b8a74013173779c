/*
 * Fakes a 3D tilt of a layer image about its horizontal or vertical axis. Along the tilt the image
 * is squeezed by (90 - |angle|)/90, and across it each output row or column is narrowed toward the
 * far edge into a centered trapezoid, optionally darkened as it narrows. applyTo picks applyToX or
 * applyToY by axis; both crop and pad the input, fill a new ARGB image line by line in parallel
 * through the bilinear sampler getColor, then crop the result.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.stream.IntStream;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class SimplePerspectiveEffect extends AbstractLayerEffect {

    public enum AXIS {
        X_AXIS,
        Y_AXIS,
    }

    private double angle;
    private double effect;
    private boolean relight;
    private AXIS axis;

    public SimplePerspectiveEffect() {
        angle = 30;
        effect = 0.8d;
        relight = true;
        axis = AXIS.X_AXIS;
    }

    public SimplePerspectiveEffect(XMLReaderHelper reader) {
        this();

        this.readXMLProperties(reader);
    }

    public double getAngle() {
        return angle;
    }

    /**
     * Clamps to -80..80 to match the slider, so 95 becomes 80; readXMLProperties assigns angle
     * directly.
     */
    public void setAngle(double angle) {
        if (angle < -80) {
            angle = -80;
        }
        if (angle > 80) {
            angle = 80;
        }
        this.angle = angle;
        this.broadcastDataChanged();
    }

    public double getEffect() {
        return effect;
    }

    public void setEffect(double effect) {
        this.effect = effect;
        this.broadcastDataChanged();
    }

    public boolean isRelight() {
        return relight;
    }

    public void setRelight(boolean relight) {
        this.relight = relight;
        this.broadcastDataChanged();
    }

    public AXIS getAxis() {
        return axis;
    }

    public void setAxis(AXIS selectedItem) {
        this.axis = selectedItem;
        broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        if (axis == AXIS.X_AXIS) {
            return applyToX(image);
        }
        return applyToY(image);
    }

    /**
     * Squaring makes darkening outpace the narrowing: a row at 90% width gets 81% brightness.
     */
    private double reshape(double x) {
        return x * x;
    }

    private double cubicBezier(double t, double b0, double b1, double b2, double b3) {
        double x = (1d - t);
        double x2 = x * x;
        double x3 = x2 * x;
        double t2 = t * t;
        double t3 = t2 * t;

        return (x3 * b0) + (3 * x2 * t * b1) + (3 * x * t2 * b2) + (t3 * b3);
    }

    private double reshapey(double y) {
        return cubicBezier(y, 0, 0.1, 0.8, 1);
    }

    public BufferedImage applyToX(BufferedImage image) {
        // Crop then a 4-pixel border gives the trapezoid's transparent edges room; this mode keeps
        // the width, so sWidth equals dWidth.
        image = growCentered(autoCropCentered(image), 4);

        int width = image.getWidth();
        int height = image.getHeight();

        int toWidth = width;
        // Height 100 at angle 30 gives round(66.67) = 67 rows; the floor of 1 keeps BufferedImage
        // from a zero height.
        int toHeight = (int) Math.round(height * ((90 - Math.abs(angle)) / 90d));
        if (toHeight == 0) {
            toHeight = 1;
        }

        // fxAngle runs from 0 untilted to 1 at ±80, and fxPerc is the far edge's width ratio; for
        // angle 30 and effect 0.8, fxPerc = 1 - 0.2 × 0.375 = 0.925, so the narrowest row is 92.5%
        // wide, and at ±80 it equals effect.
        double fxAngle = Math.abs(angle) / 80f;
        double fxRange = (1 - effect);
        double fxPerc = 1 - (fxRange * fxAngle);

        double minWidth = (toWidth * fxPerc);

        BufferedImage result = new BufferedImage(toWidth, toHeight, BufferedImage.TYPE_INT_ARGB);
        int sWidth = image.getWidth();
        int sHeight = image.getHeight();

        int dWidth = result.getWidth();
        int dHeight = result.getHeight();

        // The cast assumes growCentered returns an image whose raster stores one packed int per
        // pixel.
        int[] inputPixels = (int[]) image.getRaster().getDataElements(0, 0, sWidth, sHeight, null);
        int[] outputPixels = (int[]) result.getRaster().getDataElements(0, 0, dWidth, dHeight, null);

        double maxy = 0;
        double middleX = sWidth / 2;

        // Each task reads the shared input and writes only its own output row, so the parallel
        // stream needs no locking.
        IntStream.range(0, dHeight)
                .parallel()
                .forEach((final int y) -> {
                    // For positive angles row 0 keeps full width and the bottom row is narrowest;
                    // negative angles flip this.
                    double perc = ((double) y / (double) dHeight);
                    // width of this output row, shrinking towards the far edge
                    double h = minWidth + (dWidth - minWidth) * (angle >= 0 ? (1 - perc) : perc);

                    double wm = (relight ? reshape((double) h / (double) dWidth) : 1d);

                    // max = dWidth / h magnifies source coordinates about the center: with dWidth
                    // 100 and h 80, max is 1.25 and x = 10, 50, 90 map to sx = 0, 50, 100, so the
                    // source fills columns 10 to 90 and the rest samples outside it and comes out
                    // transparent.
                    double max = ((double) dWidth / (double) h);
                    for (int x = 0; x < dWidth; x++) {
                        double sx = (double) x / h * dWidth;
                        // Sampling source rows in proportion performs the vertical squeeze.
                        double sy = perc * sHeight;

                        sx -= (max - 1d) / 2d * (double) dWidth;
                        int color = this.getColor(sx, sy, inputPixels, sWidth, sHeight, wm);

                        outputPixels[y * dWidth + x] = color;
                    }
                });

        result.getRaster().setDataElements(0, 0, dWidth, dHeight, outputPixels);

        return autoCropCentered(result);
    }

    /**
     * Same scheme turned sideways: the width is squeezed, the height kept, and each output column
     * narrowed about the middle.
     */
    public BufferedImage applyToY(BufferedImage image) {
        image = growCentered(autoCropCentered(image), 4);

        int width = image.getWidth();
        int height = image.getHeight();

        int toWidth = (int) Math.round(width * ((90 - Math.abs(angle)) / 90d));
        int toHeight = height;

        BufferedImage result = new BufferedImage(toWidth, toHeight, BufferedImage.TYPE_INT_ARGB);
        int sWidth = image.getWidth();
        int sHeight = image.getHeight();

        int dWidth = result.getWidth();
        int dHeight = result.getHeight();

        double fxAngle = Math.abs(angle) / 80f;
        double fxRange = (1 - effect);
        double fxPerc = 1 - (fxRange * fxAngle);

        double minHeight = (toHeight * fxPerc);

        int[] inputPixels = (int[]) image.getRaster().getDataElements(0, 0, sWidth, sHeight, null);
        int[] outputPixels = (int[]) result.getRaster().getDataElements(0, 0, dWidth, dHeight, null);

        double maxy = 0;
        double middleX = sWidth / 2;

        IntStream.range(0, dWidth)
                .parallel()
                .forEach((final int x) -> {
                    // perc is 1 at the left column and falls toward 0 on the right, so for
                    // positive angles the left edge keeps full height.
                    double perc = 1 - ((double) x / (double) dWidth);
                    // height of this output column, shrinking towards the far edge
                    double h = minHeight + (dHeight - minHeight) * (angle >= 0 ? (perc) : (1 - perc));

                    // Darkening here is the plain height ratio, not squared as in applyToX, so a
                    // column at 90% height keeps 90% brightness.
                    double hm = (relight ? (double) h / (double) dHeight : 1d);
                    double max = ((double) dHeight / (double) h);
                    for (int y = 0; y < dHeight; y++) {
                        double sy = (double) y / h * dHeight;
                        double sx = ((double) x / (double) dWidth) * sWidth;
                        // As in applyToX, sy = y × max - (max - 1) × dHeight / 2 keeps the middle
                        // row fixed.
                        sy -= (max - 1d) / 2d * (double) dHeight;
                        int color = this.getColor(sx, sy, inputPixels, sWidth, sHeight, hm);

                        outputPixels[y * dWidth + x] = color;
                    }
                });

        result.getRaster().setDataElements(0, 0, dWidth, dHeight, outputPixels);
        return autoCropCentered(result);
    }

    // Bilinear sample; alpha outside the source is transparent, RGB is clamped to the edge and scaled by mul.
    private int getColor(double sx, double sy, int[] inF, int sWidth, int sHeight, double mul) {

        // Truncation picks the upper-left neighbor; for sx = 2.25, x0 is 2, x1 is 3 and the
        // weights are 0.75 and 0.25.
        int x0 = (int) (sx);
        int x1 = x0 + 1;
        int y0 = (int) (sy);
        int y1 = y0 + 1;

        double x0w = (x1 - sx);
        double x1w = 1 - x0w;
        double y0w = (y1 - sy);
        double y1w = 1 - y0w;

        // Alpha is read before clamping so neighbors outside the source count as transparent and
        // the trapezoid's edges fade smoothly.
        int ax0y0 = y0 >= 0 && y0 < sHeight && x0 >= 0 && x0 < sWidth ? (inF[y0 * sWidth + x0] & 0xff000000) >>> 24 : 0;
        int ax1y0 = y0 >= 0 && y0 < sHeight && x1 >= 0 && x1 < sWidth ? (inF[y0 * sWidth + x1] & 0xff000000) >>> 24 : 0;

        int ax0y1 = y1 >= 0 && y1 < sHeight && x0 >= 0 && x0 < sWidth ? (inF[y1 * sWidth + x0] & 0xff000000) >>> 24 : 0;
        int ax1y1 = y1 >= 0 && y1 < sHeight && x1 >= 0 && x1 < sWidth ? (inF[y1 * sWidth + x1] & 0xff000000) >>> 24 : 0;

        // Clamping afterwards keeps every index in range for the color channels.
        y0 = Math.max(0, Math.min(sHeight - 1, y0));
        y1 = Math.max(0, Math.min(sHeight - 1, y1));
        x0 = Math.max(0, Math.min(sWidth - 1, x0));
        x1 = Math.max(0, Math.min(sWidth - 1, x1));

        int rx0y0 = (inF[y0 * sWidth + x0] & 0xff0000) >>> 16;
        int rx1y0 = (inF[y0 * sWidth + x1] & 0xff0000) >>> 16;

        int rx0y1 = (inF[y1 * sWidth + x0] & 0xff0000) >>> 16;
        int rx1y1 = (inF[y1 * sWidth + x1] & 0xff0000) >>> 16;

        int gx0y0 = (inF[y0 * sWidth + x0] & 0x00ff00) >>> 8;
        int gx1y0 = (inF[y0 * sWidth + x1] & 0x00ff00) >>> 8;

        int gx0y1 = (inF[y1 * sWidth + x0] & 0x00ff00) >>> 8;
        int gx1y1 = (inF[y1 * sWidth + x1] & 0x00ff00) >>> 8;

        int bx0y0 = (inF[y0 * sWidth + x0] & 0x0000ff);
        int bx1y0 = (inF[y0 * sWidth + x1] & 0x0000ff);

        int bx0y1 = (inF[y1 * sWidth + x0] & 0x0000ff);
        int bx1y1 = (inF[y1 * sWidth + x1] & 0x0000ff);

        // The four weights sum to 1, so with mul at most 1 each channel stays in 0–255; only RGB
        // is scaled, so darkening never changes opacity.
        int a = (int) (ax0y0 * x0w * y0w + ax1y0 * x1w * y0w + ax0y1 * x0w * y1w + ax1y1 * x1w * y1w);
        int r = (int) ((rx0y0 * x0w * y0w + rx1y0 * x1w * y0w + rx0y1 * x0w * y1w + rx1y1 * x1w * y1w) * mul);
        int g = (int) ((gx0y0 * x0w * y0w + gx1y0 * x1w * y0w + gx0y1 * x0w * y1w + gx1y1 * x1w * y1w) * mul);
        int b = (int) ((bx0y0 * x0w * y0w + bx1y0 * x1w * y0w + bx0y1 * x0w * y1w + bx1y1 * x1w * y1w) * mul);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();

        // The angle range matches the setAngle clamp, and effect between 0.1 and 1 keeps every
        // line no wider than the full image.
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("PERSPECTIVE_ANGLE"), 0x02756, -80, 80, angle, 2, this::setAngle));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("DEPTH_EFFECT"), 0x02757, 0.1d, 1d, effect, 2, this::setEffect));
        props.add(new BooleanProperty(ApplicationInfo._translate("DARKEN_WITH_DEPTH"), 0x02758, relight, this::setRelight));
        props.add(new SelectionProperty(ApplicationInfo._translate("AXIS_OF_ROTATION"), 0x02759, AXIS.values(), axis, this::setAxis));

        return props;
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);

        // Missing elements fall back to the constructor defaults; relight is stored under the key
        // "darken".
        angle = helper.getElementAsDouble("angle", 30d);
        effect = helper.getElementAsDouble("effect", 0.8d);
        relight = helper.getElementAsBoolean("darken", true);
        axis = helper.getElementAsEnum("axis", AXIS.class, AXIS.X_AXIS);
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.write("angle", angle);
        helper.write("effect", effect);
        helper.write("darken", relight);
        helper.write("axis", axis);
    }
}
