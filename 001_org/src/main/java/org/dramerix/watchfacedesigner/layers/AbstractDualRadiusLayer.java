/*
 * Adds an outer and an inner radius to a layer centred on a point. Setters store a radius,
 * broadcast the change and invalidate the layer; copyDataForRendering snapshots both radii into
 * the rendering_ fields. The radii are also exposed as editable properties, written to and read
 * back from XML under the same tag names, and scaled by rescale.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class AbstractDualRadiusLayer extends AbstractLayer {
	protected int outterRadius;
	protected int innerRadius;
	
	protected int rendering_outterRadius;
	protected int rendering_innerRadius;
	
	@Override
	public void rescale(double rescaleFactor) {
		// Casting truncates: a radius of 45 rescaled by 1.5 gives 67.5 and becomes 67.
		outterRadius = (int)(outterRadius * rescaleFactor);
		innerRadius = (int)(innerRadius * rescaleFactor);
		super.rescale(rescaleFactor);
	}
	
	public AbstractDualRadiusLayer(String name, Point2D center, int outterRadius, int innerRadius) {
		super(name, center);
		this.outterRadius = outterRadius;
		this.innerRadius = innerRadius;
	}

	@Override
	protected void copyDataForRendering() {
		super.copyDataForRendering();
		rendering_innerRadius = innerRadius;
		rendering_outterRadius = outterRadius;
	}

	public void setInnerRadius(int innerRadius) {
		this.innerRadius = innerRadius;
		broadcastDataChanged();
		invalidate();
	}
	
	public void setOutterRadius(int outterRadius) {
		this.outterRadius = outterRadius;
		broadcastDataChanged();
		invalidate();
	}
	
	public int getInnerRadius() {
		return innerRadius;
	}
	
	public int getOutterRadius() {
		return outterRadius;
	}
	
	
	@Override
	public Dimension getNeededImageSize() {
		// One extra pixel on each side of the diameter: an outer radius of 100 needs a 202 by 202
		// image.
		return new Dimension(outterRadius * 2 + 2, outterRadius * 2 + 2);
	}

	
	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		// The outer radius property accepts 1 or more, the inner one 0 or more; edits call the
		// matching setter.
		props.add( new IntRangeProperty(ApplicationInfo._translate("OUTTER RADIUS"), 10, 1, Integer.MAX_VALUE, outterRadius, this::setOutterRadius) );
		props.add( new IntRangeProperty(ApplicationInfo._translate("INNER RADIUS"), 11, 0, Integer.MAX_VALUE, innerRadius, this::setInnerRadius) );
		return props;
	}
	
	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("outterRadius", outterRadius);
		helper.write("innerRadius",  innerRadius);
	}
	
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		// Tag names must match those written by writeXMLProperties.
		outterRadius = helper.getElementAsInt("outterRadius");
		innerRadius  = helper.getElementAsInt("innerRadius");
		broadcastDataChanged();
	}
}
