/*
 * Draws the comma-separated text elements of a TextLayer around an arc and gives each element a
 * perspective tilt. renderImage spreads the elements evenly across the inherited angle span. It
 * renders each one on its own offscreen image in the way chosen by rotationStyle, crops it, runs
 * it through SimplePerspectiveEffect and draws it centred on its point on the arc. The only added
 * state is perspectiveAngle, which is exposed as an editor property and saved to and restored from
 * XML alongside the inherited text settings.
 */
package org.dramerix.watchfacedesigner.layers;

import com.jhlabs.image.RotateFilter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.effects.SimplePerspectiveEffect;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class PerspectiveTextLayer extends TextLayer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tilt in degrees passed to the perspective effect; it is 0 for a new layer and when XML lacks
	 * the value.
	 */
	private double perspectiveAngle = 0;

	/**
	 * Creates an instance of a perspective text layer.
	 * @param startAngle angle of the first text element.
	 * @param endAngle angle of the last text element.
	 * @param radius distance of the text from the middle.
	 */
	public PerspectiveTextLayer(int startAngle, int endAngle, int radius)
	{
		super(startAngle, endAngle, radius);
	}
	
	public PerspectiveTextLayer(XMLReaderHelper reader)
	{
		// The arc passed here holds only until readXMLProperties reads the saved settings.
		this(0,360,180);
		readXMLProperties(reader);
	}

	public double getPerspectiveAngle()
	{
		return perspectiveAngle;
	}

	public void setPerspectiveAngle(double perspectiveAngle)
	{
		this.perspectiveAngle = perspectiveAngle;
		invalidateAndBroadcast();
	}

	/**
	 * Get the properties for this layer.
	 *
	 * @return the properties for this layer.
	 */
	public ArrayList<Property> getProperties()
	{
		ArrayList<Property> list = super.getProperties();
		// The editor limits the tilt to -80 through 80 degrees.
		DoubleRangeProperty angleProperty = new DoubleRangeProperty(ApplicationInfo._translate("PERSPECTIVE_ANGLE"), 2300,-80 ,80 , perspectiveAngle, 2, this::setPerspectiveAngle);
		list.add(angleProperty);
		return list;
	}	
	
	/**
	 * Draws each comma-separated element of the text on its own image, applies the
	 * perspective effect and places it around the arc.
	 * @param g the graphics to draw on.
	 */
	@SuppressWarnings("unused")
	public void renderImage(Graphics2D g)
	{
		String[] parts = numbers.split(",");
		// Elements are spaced by span divided by count, not count minus one: a span of 360 with 12
		// elements places them 30 degrees apart, and a single element sits at startAngle.
		double inc = (parts.length > 1 ? ((double) angleSpan) / parts.length : 0);
		SimplePerspectiveEffect effect = new SimplePerspectiveEffect();
		effect.setAngle(perspectiveAngle);
		// The effect strength is fixed at 0.5; only the angle is set by the user.
		effect.setEffect(0.5d);
		for (int i = 0; i < parts.length; i++)
		{
			double angle = PointUtils.toWatchAngle(startAngle + inc * i);
			Point2D pos = PointUtils.polar(middle, radius, angle);

			String str = parts[i].trim();
			// Each element gets a fresh canvas twice the standard watch size; the element is drawn
			// at middle and the canvas is then cropped to its content.
			BufferedImage large = new BufferedImage((int) (WatchProperties.standard.getWidth()*2), (int) (WatchProperties.standard.getHeight()*2), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = large.createGraphics();
			this.setRenderingHints(g2d);
			g2d.setFont(font);
			BufferedImage small;
			AffineTransform trsf;
			switch (rotationStyle)
			{
			case NONE:
				this.drawRegularString(g2d, 270d, str, middle);
				// The graphics is disposed before cropping in every branch, so all drawing has
				// finished before autoCrop reads the image.
				g2d.dispose();
				small = this.autoCrop(large);
				// In this style the text is drawn level, so the crop is turned by the element's
				// angle minus three quarter turns before the tilt is applied.
				RotateFilter rot = new RotateFilter((float)(Math.toRadians(angle)-3*Math.PI/2));
				// The filter runs only when the crop is larger than 1 by 1 pixel.
				if (small.getWidth() > 1 || small.getHeight()> 1) { small = rot.filter(small, null); }
				small = effect.applyTo(small);
				// The translation puts the image centre on pos, and the rotation below turns the
				// image about that centre.
				trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
				// Adding π/2 differs from subtracting 3π/2, as the other branches do, by a full
				// turn, so every branch uses the same placement rotation.
				trsf.rotate(Math.toRadians(angle)+Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
				g.drawImage(small,trsf,null);
				break;

			case INVERT_BOTTOM_ALL:
				// Angles above 179.9 or below 0.1 are drawn at 270; angles strictly between them
				// take the else branch and are drawn at 90.
				if (angle > 179.9 || angle < 0.1)
				{
					this.drawRoundWholeString(g2d, 270d, str, middle);
					g2d.dispose();
					small = this.autoCrop(large);
					small = effect.applyTo(small);
					trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
					// For an element at 90 degrees this rotates by π/2 - 3π/2 = -π, a half turn
					// about the image centre.
					trsf.rotate(Math.toRadians(angle)-3*Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
					g.drawImage(small,trsf,null);
				}
				else
				{
					this.drawRoundWholeString(g2d, 90d, str, middle);
					g2d.dispose();
					small = this.autoCrop(large);
					small = effect.applyTo(small);
					trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
					trsf.rotate(Math.toRadians(angle)-3*Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
					g.drawImage(small,trsf,null);
				}
				break;				
			case ALWAYS_ALL:
				this.drawRoundWholeString(g2d, 270d, str, middle);
				g2d.dispose();
				small = this.autoCrop(large);
				small = effect.applyTo(small);
				trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
				trsf.rotate(Math.toRadians(angle)-3*Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
				g.drawImage(small,trsf,null);				
				break;
			case ALWAYS:
				// Uses drawRoundString instead of the whole-string variant, with no branch on the
				// angle.
				this.drawRoundString(g2d, 270d, str, middle);
				g2d.dispose();
				small = this.autoCrop(large);
				small = effect.applyTo(small);
				trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
				trsf.rotate(Math.toRadians(angle)-3*Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
				g.drawImage(small,trsf,null);
				break;
			default:
				// Splits on the same thresholds as INVERT_BOTTOM_ALL but uses drawRoundString, and
				// in the middle range it uses the always-up variant.
				if (angle > 179.9 || angle < 0.1)
				{
					this.drawRoundString(g2d, 270d, str, middle);
					g2d.dispose();
					small = this.autoCrop(large);
					small = effect.applyTo(small);
					trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
					trsf.rotate(Math.toRadians(angle)-3*Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
					g.drawImage(small,trsf,null);
				}
				else
				{
					this.drawRoundStringAlwaysUp(g2d, 90d, str, middle);
					g2d.dispose();
					small = this.autoCrop(large);
					// The always-up drawing is turned by π, a half turn, before the perspective
					// effect is applied.
					rot = new RotateFilter((float)Math.PI);
					if (small.getWidth() > 1 || small.getHeight()> 1) { small = rot.filter(small, null); }
					small = effect.applyTo(small);
					trsf = AffineTransform.getTranslateInstance(pos.getX()-small.getWidth()/2d,pos.getY()-small.getHeight()/2);
					trsf.rotate(Math.toRadians(angle)-3*Math.PI/2,small.getWidth()/2d,small.getHeight()/2d);
					g.drawImage(small,trsf,null);
				}
				break;
			}
		}
	}
	
	public String toString()
	{
		return ApplicationInfo._translate("TEXT");
	}	
	
	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) 
	{
		super.writeXMLProperties(helper);		
		helper.write("perspectiveAngle", perspectiveAngle);
	}

	@Override	
	public void readXMLProperties(XMLReaderHelper helper) 
	{
		super.readXMLProperties(helper);
		// The value defaults to 0 when perspectiveAngle is absent, so files without it load with
		// no tilt.
		this.perspectiveAngle = helper.getElementAsDouble("perspectiveAngle", 0);
		broadcastDataChanged();
	}
}
