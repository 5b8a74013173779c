/*
 * Draws a coloured border around the visible pixels of a layer image. applyTo uses
 * standardApplyTo, which stamps a disc at every pixel whose alpha reaches the threshold.
 * borderDetectionApplyTo instead stamps discs only along the outlines of regions found by
 * ImageRegionalizer. For non-solid fill styles, both fill a separate image with the paint and use
 * the stamped result as a mask through AlphaOperationFilter, then draw the original image on top.
 * Radius, threshold and fill style are exposed as properties, scaled by rescale, copied by
 * duplicate and saved to and loaded from XML.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.PaintStyle;
import org.dramerix.watchfacedesigner.layers.utils.ImageRegionalizer;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Region;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class BorderEffect extends AbstractLayerEffect {

    private double radius = 5;
    /**
     * The fill style gets this effect's broadcast callbacks, so editing it notifies this effect's
     * listeners; duplicate rebinds them to the copy.
     */
    private PaintStyleHelper fillStyle = new PaintStyleHelper(Color.YELLOW, this::broadcastDataChanged,
            this::broadcastMetadataChanged);
    /**
     * Compared against alpha/255. At 0, every pixel passes in standardApplyTo, including fully
     * transparent ones.
     */
    private double transparencyThreshold = 0;

    public static enum BorderStyle {
        OUTSIDE,
        INSIDE
    }
    private BorderStyle style = BorderStyle.OUTSIDE;

    public BorderEffect() {
    }

    /**
     * Starts from the field defaults, then overwrites radius, threshold and fill style from the
     * XML.
     */
    public BorderEffect(XMLReaderHelper reader) {
        this();
        readXMLProperties(reader);
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        broadcastDataChanged();
    }

    public double getTransparencyThreshold() {
        return transparencyThreshold;
    }

    public void setTransparencyThreshold(double transparencyThreshold) {
        this.transparencyThreshold = transparencyThreshold;
        broadcastDataChanged();
    }

    @Override
    public void rescale(double rescaleFactor) {
        super.rescale(rescaleFactor);
        radius *= rescaleFactor;
        // The fill style is scaled by the same factor as radius, so both keep their proportions.
        fillStyle.rescale(rescaleFactor);
    }

    public PaintStyleHelper getFillStyle() {
        return fillStyle;
    }

    public void setFillStyle(PaintStyleHelper fillStyle) {
        this.fillStyle = fillStyle;
        broadcastDataChanged();
    }

    private BufferedImage applyOutside(BufferedImage image) {
        BufferedImage result = growCentered(image, (int) Math.ceil(radius));
        return result;
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        return standardApplyTo(image);
    }

    public BufferedImage standardApplyTo(BufferedImage image) {
        // With no fill, the input image is returned unchanged and is not enlarged.
        if (fillStyle.getPaintStyle() == PaintStyle.NONE) {
            return image;
        }

        // Passes ceil(radius) to growCentered, e.g. radius 2.3 gives 3; w, h and pixels below all
        // refer to the grown image.
        image = growCentered(image, (int) Math.ceil(radius));

        int w = image.getWidth();
        int h = image.getHeight();

        int r = 255;
        int g = 255;
        int b = 255;

        BufferedImage paint = null;
        Graphics2D g2d = null;
        // Non-solid styles need a full-size image painted with createPaint over the whole
        // rectangle. It becomes the colour source once the stamped discs serve as a mask.
        if (fillStyle.getPaintStyle() != PaintStyle.SOLID) {
            paint = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            g2d = paint.createGraphics();
            setRenderingHints(g2d);
            Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, w, h);
            g2d.setPaint(fillStyle.createPaint(rect));
            g2d.fill(rect);
            g2d.dispose();
        }

        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Pixels are read row-major, so pixel (x, y) is at index x + y * w.
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);

        // The extra -1 on y cancels the translate(0, 1) done before the first stamp in each
        // column. For pixel (x, y) the disc is centred at (x + 0.5, y + 0.5) with diameter 2 *
        // radius + 1.
        Ellipse2D shape = new Ellipse2D.Double(-radius, -radius - 1, radius * 2 + 1, radius * 2 + 1);

        g2d = result.createGraphics();
        Composite originalComposite = g2d.getComposite();
        setRenderingHints(g2d);
        g2d.setPaint(fillStyle.getColor());

        // One transform is moved step by step through the image instead of being rebuilt for each
        // pixel.
        AffineTransform trsf = AffineTransform.getTranslateInstance(0, 0);

        // With DST_OVER, a new disc only adds colour where the result is not yet opaque, so
        // overlapping discs do not stack beyond full coverage.
        AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.DST_OVER, 1f);
        int alpha;
        // Starts at 255 because alphaComp already has alpha 1f. The composite is rederived only
        // when a pixel's alpha differs from the last stamped one.
        int lastAlpha = 255;
        // Stamp the shape at every pixel whose alpha reaches the threshold, column by column
        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {

                alpha = (pixels[x + y * w] & 0xff000000) >>> 24;
                // The move happens before the threshold test so that the position still advances
                // past skipped pixels.
                trsf.translate(0, 1);
                if ((double)alpha / 255 >= transparencyThreshold) {
                    g2d.setTransform(trsf);
                    if (alpha != lastAlpha) {
                        g2d.setComposite(alphaComp.derive(alpha / 255f));
                        lastAlpha = alpha;
                    }
                    g2d.fill(shape);
                }

            }
            // After a column the translation sits at y = h; this moves one column right and back
            // to the top.
            trsf.translate(1, -h);
        }

        // The stamped result becomes the mask given to AlphaOperationFilter with ONLY_MASK,
        // applied to the paint image. A new Graphics is opened on that output and its composite is
        // re-read.
        if (fillStyle.getPaintStyle() != PaintStyle.SOLID) {
            g2d.dispose();
            AlphaOperationFilter filter = new AlphaOperationFilter(result, AlphaOperationFilter.ONLY_MASK);
            result = filter.filter(paint, null);
            g2d = result.createGraphics();
            originalComposite = g2d.getComposite();
        }
        // The transform still holds the last stamp offset, and the composite is restored so the
        // original image is drawn normally instead of with DST_OVER.
        g2d.setTransform(new AffineTransform());
        g2d.setComposite(originalComposite);
        // The grown image has the same size as result, so drawing it at 0, 0 lays it exactly over
        // its border.
        g2d.drawImage(image, 0, 0, null);

        g2d.dispose();
        return autoCropCentered(result);

    }

    /**
     * Draws the border using region outlines; applyTo never calls this method.
     */
    public BufferedImage borderDetectionApplyTo(BufferedImage image) {

        if (fillStyle.getPaintStyle() == PaintStyle.NONE) {
            return image;
        }

        image = growCentered(image, (int) Math.ceil(radius));

        int w = image.getWidth();
        int h = image.getHeight();

        int r = 255;
        int g = 255;
        int b = 255;

        BufferedImage paint = null;
        Graphics2D g2dAux = null;
        if (fillStyle.getPaintStyle() != PaintStyle.SOLID) {
            paint = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            g2dAux = paint.createGraphics();
            setRenderingHints(g2dAux);
            Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, w, h);
            g2dAux.setPaint(fillStyle.createPaint(rect));
            g2dAux.fill(rect);
            g2dAux.dispose();
        }

        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);

        // The threshold is turned into an alpha cutoff, e.g. 0.5 gives round(127.5) = 128. Pixels
        // with alpha at or below the cutoff count as empty for the regionalizer.
        int alphaToIgnore = (int) Math.round(transparencyThreshold * 255);
        ImageRegionalizer regionalizer = new ImageRegionalizer(pixels, w, h, t -> {
            int alpha = (t & 0xff000000) >>> 24;
            return alpha <= alphaToIgnore;
        });

        // The disc is centred on the origin with diameter 2 * radius. Each stamp is translated to
        // the pixel centre (x + 0.5, y + 0.5).
        Ellipse2D shape = new Ellipse2D.Double(-radius, -radius, radius * 2, radius * 2);

        Graphics2D g2d = result.createGraphics();
        Composite originalComposite = g2d.getComposite();
        setRenderingHints(g2d);
        g2d.setPaint(fillStyle.getColor());
        for (Region region : regionalizer.getRegions()) {
            // Only non-empty regions get a border, and their discs are drawn at full opacity with
            // no per-pixel alpha.
            if (!region.isEmptySpace()) {
                region.applyToOutline((x, y) -> {
                    AffineTransform trsf = AffineTransform.getTranslateInstance(x.intValue() + 0.5, y.intValue() + 0.5);
                    g2d.setTransform(trsf);
                    g2d.fill(shape);
                });
            }

        }
        // g2d is captured by the lambda, so it must be effectively final; the reassignment below
        // needs a separate variable.
        Graphics2D g2dFinal = g2d;

        if (fillStyle.getPaintStyle() != PaintStyle.SOLID) {
            g2dFinal.dispose();
            AlphaOperationFilter filter = new AlphaOperationFilter(result, AlphaOperationFilter.ONLY_MASK);
            result = filter.filter(paint, null);
            g2dFinal = result.createGraphics();
            originalComposite = g2dFinal.getComposite();
        }
        g2dFinal.setTransform(new AffineTransform());
        g2dFinal.setComposite(originalComposite);
        g2dFinal.drawImage(image, 0, 0, null);

        g2dFinal.dispose();
        return autoCropCentered(result);

    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> result = super.getProperties();
        // Property ids 10000 to 10002 are used for radius, threshold and fill. Radius ranges from
        // 0.1 to 200 and threshold from 0 to 1, and both setters broadcast a data change.
        result.add(new DoubleRangeProperty(ApplicationInfo._translate("RADIUS"), 10000, 0.1, 200, 
                radius, 2, this::setRadius));
        result.add(new DoubleRangeProperty(ApplicationInfo._translate("THRESHOLD"), 10001, 0, 1,
                transparencyThreshold, 2, this::setTransparencyThreshold));
        fillStyle.addProperties(result, ApplicationInfo._translate("FILL"), 10002);
        return result;
    }

    @Override
    public LayerEffect duplicate() {
        BorderEffect result = (BorderEffect) super.duplicate();
        // The copy gets its own fill style bound to the copy's callbacks, so edits to it notify
        // the copy's listeners rather than this effect's.
        result.fillStyle = fillStyle.duplicate(result::broadcastDataChanged, result::broadcastMetadataChanged);
        return result;
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("radius", radius);
        helper.write("transparencyThreshold", transparencyThreshold);
        // The fill style is nested in a "fillStyle" section, which readXMLProperties reads back
        // under the same name.
        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        // Fields are assigned directly while reading, so no data-change broadcast happens here.
        radius = helper.getElementAsDouble("radius");
        transparencyThreshold = helper.getElementAsDouble("transparencyThreshold");
        fillStyle.readFromXML(helper.getElementAsXML("fillStyle"));
    }

}
