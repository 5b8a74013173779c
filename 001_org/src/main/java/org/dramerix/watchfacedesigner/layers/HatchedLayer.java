package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

/**
 * A layer of type HATCHED, which draws a series of
 * horizontal and vertical lines over the circle.
 * 
 */
public class HatchedLayer extends AbstractLayer {
	/**
	 * The stroke that is used to render the hatching.
	 */
	private Stroke stroke;
	/**
	 * The width of the strokes.
	 */
	private float strokeWidth;
	/**
	 * The gap to leave between one stroke and the next one.
	 */
	private float strokeSeparation;
	/**
	 * The angle (rotation) of the hatching.
	 */
	private double angle;
	/**
	 * The style used to paint the strokes.
	 */
	private PaintStyleHelper strokeStyle;


	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#rescale(double)
	*/
	@Override
	public void rescale(final double rescaleFactor) {
		strokeWidth *= rescaleFactor;
		strokeSeparation *= rescaleFactor;
		this.stroke = new BasicStroke(this.strokeWidth / 2);
		strokeStyle.rescale(rescaleFactor);

		super.rescale(rescaleFactor);
	}

	/**
	 * Creates a HATCHED layer, at the middle of the watch.
	 */
	public HatchedLayer() {
		this(WatchProperties.standard.middle());
	}
	/**
	 * Creates a HATCHED layer, at the specified center.
	 * @param center the center of the layer
	 */
	public HatchedLayer(final Point2D center) {
		super(ApplicationInfo._translate("HATCHED"), center);

		setStrokeWidth(4f);
		strokeSeparation = 20;
		angle = 0;
		strokeStyle = new PaintStyleHelper(Color.black, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
	}
	/**
	 * Creates a HATCHED layer from the XML data specified (e.g.
	 * extracted from a save file).
	 * @param reader the XML data containing the needed properties
	 */
	public HatchedLayer(final XMLReaderHelper reader) {
		this(WatchProperties.standard.middle());
		readXMLProperties(reader);
	}


	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#getStyleCopy()
	*/
	@Override
	public Style getStyleCopy() {
		return new Style(null, strokeStyle.duplicate(null, null), strokeWidth);
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#setStyle(org.dramerix.watchfacedesigner.layers.utils.Style)
	*/
	@Override
	public void setStyle(final Style style) {
		if (style.getStroke() != null) {
			strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		}
		if (style.getThickness() > -1) {
			setStrokeWidth(style.getThickness());
		}

		invalidateAndBroadcast();
		broadcastMetadataChanged();
	}


	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#renderImage(java.awt.Graphics2D)
	*/
	@Override
	public void renderImage(final Graphics2D g) {
		final Rectangle2D shape = new Rectangle2D.Double(0.0, 0.0, WatchProperties.standard.width * 2.0, WatchProperties.standard.width * 2.0);

		g.setPaint(strokeStyle.createPaint(shape));

		g.setStroke(stroke);

		g.rotate(Math.toRadians(angle), WatchProperties.standard.getDiameter(), WatchProperties.standard.getDiameter());

		double value = -0.5;
		while (value < WatchProperties.standard.getDiameter() * 2 + 0.5) {

			final Line2D hLine = new Line2D.Double(value, 0, value, WatchProperties.standard.width * 2);
			final Line2D vLine = new Line2D.Double(0, value, WatchProperties.standard.height * 2, value);
			g.draw(vLine);
			g.draw(hLine);
			value += strokeSeparation + strokeWidth / 2;
		}
	}


	/**
	 * Gets the width of the strokes for the hatching.
	 * @return the width of the strokes
	 */
	public float getStrokeWidth() {
		return strokeWidth;
	}
	/**
	 * Sets the width of the strokes for the hatching.
	 * Changing this property will mark the layer for
	 * re-drawing and issue notifications of the change (both
	 * for the data change and the image change).
	 * @param strokeWidth the new width of the strokes
	 */
	public void setStrokeWidth(final float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.stroke = new BasicStroke(this.strokeWidth / 2);
		invalidate();
		broadcastDataChanged();
	}
	/**
	 * Gets the separation (gap between one stroke and the
	 * next one) for the hatching.
	 * @return the separation of the strokes
	 */
	public float getStrokeSeparation() {
		return strokeSeparation;
	}
	/**
	 * Sets the separation for the hatching (gap between one
	 * stroke and the next one).
	 * Changing this property will mark the layer for
	 * re-drawing and issue notifications of the change (both
	 * for the data change and the image change).
	 * @param strokeSeparation the new separation of the strokes
	 */
	public void setStrokeSeparation(final float strokeSeparation) {
		this.strokeSeparation = strokeSeparation;
		invalidate();
		broadcastDataChanged();
	}
	/**
	 * Gets the angle (rotation) of the hatching.
	 * @return the rotation
	 */
	public double getAngle() {
		return angle;
	}
	/**
	 * Sets the angle (rotation) of the hatching.
	 * Changing this property will mark the layer for
	 * re-drawing and issue notifications of the change (both
	 * for the data change and the image change).
	 * @param angle the new rotation of the hatching
	 */
	public void setAngle(final double angle) {
		this.angle = angle;
		invalidate();
		broadcastDataChanged();
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#getProperties()
	*/
	@Override
	public ArrayList<Property> getProperties() {
		final ArrayList<Property> props = super.getProperties();

		props.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1010, 0, 400, strokeWidth, 2, this::setStrokeWidth));
		strokeStyle.addProperties(props, "STROKE", 1000);
		props.add(new FloatRangeProperty(ApplicationInfo._translate("HATCH SEPARATION"), 1011, 0.1f, 400, strokeSeparation, 1, this::setStrokeSeparation));
		props.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 1012, angle, this::setAngle));

		return props;
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#writeXMLProperties(org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper)
	*/
	@Override
	protected void writeXMLProperties(final XMLWriterHelper helper) {
		super.writeXMLProperties(helper);

		helper.writeStartSection("strokeStyle");
		strokeStyle.writeToXML(helper);
		helper.writeEndSection("strokeStyle");

		helper.write("strokeWidth", strokeWidth);
		helper.write("strokeSeparation", strokeSeparation);
		helper.write("angle", angle);
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#readXMLProperties(org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper)
	*/
	@Override
	public  void readXMLProperties(final XMLReaderHelper helper) {
		super.readXMLProperties(helper);

		if (helper.containsTag("strokeStyle")) {
			final XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
			strokeStyle.readFromXML(strokeHelper);
		} else {
			strokeStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.black), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		}

		strokeWidth = helper.getElementAsFloat("strokeWidth");
		strokeSeparation = helper.getElementAsFloat("strokeSeparation");
		angle = helper.getElementAsDouble("angle");
		this.stroke = new BasicStroke(this.strokeWidth / 2);

		broadcastDataChanged();
	}

	@Override
	public HatchedLayer duplicate() {
		final HatchedLayer copy = (HatchedLayer) super.duplicate();
		copy.strokeStyle = this.strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
		return copy;
	}
}
