/*
 * Wraps a layer's image around a ring. Each pixel of the ring samples the cropped source at a
 * column chosen by its angle around the centre and a row chosen by how far it lies inward from the
 * outer radius toward the inner one. The ring is then centred on a transparent canvas the size of
 * the input. The radius setters keep outer no smaller than inner and broadcast each change.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ThreeDeeRing extends AbstractLayerEffect {

    /**
     * Defaults: outer is half the standard watch radius, and inner is 90% of outer, truncated, so
     * an outer of 100 gives an inner of 90.
     */
    private int outterRadius = WatchProperties.standard.getRadius() / 2;
    private int innerRadius = (int) (outterRadius - outterRadius * 0.1);
    private double effect = 1;

    public int getOutterRadius() {
        return outterRadius;
    }

    /**
     * If the new outer value is below the current inner radius, the two are swapped: with inner
     * 90, setting 50 leaves outer 90 and inner 50.
     */
    public void setOutterRadius(int outterRadius) {
        this.outterRadius = outterRadius;
        if (innerRadius > outterRadius) {
            this.outterRadius = innerRadius;
            this.innerRadius = outterRadius;
        }
        broadcastDataChanged();
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    /**
     * This mirrors setOutterRadius: a value above outer becomes the new outer, and the old outer
     * becomes inner.
     */
    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
        if (innerRadius > outterRadius) {
            this.innerRadius = outterRadius;
            this.outterRadius = innerRadius;
        }
        broadcastDataChanged();
    }

    public double getEffect() {
        return effect;
    }

    public void setEffect(double effect) {
        this.effect = effect;
        broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage img) {
        BufferedImage image = autoCropCentered(img);
        // The square canvas fits the outer circle plus a 2-pixel margin on each side.
        BufferedImage result = new BufferedImage(outterRadius * 2 + 4, outterRadius * 2 + 4, BufferedImage.TYPE_INT_ARGB);

        int sWidth = image.getWidth();
        int sHeight = image.getHeight();

        int dWidth = result.getWidth();
        int dHeight = result.getHeight();

        int[] inPixels = (int[]) image.getRaster().getDataElements(0, 0, sWidth, sHeight, null);
        int[] outPixels = (int[]) result.getRaster().getDataElements(0, 0, dWidth, dHeight, null);

        double cx = result.getWidth() / 2.0;
        double cy = result.getHeight() / 2.0;
        double dist;
        double sy;
        double sx;
        double maxy = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                dist = Point2D.distance(cx, cy, x, y);
                // Maps distance to a source row: dist == outer gives row 0 and dist == inner gives
                // row sHeight. Points outside the band fall on rows outside 0..sHeight-1, which
                // getColor returns as transparent.
                sy = (outterRadius - dist) / (outterRadius - innerRadius) * sHeight;
                // One full turn around the centre spans the whole source width.
                sx = AngleUtils.normalize(PointUtils.calculateAngle(cx, cy, x, y)) / 360 * sWidth;
                maxy = Math.max(sy, maxy);
                int color = getColor(sx, sy, inPixels, sWidth, sHeight);
                outPixels[y * dWidth + x] = color;
            }
        }

        result.getRaster().setDataElements(0, 0, dWidth, dHeight, outPixels);

        // If the ring is larger than the input, the negative offset crops its edges.
        BufferedImage res = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = res.createGraphics();
        g.drawImage(result, (img.getWidth() - dWidth) / 2, (img.getHeight() - dHeight) / 2, null);
        g.dispose();

        return res;
    }

    /**
     * Takes a bilinear sample with each ARGB channel weighted separately and truncated to int.
     * Columns wrap by modulo, so the angular seam blends the last and first columns. Out-of-range
     * rows add 0, which fades the ring's edges to transparent. Example: sx = 3.25 gives columns 3
     * and 4 with weights 0.75 and 0.25.
     */
    private int getColor(double sx, double sy, int[] inPixels, int sWidth, int sHeight) {
        int x1 = ((int) sx) % sWidth;
        int x2 = (x1 + 1) % sWidth;
        int y1 = (int) sy;
        int y2 = y1 + 1;

        double px1 = ((int) sx) + 1 - sx;
        double px2 = 1 - px1;
        double py1 = y2 - sy;
        double py2 = 1 - py1;

        int ax1y1 = y1 >= 0 && y1 < sHeight ? (inPixels[y1 * sWidth + x1] & 0xff000000) >>> 24 : 0;
        int ax2y1 = y1 >= 0 && y1 < sHeight ? (inPixels[y1 * sWidth + x2] & 0xff000000) >>> 24 : 0;
        int ax1y2 = y2 >= 0 && y2 < sHeight ? (inPixels[y2 * sWidth + x1] & 0xff000000) >>> 24 : 0;
        int ax2y2 = y2 >= 0 && y2 < sHeight ? (inPixels[y2 * sWidth + x2] & 0xff000000) >>> 24 : 0;

        int rx1y1 = y1 >= 0 && y1 < sHeight ? (inPixels[y1 * sWidth + x1] & 0x00ff0000) >>> 16 : 0;
        int rx2y1 = y1 >= 0 && y1 < sHeight ? (inPixels[y1 * sWidth + x2] & 0x00ff0000) >>> 16 : 0;
        int rx1y2 = y2 >= 0 && y2 < sHeight ? (inPixels[y2 * sWidth + x1] & 0x00ff0000) >>> 16 : 0;
        int rx2y2 = y2 >= 0 && y2 < sHeight ? (inPixels[y2 * sWidth + x2] & 0x00ff0000) >>> 16 : 0;

        int gx1y1 = y1 >= 0 && y1 < sHeight ? (inPixels[y1 * sWidth + x1] & 0x0000ff00) >>> 8 : 0;
        int gx2y1 = y1 >= 0 && y1 < sHeight ? (inPixels[y1 * sWidth + x2] & 0x0000ff00) >>> 8 : 0;
        int gx1y2 = y2 >= 0 && y2 < sHeight ? (inPixels[y2 * sWidth + x1] & 0x0000ff00) >>> 8 : 0;
        int gx2y2 = y2 >= 0 && y2 < sHeight ? (inPixels[y2 * sWidth + x2] & 0x0000ff00) >>> 8 : 0;

        int bx1y1 = y1 >= 0 && y1 < sHeight ? inPixels[y1 * sWidth + x1] & 0x000000ff : 0;
        int bx2y1 = y1 >= 0 && y1 < sHeight ? inPixels[y1 * sWidth + x2] & 0x000000ff : 0;
        int bx1y2 = y2 >= 0 && y2 < sHeight ? inPixels[y2 * sWidth + x1] & 0x000000ff : 0;
        int bx2y2 = y2 >= 0 && y2 < sHeight ? inPixels[y2 * sWidth + x2] & 0x000000ff : 0;

        int a = (int) (ax1y1 * px1 * py1 + ax2y1 * px2 * py1 + ax1y2 * px1 * py2 + ax2y2 * px2 * py2);
        int r = (int) (rx1y1 * px1 * py1 + rx2y1 * px2 * py1 + rx1y2 * px1 * py2 + rx2y2 * px2 * py2);
        int g = (int) (gx1y1 * px1 * py1 + gx2y1 * px2 * py1 + gx1y2 * px1 * py2 + gx2y2 * px2 * py2);
        int b = (int) (bx1y1 * px1 * py1 + bx2y1 * px2 * py1 + bx1y2 * px1 * py2 + bx2y2 * px2 * py2);

        return a << 24 | r << 16 | g << 8 | b;
    }

    @Override
    public ArrayList<Property> getProperties() {
        // Edits go through the setters, so the swap rule and the broadcast still apply.
        ArrayList<Property> props = super.getProperties();
        props.add(new IntRangeProperty("Outter Radius", 100, 1, 400, outterRadius, this::setOutterRadius));
        props.add(new IntRangeProperty("Inner Radius", 101, 1, 400, innerRadius, this::setInnerRadius));
        props.add(new DoubleRangeProperty("Effect", 102, 0.1, 2.0, effect, 2.0, this::setEffect));
        return props;
    }

}
