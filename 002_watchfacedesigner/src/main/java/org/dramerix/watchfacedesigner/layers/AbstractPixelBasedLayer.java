/*
 * Draws a ring-shaped layer pixel by pixel. A subclass supplies getColorFor, and generateImage
 * walks a square raster: it keeps colors inside the outer radius, fades them across a one-pixel
 * band at each edge, and leaves the hole inside the inner radius transparent. Coarsiveness sets
 * the resolution, and the result is scaled back by its inverse. The image is cached in
 * generatedImage, built lazily by renderImage, dropped on invalidation, and possibly restored
 * directly by XML load.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class AbstractPixelBasedLayer extends AbstractDualRadiusLayer {

    /**
     * Sampling density of the generated image; values below 1 give a smaller, blockier image that
     * is then scaled up.
     */
    protected double coarsiveness;

    public AbstractPixelBasedLayer(String name, Point2D center, int outterRadius, int innerRadius, double coarsiveness) {
        super(name, center, outterRadius, innerRadius);
        this.coarsiveness = coarsiveness;
    }
    
    protected double rendering_coarsiveness;
    
    @Override
    protected void copyDataForRendering() {
        super.copyDataForRendering();
        this.rendering_coarsiveness = this.coarsiveness;
    }    
    
    public void setCoarsiveness(double coarsiveness) {
        this.coarsiveness = coarsiveness;        
        invalidate();
    }

    // Cache ---------------------------------------------------------------------------------------
    @Override
    protected void invalidate() {
        super.invalidate();
        this.generatedImage = null;
    }

    @Override
    protected void invalidateAndBroadcast() {
        super.invalidateAndBroadcast();
        this.generatedImage = null;
    }

    /**
     * transient keeps the cache out of Java serialization; null means the next renderImage must
     * regenerate it.
     */
    private transient BufferedImage generatedImage;

    /**
     * Hook run once per generation, after the buffer is allocated and before any getColorFor call;
     * empty by default.
     */
    protected void prepareForImageGeneration() {
    }

    protected abstract int getColorFor(double x, double y, Point2D center);

    private BufferedImage generateImage() {

        // Square side in generated pixels: with outer radius 100 and coarsiveness 0.5 this is 100,
        // and the buffer below is 101 wide because the loops include both ends.
        final int generatedImageX = (int) Math.round(rendering_outterRadius * 2 * rendering_coarsiveness);
        final int generatedImageY = (int) Math.round(rendering_outterRadius * 2 * rendering_coarsiveness);
        
        final double _middlex = rendering_outterRadius * rendering_coarsiveness;
        final double _middley = rendering_outterRadius * rendering_coarsiveness;
        final double _outterRadius = rendering_outterRadius * rendering_coarsiveness;
        final double _innerRadius = rendering_innerRadius * rendering_coarsiveness;
        
        BufferedImage temporaryGeneratedImage = new BufferedImage(generatedImageX + 1, generatedImageY + 1, BufferedImage.TYPE_INT_ARGB);

        prepareForImageGeneration();
        
        Point2D center = new Point2D.Double(_middlex, _middley);
        
        WritableRaster srcRaster = temporaryGeneratedImage.getRaster();
        int[] inPixels = new int[generatedImageX + 1];
        for (int iy = 0; iy <= generatedImageY; iy++) {
            int y = iy;
            srcRaster.getDataElements(0, y, generatedImageX + 1, 1, inPixels);
            for (int x = 0; x <= generatedImageX; x++) {
                // Both points carry the same +0.5 offset, so only the integer offsets from the
                // middle count.
                double distance = Point2D.distance(x + 0.5d, y + 0.5d, _middlex + 0.5d, _middley + 0.5d);
                if (distance <= _outterRadius) {
                    int color = getColorFor(x, y, center);
                    // Pixels closer than innerRadius - 1 match neither branch and keep the zero,
                    // fully transparent value of the fresh image.
                    if (distance >= _innerRadius) {
                        inPixels[x] = color;
                    } else if (distance > _innerRadius - 1) {
                        // fade the alpha across the inner edge
                        double alpha = color >>> 24;
                        // Alpha scales with how far the pixel lies past the inner edge: inner
                        // radius 20 and distance 19.75 keep 0.75 of the alpha.
                        alpha = Math.min(255d, Math.max(0d, alpha * (1d - (_innerRadius - distance))));
                        color = ((int) alpha << 24) | (color & 0x00FFFFFF);
                        inPixels[x] = color;
                    }
                } else {
                    // fade the alpha across the outer edge
                    int color = getColorFor(x, y, new Point2D.Double(_middlex + 0.5d, _middley + 0.5d));
                    double alpha = color >>> 24;
                    // The ramp works the same way outward: outer radius 100 and distance 100.25
                    // keep 0.75 of the alpha, and at distance 101 or more the clamp below yields
                    // 0.
                    alpha = alpha * (1d - (distance - _outterRadius));
                    color = ((int) Math.min(255d, Math.max(0d, alpha)) << 24) | (color & 0x00FFFFFF);
                    inPixels[x] = color;
                }
            }
            srcRaster.setDataElements(0, y, generatedImageX + 1, 1, inPixels);
        }
              
        // Values within a small tolerance of 1 skip scaling; otherwise the image is scaled by
        // 1/coarsiveness, so 0.5 doubles its size.
        if ((coarsiveness < 0.99999d) || (coarsiveness > 1.000001d)) {
            return scaleImage((float) (1d / coarsiveness), temporaryGeneratedImage);
        } else {
            return temporaryGeneratedImage;
        }

    }
    
    protected abstract void initializeImage(BufferedImage image);

    @Override
    public void renderImage(Graphics2D g) {
        // Only the first render after an invalidation pays for generation.
        if (generatedImage == null) {
            generatedImage = generateImage();
        }
        // The drawn size is forced to twice the live outer radius, so the generated or scaled
        // image is stretched to fit, centered on middle.
        g.drawImage(generatedImage, (int) middle.getX() - outterRadius, (int) middle.getY() - outterRadius, outterRadius * 2, outterRadius * 2, null);
    }

    // Property inspecor support =============================================
     @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("COARSIVENESS"), 20, 0.01d, 3d, coarsiveness, 2, this::setCoarsiveness));
        return props;
    } 

    // XML Save / Load ======================================================= 
    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.write("coarsiveness", this.coarsiveness);
        if (generatedImage != null) {
        }
    }
    
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);

        this.coarsiveness = helper.getElementAsDouble("coarsiveness");
        // A stored image becomes the cache as is; without one the cache is cleared so the next
        // render regenerates it.
        if (helper.containsTag("generatedImage")) {
            this.generatedImage = helper.getElementAsImage("generatedImage");
        } else {
            this.generatedImage = null;
        }
        broadcastDataChanged();
    }
}
