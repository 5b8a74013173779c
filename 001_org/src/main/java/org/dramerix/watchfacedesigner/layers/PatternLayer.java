/*
 * Fills a width-by-height rectangle with a repeating stroked pattern picked from a set of pattern
 * definitions sorted by name. The layer keeps one instance of each pattern in allPatterns, and
 * switching between them keeps each instance's own settings. Setters store a value and then call
 * invalidateAndBroadcast so the image is redrawn. renderImage rotates about the rectangle's centre
 * and passes the stroke, the spacing and the paint to the selected pattern's draw. XML output
 * stores the pattern's class name, and reading matches it back against the set.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.patterns.CheckeredPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ConcentricRectanglesPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ConcentricRingsPattern;
import org.dramerix.watchfacedesigner.layers.patterns.FilledHexagonPattern;
import org.dramerix.watchfacedesigner.layers.patterns.HexagonPattern;
import org.dramerix.watchfacedesigner.layers.patterns.InterlacedPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ParallelLinesPattern;
import org.dramerix.watchfacedesigner.layers.patterns.PatternDefinition;
import org.dramerix.watchfacedesigner.layers.patterns.SLinePattern;
import org.dramerix.watchfacedesigner.layers.patterns.SinusoidalPattern;
import org.dramerix.watchfacedesigner.layers.patterns.SpiderWebPattern;
import org.dramerix.watchfacedesigner.layers.patterns.SpiralPattern;
import org.dramerix.watchfacedesigner.layers.patterns.SquaresPattern;
import org.dramerix.watchfacedesigner.layers.patterns.StaggeredCirclesPattern;
import org.dramerix.watchfacedesigner.layers.patterns.StaggeredCirclesPattern2;
import org.dramerix.watchfacedesigner.layers.patterns.TrianglesPattern;
import org.dramerix.watchfacedesigner.layers.patterns.UnalignedSquaresPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ZigZagPattern;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class PatternLayer extends AbstractLayer {
	/**
	 * Base spacing of the pattern, before the stroke width is added in renderImage.
	 */
	private double size;
	private double angle;
	private PaintStyleHelper strokeStyle;
	private float strokeWidth;
	double width;
	double height;
	/**
	 * Has an effect only while the selected pattern reports supportsPaintPerElement.
	 */
	private boolean paintPerElement = false;

	private PatternDefinition pattern;
	/**
	 * Sorted by display name in the constructor, so index 0, which is both the default and the
	 * lookup fallback, is the first name alphabetically and not necessarily the first entry listed
	 * here.
	 */
	private PatternDefinition[] allPatterns = new PatternDefinition[] {
		new CheckeredPattern(),
		new ConcentricRingsPattern(),
		new StaggeredCirclesPattern2(),
		new HexagonPattern(),
		new FilledHexagonPattern(),
		new ParallelLinesPattern(),
		new SquaresPattern(),
		new StaggeredCirclesPattern(),
		new UnalignedSquaresPattern(),
		new ZigZagPattern(),
		new SinusoidalPattern(),
		new InterlacedPattern(),
		new SpiderWebPattern(),
		new SpiralPattern(),
		new SLinePattern(),
		new TrianglesPattern(),
		new ConcentricRectanglesPattern()
	};

	public PatternLayer() {
		super(ApplicationInfo._translate("PATTERN"), WatchProperties.standard.middle());
		Arrays.sort(allPatterns, (first, second) -> first.getName().compareTo(second.getName()));
		// The callbacks bind the stroke paint to this layer, so editing its colour or paint
		// redraws the layer and announces a metadata change.
		this.strokeStyle = new PaintStyleHelper(Color.white, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		this.strokeWidth = 1;
		this.angle = 0;
		this.size = 20;
		// Runs after the sort, so the default pattern is the alphabetically first one.
		this.pattern = allPatterns[0];
		width = WatchProperties.standard.width;
		height = WatchProperties.standard.height;
	}

	public PatternLayer(XMLReaderHelper helper) {
		this();
		// Defaults are set first, so missing width or height elements in the XML keep the standard
		// watch size.
		readXMLProperties(helper);
	}

	@Override
	public void rescale(double rescaleFactor) {
		// Scales every length but not the angle; with a factor of 2, a size of 20 becomes 40 and a
		// stroke of 1 becomes 2.
		super.rescale(rescaleFactor);
		strokeWidth *= rescaleFactor;
		size *= rescaleFactor;
		pattern.rescale(rescaleFactor);
		strokeStyle.rescale(rescaleFactor);
		width *= rescaleFactor;
		height *= rescaleFactor;
		invalidateAndBroadcast();
	}

	@Override
	public Dimension getNeededImageSize() {
		// Rounds up and adds a two-pixel margin; a width of 100.3 gives an image 103 pixels wide.
		return new Dimension((int)Math.ceil(width) + 2, (int)Math.ceil(height) + 2);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
		invalidateAndBroadcast();
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
		invalidateAndBroadcast();
	}

	@Override
	public void renderImage(Graphics2D g) {
		// Works on a copy, so the rotation and hints do not leak to the caller; the copy is
		// disposed at the end.
		g = (Graphics2D)g.create();
		GraphicsUtils.setRenderingHints(g);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		Rectangle2D shape = new Rectangle2D.Double(0, 0, width, height);
		g.setPaint(strokeStyle.createPaint(shape));
		// Cap and join come from the pattern; 5 is the miter limit.
		g.setStroke(new BasicStroke(strokeWidth, pattern.strokeCap, pattern.strokeJoin, 5));
		g.rotate(Math.toRadians(angle), width / 2, height / 2);
		boolean perElement = paintPerElement && pattern.supportsPaintPerElement();
		// The spacing includes the line thickness (20 + 1 = 21 with the defaults), and half the
		// stroke width is passed as both offsets.
		pattern.draw(g, shape, size + strokeWidth, strokeWidth / 2, strokeWidth / 2, strokeWidth, strokeStyle, perElement);
		g.dispose();
	}

	@Override
	public Style getStyleCopy() {
		// No fill, and a stroke copy with null callbacks, so the returned style is not wired to
		// this layer.
		return new Style(null, strokeStyle.duplicate(null, null), strokeWidth);
	}

	@Override
	public void setStyle(Style style) {
		// Duplicating rebinds the copied paint to this layer's callbacks; a thickness below zero
		// means none was given.
		if (style.getStroke() != null) strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		if (style.getThickness() > -1) setStrokeWidth(style.getThickness());
		invalidateAndBroadcast();
		broadcastMetadataChanged();
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
		invalidateAndBroadcast();
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		invalidateAndBroadcast();
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidateAndBroadcast();
	}

	public PatternDefinition getPattern() {
		return pattern;
	}

	public void setPattern(PatternDefinition pattern) {
		this.pattern = pattern;
		invalidateAndBroadcast();
		// Metadata is broadcast because the property list depends on the pattern, through its own
		// properties and the paint-per-element switch.
		broadcastMetadataChanged();
	}

	public boolean isPaintPerElement() {
		return paintPerElement;
	}

	public void setPaintPerElement(boolean paintPerElement) {
		this.paintPerElement = paintPerElement;
		invalidateAndBroadcast();
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> result = super.getProperties();
		// Each property carries a fixed numeric id; the stroke style adds its properties from
		// 2115, and the pattern's own properties start at 2103.
		result.add(new DoubleRangeProperty(ApplicationInfo._translate("WIDTH"), 2100, 0, Double.MAX_VALUE, width, 1, this::setWidth));
		result.add(new DoubleRangeProperty(ApplicationInfo._translate("HEIGHT"), 2101, 0, Double.MAX_VALUE, height, 1, this::setHeight));
		result.add(new SelectionProperty<>(ApplicationInfo._translate("PATTERN"), 2102, allPatterns, pattern, this::setPattern));
		// Size is capped at the standard watch diameter.
		result.add(new DoubleRangeProperty(ApplicationInfo._translate("SIZE"), 2113, 0, WatchProperties.standard.getDiameter(), size, 2, this::setSize));
		result.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 2114, angle, this::setAngle));
		strokeStyle.addProperties(result, "STROKE", 2115);
		// The toggle is listed only for patterns that can paint per element.
		if (pattern.supportsPaintPerElement()) result.add(new BooleanProperty(ApplicationInfo._translate("PAINT_PER_ELEMENT"), 2125, paintPerElement, this::setPaintPerElement));
		result.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE WIDTH"), 2126, 0.2f, 50f, strokeWidth, 2, this::setStrokeWidth));
		pattern.addProperties(result, 2103, this::invalidateAndBroadcast);
		return result;
	}

	// Looks up the current pattern by identity first, then by class name
	private int getIndexOfPattern() {
		for (int i = 0; i < allPatterns.length; i++)
			if (pattern == allPatterns[i])
				return i;
		// The class-name pass finds a matching entry when pattern is an equal definition but not
		// one of the instances in this array; -1 is returned when neither pass matches.
		for (int i = 0; i < allPatterns.length; i++)
			if (pattern.getClassName().equals(allPatterns[i].getClassName()))
				return i;
		return -1;
	}

	@Override
	public Layer duplicate() {
		PatternLayer result = (PatternLayer)super.duplicate();
		// The copied stroke paint is bound to the new layer so that its edits redraw the copy, not
		// this layer.
		result.strokeStyle = strokeStyle.duplicate(result::invalidateAndBroadcast, result::broadcastMetadataChanged);
		int index = getIndexOfPattern();
		// Each pattern is duplicated, so pattern settings are not shared between the copies; the
		// selection is restored by index because both arrays hold the same order.
		for (int i = 0; i < allPatterns.length; i++)
			result.allPatterns[i] = allPatterns[i].duplicate();
		result.pattern = result.allPatterns[index];
		return result;
	}

	/**
	 * Matches by identity only and returns 0 when no entry matches.
	 */
	private int indexOfPattern(PatternDefinition def) {
		for (int i = 0; i < allPatterns.length; i++)
			if (allPatterns[i] == def)
				return i;
		return 0;
	}

	/**
	 * Tries display names first and then class names, ignoring case in both; an unknown or null
	 * name falls through to the alphabetically first pattern.
	 */
	private PatternDefinition findPatternByName(String name) {
		for (int i = 0; i < allPatterns.length; i++)
			if (allPatterns[i].getName().equalsIgnoreCase(name))
				return allPatterns[i];
		for (int i = 0; i < allPatterns.length; i++)
			if (allPatterns[i].getClassName().equalsIgnoreCase(name))
				return allPatterns[i];
		return allPatterns[0];
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("width", width);
		helper.write("height", height);
		helper.write("size", size);
		helper.write("angle", angle);
		helper.writeStartSection("strokeStyle");
		// The stroke paint is written inside its own section, while the pattern's settings below
		// are written flat after patternName.
		strokeStyle.writeToXML(helper);
		helper.writeEndSection("strokeStyle");
		helper.write("strokeWidth", strokeWidth);
		helper.write("paintIndividualElements", paintPerElement);
		// The class name is stored; findPatternByName accepts it as well as a display name.
		helper.write("patternName", pattern.getClassName());
		pattern.writeXMLProperties(helper);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		// Width and height fall back to their current values, but size, angle and stroke width are
		// read without defaults.
		width = helper.getElementAsDouble("width", width);
		height = helper.getElementAsDouble("height", height);
		size = helper.getElementAsDouble("size");
		angle = helper.getElementAsDouble("angle");
		XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
		strokeStyle.readFromXML(strokeHelper);
		strokeWidth = helper.getElementAsFloat("strokeWidth");
		paintPerElement = helper.getElementAsBoolean("paintIndividualElements", false);
		String patternName = helper.getElementAsString("patternName");
		// The pattern is chosen before its properties are read, so the settings go to the instance
		// that is now selected.
		pattern = findPatternByName(patternName);
		pattern.readXMLProperties(helper);
		broadcastDataChanged();
		broadcastMetadataChanged();
	}
}
