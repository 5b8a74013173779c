/*
 * Applies a lightness change to a layer image through the JH Labs HSL filter, keeps the brightness
 * value in the shared property list so it can be edited, and reads and writes it as a "brightness"
 * XML element.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.HSLAdjustFilter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class BrightnessAdjustmentEffect extends AbstractLayerEffect {
	private float brightness;

	public BrightnessAdjustmentEffect(float brightness) {
		this.brightness = brightness;
	}

	/**
	 * Starts at zero, then lets readXMLProperties overwrite the value with the stored element.
	 */
	public BrightnessAdjustmentEffect(XMLReaderHelper helper) {
		this.brightness = 0;
		readXMLProperties(helper);
	}
	
	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		// Clamps into [-1, 1] before notifying listeners, e.g. 1.7 becomes 1 and -3 becomes -1.
		this.brightness = Math.min(1f, Math.max(-1f, brightness));
		broadcastDataChanged();
	}
	
	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> list = super.getProperties();
		list.add(new FloatRangeProperty("Brightness", 0, -1, 1, brightness, 2, this::setBrightness));
		return list;
	}
	
	@Override
	public BufferedImage applyTo(BufferedImage image) {
		HSLAdjustFilter filter = new HSLAdjustFilter();
		filter.setLFactor(brightness);
		// The input is also passed as the destination, so the adjusted pixels land in the caller's
		// image and that same object is returned.
		return filter.filter(image, image);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		brightness = helper.getElementAsFloat("brightness");
	}

	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("brightness", brightness);
	}
	
}
