/*
 * Renders a ring-shaped layer pixel by pixel from a subclass colour function and caches the
 * result. renderImage generates the image on first use from the rendering_ snapshot of radii and
 * coarsiveness, then draws it stretched into the outer-radius square around the layer's middle.
 * Coarsiveness sets the sampling density, so values below 1 compute fewer pixels that are then
 * scaled. Invalidation, freeing resources and reading XML clear the cache so the next render
 * regenerates; subclasses supply getColorFor and initializeImage.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Dimension;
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

	protected double coarsiveness;
	protected double rendering_coarsiveness;
	/**
	 * Cached result of generateImage; null means it is rebuilt on the next renderImage.
	 */
	private transient BufferedImage generatedImage;
	
	public AbstractPixelBasedLayer(String name, Point2D center, int outterRadius, int innerRadius, double coarsiveness) {
		super(name, center, outterRadius, innerRadius);
		this.coarsiveness = coarsiveness;
	}

	@Override
	protected void copyDataForRendering() {
		super.copyDataForRendering();
		rendering_coarsiveness = coarsiveness;
	}

	
	public void setCoarsiveness(double coarsiveness) {
		this.coarsiveness = coarsiveness;
		invalidate();
	}
	
	@Override
	protected void invalidate() {
		super.invalidate();
		generatedImage = null;
	}

	@Override
	protected void invalidateAndBroadcast() {
		super.invalidateAndBroadcast();
		generatedImage = null;
	}

	
	protected abstract void initializeImage(BufferedImage image);
	protected void prepareForImageGeneration() { }
	
	@Override
	public Dimension getNeededImageSize() {
		return new Dimension(outterRadius * 2 + 2, outterRadius * 2 + 2);
	}
	
	private BufferedImage generateImage() {
		// Sample grid size: outer radius 50 at coarsiveness 0.5 gives 50 by 50, and the image
		// below gets one extra row and column, so 51 by 51.
		int width = (int)Math.round(rendering_outterRadius*2 *rendering_coarsiveness);
		int height = (int)Math.round(rendering_outterRadius*2 *rendering_coarsiveness);
		
		double halfWidth = rendering_outterRadius * rendering_coarsiveness;
		double halfHeight = rendering_outterRadius * rendering_coarsiveness;
		
		double radius    = rendering_outterRadius * rendering_coarsiveness;
		double inRadius  = rendering_innerRadius * rendering_coarsiveness;
		
		BufferedImage temporaryGeneratedImage = new BufferedImage(width+1, height+1, BufferedImage.TYPE_INT_ARGB);
		prepareForImageGeneration();
		Point2D center = new Point2D.Double(halfWidth, halfHeight);
		
		WritableRaster srcRaster  = temporaryGeneratedImage.getRaster();
		int[] inPixels = new int[width+1];
		for (int iy = 0 ; iy <= height ; iy++) {
			int y  = iy;
			srcRaster.getDataElements(0, y, width+1, 1, inPixels);
			for (int x = 0 ; x <= width ; x++) {
				double distance = Point2D.distance(x+.5, y+.5, halfWidth+.5, halfHeight+.5);
				// Pixels within the outer radius take the subclass colour; those at least the
				// inner radius from the centre keep it fully, those within one pixel inside the
				// inner radius fade, and pixels further in are left as created, which for a new
				// ARGB image is fully transparent.
				if (distance <= radius) {
					int color = getColorFor(x, y, center);
					if (distance >= inRadius) 
						inPixels[x] = color;
					else 
						if (distance > inRadius - 1) {
							// anti-aliased inner edge: fade alpha by how far inside the inner radius the pixel lies
							double alpha = (color >>> 24);
							// Example: with inRadius 20 and distance 19.75, alpha 255 becomes 255
							// times 0.75, about 191.
							alpha = Math.min(255, Math.max(0, alpha * (1 - ((inRadius - distance )))));
							color = (color & 0x00FFFFFF) | (int)((Math.min(255, Math.max(0, alpha))))<<24;
							inPixels[x] = color;
						}
				} else {
					// anti-aliased outer edge
					int color = getColorFor(x, y, new Point2D.Double(halfWidth+.5, halfHeight+.5));
					double alpha = (color >>> 24);
					// Alpha falls linearly over the pixel beyond the outer radius: 0.25 outside
					// keeps 75 percent, and 1 or more outside clamps to 0 on the next line.
					alpha = alpha * (1.0 - (distance - radius));
					color = (color & 0x00FFFFFF) | (int)((Math.min(255, Math.max(0, alpha))))<<24;
					inPixels[x] = color;
				}
			}
			srcRaster.setDataElements(0, y, width+1, 1, inPixels);
		}
		// Any coarsiveness not effectively 1 rescales by its inverse, so 0.5 passes factor 2 to
		// scaleImage.
		if (coarsiveness < 0.99999 || coarsiveness > 1.000001)
			return scaleImage((float) (1 / coarsiveness), temporaryGeneratedImage);
		return temporaryGeneratedImage;
	}

	@Override
	public void renderImage(Graphics2D g) {
		if (generatedImage == null)
			generatedImage = generateImage();
		g.drawImage(generatedImage, 
				(int)middle.getX() - outterRadius,
				(int)middle.getY() - outterRadius,
				outterRadius*2,
				outterRadius*2,
				null);
	}
	
	protected abstract int getColorFor(double x, double y, Point2D center);

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		props.add( new DoubleRangeProperty(ApplicationInfo._translate("COARSIVENESS"), 20, 0.01, 3, coarsiveness, 2, this::setCoarsiveness) );
		return props;
	}
	
	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("coarsiveness", coarsiveness);
		if (generatedImage != null) { }
	}
	
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);

		coarsiveness = helper.getElementAsDouble("coarsiveness");
		// A missing generatedImage tag leaves the cache empty so the image is regenerated on the
		// next render.
		if (helper.containsTag("generatedImage"))
			generatedImage = helper.getElementAsImage("generatedImage");
		else
			generatedImage = null;
		broadcastDataChanged();
	}
	
	@Override
	public void freeResources() {
		super.freeResources();
		generatedImage = null;
	}
	
}
