/*
 * Fills a watch-face layer with a repeating stroke pattern taken from a fixed set of pattern
 * definitions, drawn with a configurable paint, stroke width, cell size and rotation. The editors
 * built in getProperties call the setters, and each setter stores its value and calls
 * invalidateAndBroadcast so the layer is redrawn. renderImage then reads those fields and hands
 * the drawing to the selected PatternDefinition. Saving writes the layer fields, then the selected
 * pattern's class name, then that pattern's own settings. Loading picks the pattern by that name
 * before letting it read its settings from the same reader.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.patterns.CheckeredPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ConcentricRingsPattern;
import org.dramerix.watchfacedesigner.layers.patterns.FilledHexagonPattern;
import org.dramerix.watchfacedesigner.layers.patterns.HexagonPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ParallelLinesPattern;
import org.dramerix.watchfacedesigner.layers.patterns.PatternDefinition;
import org.dramerix.watchfacedesigner.layers.patterns.SquaresPattern;
import org.dramerix.watchfacedesigner.layers.patterns.StaggeredCirclesPattern;
import org.dramerix.watchfacedesigner.layers.patterns.StaggeredCirclesPattern2;
import org.dramerix.watchfacedesigner.layers.patterns.UnalignedSquaresPattern;
import org.dramerix.watchfacedesigner.layers.patterns.ZigZagPattern;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class PatternLayer extends AbstractLayer
{

    /**
     * Pattern cell size in drawing units; renderImage adds strokeWidth to it, and the size editor
     * limits it to 0 through the standard watch diameter.
     */
    private double size;
    /**
     * Rotation in degrees, applied around the point (diameter, diameter) before the pattern is
     * drawn.
     */
    private double angle;
    /**
     * Builds the paint for every pattern stroke; it holds this layer's redraw and metadata
     * callbacks, so edits made through its own editors refresh the layer.
     */
    private PaintStyleHelper strokeStyle;
    private float strokeWidth;

    private boolean paintPerElement = false;

    private PatternDefinition pattern;
    /**
     * Each layer builds its own instance of every pattern, so settings a pattern reads from XML or
     * from its editors live on this layer's instance.
     */
    private PatternDefinition[] allPatterns = new PatternDefinition[]
        {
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
        };

    public PatternLayer()
    {
        super(ApplicationInfo._translate("PATTERN"), WatchProperties.standard.middle());
        // Sorting by display name fixes the order handed to the selection editor, and it makes
        // allPatterns[0] the alphabetically first pattern, which serves both as the default and as
        // the fallback for unknown names.
        Arrays.sort(allPatterns, (first,second) -> first.getName().compareTo(second.getName()));

        strokeStyle = new PaintStyleHelper(Color.white,this::invalidateAndBroadcast,this::broadcastMetadataChanged);
        strokeWidth = 1f;
        angle = 0;
        size = 20;
        pattern = allPatterns[0];
    }

    public PatternLayer(XMLReaderHelper helper)
    {
        this();
        // Values set by this() act as defaults only until the reader's values overwrite them.
        readXMLProperties(helper);
    }

    @Override
    public void rescale(double rescaleFactor)
    {
        super.rescale(rescaleFactor);
        // The float width is scaled with an implicit narrowing cast; a factor of 2 turns width 1
        // and size 20 into 2 and 40.
        strokeWidth *= rescaleFactor;
        size *= rescaleFactor;
        pattern.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);
        invalidateAndBroadcast();
    }

    @Override
    public void renderImage(Graphics2D g)
    {
        setRenderingHints(g);
        g.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        // The square is twice the standard watch width on each side and serves both as the paint
        // bounds and as the region passed to the pattern.
        Rectangle2D shape = new Rectangle2D.Double(0,0, WatchProperties.standard.width*2,WatchProperties.standard.width*2);
        g.setPaint(strokeStyle.createPaint(shape));
        // Cap and join come from the selected pattern, while the miter limit is fixed at 5.
        g.setStroke(new BasicStroke(strokeWidth, pattern.strokeCap, pattern.strokeJoin, 5));

        // The rotation is set before drawing so the whole pattern turns about (diameter,
        // diameter); with the default angle of 0 nothing turns.
        g.rotate(Math.toRadians(angle),WatchProperties.standard.getDiameter(),WatchProperties.standard.getDiameter());
        // The cell size includes the stroke width and the offsets are half of it: size 20 with
        // width 2 passes 22, 1, 1 and 2.
        pattern.draw(g,shape,size+strokeWidth, strokeWidth / 2, strokeWidth / 2, strokeWidth);
    }

    @Override
    public Style getStyleCopy()
    {
        // The stroke copy gets null callbacks, so changing the copy does not notify this layer.
        return new Style(null, strokeStyle.duplicate(null,null), strokeWidth);
    }

    @Override
    public void setStyle(Style style)
    {
        // A null stroke or a thickness of -1 or less leaves the current value in place; a given
        // stroke is copied and rebound to this layer's callbacks.
        if (style.getStroke() != null) {
            strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast,this::broadcastMetadataChanged);
        }
        if (style.getThickness() > -1) {
            setStrokeWidth(style.getThickness());
        }
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    public double getSize()
    {
        return size;
    }

    public void setSize(double size)
    {
        this.size = size;
        invalidateAndBroadcast();
    }

    public double getAngle()
    {
        return angle;
    }

    public void setAngle(double angle)
    {
        this.angle = angle;
        invalidateAndBroadcast();
    }

    public float getStrokeWidth()
    {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        invalidateAndBroadcast();
    }

    public PatternDefinition getPattern()
    {
        return pattern;
    }

    public void setPattern(PatternDefinition pattern)
    {
        this.pattern = pattern;
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    @Override
    public ArrayList<Property> getProperties()
    {
        ArrayList<Property> result = super.getProperties();
        // The editor offers the sorted instances and calls setPattern with the one chosen.
        result.add(new SelectionProperty(ApplicationInfo._translate("PATTERN"),2100,  allPatterns, pattern, this::setPattern));
        result.add(new DoubleRangeProperty(ApplicationInfo._translate("SIZE"), 2110, 0, WatchProperties.standard.getDiameter(), size, 1,this::setSize));
        result.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 2111, angle, this::setAngle));
        strokeStyle.addProperties(result, ApplicationInfo._translate("STROKE"), 2112);
        result.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE WIDTH"),2123, .5f, 50f, strokeWidth, 1f, this::setStrokeWidth));

        // The selected pattern adds its own editors, keyed 2101, and they redraw this layer when
        // changed.
        pattern.addProperties(result,2101,this::invalidateAndBroadcast);
        return result;
    }

    @Override
    public Layer duplicate()
    {
        PatternLayer result = (PatternLayer)super.duplicate();
        // The copy's stroke style is rebuilt with the copy's callbacks, so editing it redraws the
        // copy and not the original.
        result.strokeStyle = strokeStyle.duplicate(result::invalidateAndBroadcast,result::broadcastMetadataChanged);
        return result;
    }


    /**
     * Matches by identity, not by name, and returns 0 when the definition is not one of this
     * layer's instances.
     */
    private int indexOfPattern(PatternDefinition def)
    {
        for(int i=0;i<allPatterns.length;i++)
            if (allPatterns[i] == def) return i;
        return 0;
    }

    /**
     * Display names are tried before class names, both ignoring case; a name matching neither
     * yields the first sorted pattern.
     */
    private PatternDefinition findPatternByName(String name)
    {
        for(int i=0;i<allPatterns.length;i++)
            if (allPatterns[i].getName().equalsIgnoreCase(name)) return allPatterns[i];
        for(int i=0;i<allPatterns.length;i++)
            if (allPatterns[i].getClassName().equalsIgnoreCase(name)) return allPatterns[i];
        return allPatterns[0];
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper)
    {
        super.writeXMLProperties(helper);
        helper.write("size", size);
        helper.write("angle", angle);
        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");
        helper.write("strokeWidth", strokeWidth);

        // The class name is stored rather than the display name; findPatternByName accepts either
        // when reading.
        helper.write("patternName", pattern.getClassName());
        // The pattern's settings go into the same section after patternName and are read back from
        // the same helper.
        pattern.writeXMLProperties(helper);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper)
    {
        super.readXMLProperties(helper);
        size = helper.getElementAsDouble("size");
        angle = helper.getElementAsDouble("angle");
        XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
        strokeStyle.readFromXML(strokeHelper);
        strokeWidth = helper.getElementAsFloat("strokeWidth");

        String patternName = helper.getElementAsString("patternName");
        pattern = findPatternByName(patternName);
        // The pattern has to be chosen first, since only the chosen instance reads these settings.
        pattern.readXMLProperties(helper);

        // Listeners are told of new data and metadata only after every field has been read.
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

}
