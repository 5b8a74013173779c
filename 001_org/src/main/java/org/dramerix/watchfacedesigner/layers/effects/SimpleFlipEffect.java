/*
 * Tilts a layer image in perspective around one of its edges, as if the picture were leaned back
 * by an angle. applyTo picks the pivot edge. Bottom and top are handled directly by applyToBottom
 * and applyToTop. Left and right are turned a quarter clockwise, processed as top or bottom, and
 * turned back. Setters store a value and broadcast a data change. getProperties hands those
 * setters to the editor, and the XML methods persist the same fields with the same defaults as the
 * field initialisers.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.FlipFilter;
import com.jhlabs.image.PerspectiveFilter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class SimpleFlipEffect extends AbstractLayerEffect {
	public static enum Side {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM;
		
		@Override
		public String toString() {
			// Returns the translated constant name, so displayed choices are localised while
			// name() and valueOf stay unchanged.
			return ApplicationInfo._translate(super.toString());
		}
	};
	
	/**
	 * In degrees; setAngle clamps it to -90..90, although the editor offers only 0..90.
	 */
	private double angle = 30.0;
	private double effect = 0.8;
	private double bottomEffect = 0;
	private boolean relight = true;
	private Side side = Side.BOTTOM;
	
	public SimpleFlipEffect() {		
	}
	
	public SimpleFlipEffect(XMLReaderHelper reader) {
		this();
		readXMLProperties(reader);
	}
	
	public double getAngle() {
		return angle;
	}
	
	public void setAngle(double angle) {
		if(angle < -90.0) angle = -90.0;
		if(angle > +90.0) angle = +90.0;
		this.angle = angle;
		broadcastDataChanged();
	}
	
	public double getEffect() {
		return effect;
	}
	
	public void setEffect(double effect) {
		this.effect = effect;
		broadcastDataChanged();
	}	
	
	public double getBottomEffect() {
		return bottomEffect;
	}
	
	public void setBottomEffect(double bottomEffect) {
		this.bottomEffect = bottomEffect;
		broadcastDataChanged();
	}
	
	public boolean isRelight() {
		return relight;
	}
	
	public void setRelight(boolean relight) {
		this.relight = relight;
		broadcastDataChanged();
	}
	
	public Side getSide() {
		return side;
	}
	
	public void setSide(Side side) {
		this.side = side;
		broadcastDataChanged();
	}
	
	
	
	/**
	 * Applies the layer effect to the given {@link BufferedImage}
	 */
	@Override
	public BufferedImage applyTo(BufferedImage image) {
		// Angles within 0.01 degrees of zero return the input object itself, not a copy.
		if(Math.abs(angle) < 0.01) {
			return image;
		}
		
		if(side == Side.BOTTOM) {
			return applyToBottom(image);
		}
		else if(side == Side.LEFT) {
			// turned a quarter so that the left side is on top, and back
			return new FlipFilter(FlipFilter.FLIP_90CCW).filter(applyToTop(new FlipFilter(FlipFilter.FLIP_90CW).filter(image, null)), null);
		}
		else if(side == Side.RIGHT) {
			// A clockwise quarter turn moves the right edge to the bottom, so applyToBottom does
			// the tilt before turning back.
			return new FlipFilter(FlipFilter.FLIP_90CCW).filter(applyToBottom(new FlipFilter(FlipFilter.FLIP_90CW).filter(image, null)), null);
		}
		else {
			return applyToTop(image);
		}
	}
	
	public BufferedImage applyToBottom(BufferedImage image) {
		// Example: 30 degrees gives ammount 0.5, so the top edge drops to half the height, and
		// effect 0.8 gives growth 0.4, widening it by 0.4 of the width on each side.
		float ammount = (float)Math.sin(Math.toRadians(angle));
		float growth = (float)(effect * ammount);
		float shrink = (float)bottomEffect * ammount;
		// Cropping happens before measuring, so the corner offsets scale with the cropped size,
		// not the original canvas.
		image = GraphicsUtils.autoCrop(image);
		int width = image.getWidth();
		int height = image.getHeight();
		// At 90 degrees the top edge would land on the bottom edge and collapse the image, so an
		// empty image is returned instead; -90 is not caught here.
		if(ammount > 0.99999) {
			return ApplicationInfo.getEmptyImage();
		}
		
		PerspectiveFilter filter = new PerspectiveFilter();
		// Keeps corners pushed beyond the source width instead of cutting the output to the source
		// bounds.
		filter.setClip(false);
		
		// Corners run top-left, top-right, bottom-right, bottom-left; bottomEffect pulls the
		// bottom corners inward, and with 0 the bottom edge keeps its full width.
		filter.setCorners(-growth * width, ammount*height,
						  width + growth * width, ammount*height, 	
						  width - shrink * width, height,
						  shrink * width, height);
		
		BufferedImage res = filter.filter(image, null);
		res = GraphicsUtils.autoCrop(res);
		
		// Pads by the height lost in the transform and crop, so the result is as tall as the
		// cropped input.
		BufferedImage result = GraphicsUtils.grow(res, 0, 0, height - res.getHeight(), 0);
		return result;
	}
	
	public BufferedImage applyToTop(BufferedImage image) {
		float ammount = (float)Math.sin(Math.toRadians(angle));
		float growth = (float)(effect * ammount);
		float shrink = (float)bottomEffect * ammount;
		image = GraphicsUtils.autoCrop(image);
		int width = image.getWidth();
		int height = image.getHeight();
		if(ammount > 0.99999) {
			return ApplicationInfo.getEmptyImage();
		}
		
		PerspectiveFilter filter = new PerspectiveFilter();
		filter.setClip(false);
		
		// Mirror of applyToBottom: the top edge stays fixed, narrowed by shrink, while the bottom
		// edge rises by ammount times height and widens by growth.
		filter.setCorners(shrink * width, 0,
						  width - shrink * width, 0,
						  width + growth * width, height - ammount*height,
						  -growth * width, height - ammount*height);
		
		BufferedImage res = filter.filter(image, null);
		res = GraphicsUtils.autoCrop(res);
		
		BufferedImage result = GraphicsUtils.grow(res, 0, 0, 0, height - res.getHeight());
		return result;
	}
	
	/**
	 * Gets the list of properties (for editing) supported by this layer effect
	 */
	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("PERSPECTIVE_ANGLE"), 10700, 0.0, 90.0, angle, 2, this::setAngle));
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("DEPTH_EFFECT"), 10701, 0.0, 1.0, effect, 2, this::setEffect));
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("BOTTOM_DEPTH_EFFECT"), 10701, 0.0, 1.0, bottomEffect, 2, this::setBottomEffect));
		props.add(new BooleanProperty(ApplicationInfo._translate("DARKEN_WITH_DEPTH"), 10702, relight, this::setRelight));
		props.add(new SelectionProperty<>(ApplicationInfo._translate("AXIS_OF_ROTATION"), 10703, Side.values(), side, this::setSide));		
		return props;
	}
	
	/**
	 * Reads the layer effect properties from a XML structure
	 */
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		// Fields are assigned directly, so XML values skip setAngle's clamp and no change is
		// broadcast; missing elements fall back to the initial defaults.
		super.readXMLProperties(helper);
		angle = helper.getElementAsDouble("angle", 30.0);
		effect = helper.getElementAsDouble("effect", 0.8);
		relight = helper.getElementAsBoolean("darken", true);
		bottomEffect = helper.getElementAsDouble("bottomEffect", 0.0);
		side = helper.getElementAsEnum("side", Side.BOTTOM);
	}

	/**
	 * Writes the layer effect properties to a XML structure
	 */
	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		// Element names must match those read in readXMLProperties; relight is stored as "darken".
		helper.write("angle", angle);
		helper.write("effect", effect);
		helper.write("darken", relight);
		helper.write("bottomEffect", bottomEffect);
		helper.write("side", side);
	}	
}
