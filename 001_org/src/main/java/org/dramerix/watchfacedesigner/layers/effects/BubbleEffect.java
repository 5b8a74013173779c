/*
 * Warps a layer image radially around its centre to bulge or pinch it. The strength value bends a
 * Bezier curve that maps each output radius to a source radius. The canvas is first grown so the
 * circle through the corners fits. Each output pixel inside that circle is sampled bilinearly from
 * the source along the same angle, and pixels outside it are copied unchanged. The result is then
 * auto-cropped. Strength is edited through the property list and stored as a "strength" XML
 * element.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.Bezier;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class BubbleEffect extends AbstractLayerEffect {
    
    double strength = 0.0;
    
    public BubbleEffect() {
    }
    
    public BubbleEffect(XMLReaderHelper reader) {
	  this();
	  readXMLProperties(reader);
    }

	public double getStrength() {
        return strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
        broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage img) {
        // Near-zero strength returns the input object itself, with no copy and no crop.
        if(Math.abs(strength) < 0.001)
            return img;
        
        BufferedImage image = img;
        int sw = image.getWidth();
        int sh = image.getHeight();
        int dw = sw;
        int dh = sh;
        double midX = sw / 2.0;
        double midY = sh / 2.0;
        
        // This is the radius of the circle through the image corners. For example, 300x200 gives
        // hypot(150, 100) = 180.28, rounded to 180, so the canvas grows by 60 and 160 to reach
        // 360x360.
        int maxRadius = (int) Math.round(Math.hypot(midX, midY));
        // Grow the canvas so the whole distortion circle fits inside it
        image = growCentered(image, Math.max(0, maxRadius*2 - sw), Math.max(0, maxRadius*2 - sh));
        sw = image.getWidth();
        sh = image.getHeight();
        dw = sw;
        dh = sh;
        midX = sw / 2.0;
        midY = sh / 2.0;
        BufferedImage result = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
		// The int[] casts require both rasters to hold one packed ARGB int per pixel. The result
		// raster is TYPE_INT_ARGB.
		int[] inPixels = (int[]) image.getRaster().getDataElements(0, 0, sw, sh, null);
		int[] outPixels = (int[]) result.getRaster().getDataElements(0, 0, dw, dh, null);

        double maxR = (double) maxRadius;
        
        double _x1 = 0.0;
        double _y1 = 0.0;
        double _x2 = 1.0;
        double _y2 = 1.0;
        
        // Positive strength lowers the second control point's y, e.g. 0.5 gives (1, 0.5). Negative
        // strength pulls its x in, e.g. -0.5 gives (0.5, 1). Zero would leave the curve as (1, 1).
        if(strength > 0.0)
            _y2 -= strength;
        else
            _x2 += strength;

        Bezier bez = new Bezier(_x1, _y1, _x2, _y2);
        
        for(int y = 0; y < dh; y++) {
            for(int x = 0; x < dw; x++) {
                // Distance is normalised by maxR, so the warp applies exactly where the normalised
                // value is at most 1.
                double radius = Math.hypot(x - midX, y - midY) / maxR;
                if(radius <= 1.0) {
                    // The curve's output is scaled back to pixels as the distance at which to
                    // sample, on the same ray from the centre.
                    radius = bez.solve(radius) * maxR;
                    double angle = Math.atan2(y - midY, x - midX);
                    double sx = radius * Math.cos(angle);
                    double sy = radius * Math.sin(angle);
                    outPixels[x+y*dw] = getColor(midX + sx, midY + sy, inPixels, sw, sh, 1.0);
                } else {
                    // Indexing inPixels with dw is valid only because the source and result have
                    // identical sizes here.
                    outPixels[x + y * dw] = inPixels[x + y * dw];
                }
            }
        }
        result.getRaster().setDataElements(0, 0, dw, dh, outPixels);
        // Removes the padding added by the grow step, keeping the result centred.
        return autoCropCentered(result);
	}
	
	/**
	 * Bilinear sample at a fractional point. darken scales only RGB, and this class always passes
	 * 1.0.
	 */
	private int getColor(double sx, double sy, int[] inPixels, int sWidth, int sHeight, double darken) {
		int x1 = (int) sx;
		int x2 = x1 + 1;
		int y1 = (int) sy;
		int y2 = y1 + 1;
		
		// Weights come from the distance to the far neighbour. For example, sx = 10.25 gives x1 =
		// 10 and x2 = 11, with a weight of 0.75 on x1 and 0.25 on x2.
		double px1 = x2 - sx;
		double px2 = 1 - px1;
		double py1 = y2 - sy;
		double py2 = 1 - py1;
		
		// Neighbours outside the source image count as fully transparent
	    int ax1y1 = (y1 >= 0 && y1 < sHeight && x1 >= 0 && x1 < sWidth) ? (inPixels[y1 * sWidth + x1] & 0xff000000) >>> 24 : 0;
        int ax2y1 = (y1 >= 0 && y1 < sHeight && x2 >= 0 && x2 < sWidth) ? (inPixels[y1 * sWidth + x2] & 0xff000000) >>> 24 : 0;
        int ax1y2 = (y2 >= 0 && y2 < sHeight && x1 >= 0 && x1 < sWidth) ? (inPixels[y2 * sWidth + x1] & 0xff000000) >>> 24 : 0;
        int ax2y2 = (y2 >= 0 && y2 < sHeight && x2 >= 0 && x2 < sWidth) ? (inPixels[y2 * sWidth + x2] & 0xff000000) >>> 24 : 0;

		
		// Colour lookups clamp to the edge while alpha was already zeroed outside, so border
		// samples fade out instead of smearing.
		y1 = Math.max(0, Math.min(sHeight - 1, y1));
		y2 = Math.max(0, Math.min(sHeight - 1, y2));
		x1 = Math.max(0, Math.min(sWidth - 1, x1));
		x2 = Math.max(0, Math.min(sWidth - 1, x2));
		
		int rx1y1 = ((inPixels[y1 * sWidth + x1] & 0xff0000) >>> 16);
		int rx2y1 = ((inPixels[y1 * sWidth + x2] & 0xff0000) >>> 16);
		int rx1y2 = ((inPixels[y2 * sWidth + x1] & 0xff0000) >>> 16);
		int rx2y2 = ((inPixels[y2 * sWidth + x2] & 0xff0000) >>> 16);
		int gx1y1 = ((inPixels[y1 * sWidth + x1] & 0xff00) >>> 8);
		int gx2y1 = ((inPixels[y1 * sWidth + x2] & 0xff00) >>> 8);
		int gx1y2 = ((inPixels[y2 * sWidth + x1] & 0xff00) >>> 8);
		int gx2y2 = ((inPixels[y2 * sWidth + x2] & 0xff00) >>> 8);
		int bx1y1 = ((inPixels[y1 * sWidth + x1] & 0xff));
		int bx2y1 = ((inPixels[y1 * sWidth + x2] & 0xff));
		int bx1y2 = ((inPixels[y2 * sWidth + x1] & 0xff));
		int bx2y2 = ((inPixels[y2 * sWidth + x2] & 0xff));
		
		int a = (int) ((ax1y1 * px1 * py1) +
	    		((ax2y1) * px2 * py1) +
                ((ax1y2) * px1 * py2) +
                ((ax2y2) * px2 * py2));
        int r = (int) (((rx1y1 * px1 * py1) +
	    		((rx2y1) * px2 * py1) +
                ((rx1y2) * px1 * py2) +
                ((rx2y2) * px2 * py2)) * darken);
        int g = (int) (((gx1y1 * px1 * py1) +
	    		((gx2y1) * px2 * py1) +
                ((gx1y2) * px1 * py2) +
                ((gx2y2) * px2 * py2)) * darken);
        int b = (int) (((bx1y1 * px1 * py1) +
	    		((bx2y1) * px2 * py1) +
                ((bx1y2) * px1 * py2) +
                ((bx2y2) * px2 * py2)) * darken);
		// The four weights sum to 1, so each channel stays within 0..255 when darken is 1.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
    
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("STRENGTH"), 10080, -1.0, 1.0, strength, 2, this::setStrength));
        return props;
    }

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		strength = helper.getElementAsDouble("strength", 0.0);
	}

	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("strength", strength);
	}
}
