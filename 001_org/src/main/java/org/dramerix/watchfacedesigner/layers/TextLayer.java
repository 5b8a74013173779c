package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.AngleSpanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FontProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.StringWithOptionsProperty;

/**
 * A text layer, that renders text along an arc.
 */
public class TextLayer extends AbstractTextLayer
{
    private static final long serialVersionUID = 1L;
    
    /**
     * An enumeration indicating different rotation styles for the text digits on the {@link TextLayer}.
     */
    protected enum RotationStyle {
        /** No rotation at all. */
        NONE,
        
        /** Always rotate the text so that each digit points to the center. This may turn some digits upside down. */
        ALWAYS,
        
        /** Rotate the text so that each digit points to the center, except for digits on the bottom half of the 
         * watch, that are flipped "upside down" (by adding 180 degrees to the angle). */
        INVERT_BOTTOM,
        
        /** Always rotate all digits as a whole. */
        ALWAYS_ALL,
        
        /** Invert th bottom digits when rendering the text as a whole. */
        INVERT_BOTTOM_ALL,
        
        /** Render the numbers as if they were drawn on a continous line. */
        WHOLE_TEXT,

        /** Render the numbers as if they were drawn on a continous line, forcing the 9 o'clock number to always face "
         * out of the watch". */
        WHOLE_TEXT_9_OCLOCK_INVERTED,

        /** Render the numbers as if they were drawn on a continous line, forcing the 9 o'clock number to always be 
         * rotated the "right" way. */
        WHOLE_TEXT_9_OCLOCK_NORMAL;

        @Override
        public String toString() {
            return ApplicationInfo._translate("ROTATION_" + super.toString());
        }
    };
    
    /**
     * The start angle (in degrees).
     */
    protected double startAngle;
    
    /**
     * The angle span (in degrees).
     */
    protected double angleSpan; 
    
    /**
     * The text to be rendered, separated by commas.
     */
    protected String numbers;
    
    /**
     * The text rotation style.
     */
    protected RotationStyle rotationStyle;

    /**
     * When in rendering whole text mode, the text slant angle (for rendering italic text).
     */
    protected double slant = 0;
    
    @Override
    public void rescale(double rescaleFactor) {
        radius = (int)Math.round(radius * rescaleFactor);
        font = font.deriveFont((float)(font.getSize2D() * rescaleFactor));
        strokeWidth *= rescaleFactor;
        fillStyle.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);
        super.rescale(rescaleFactor);
    }

    /**
     * Creates a new {@link TextLayer} with the default hour numbers.
     */
    public TextLayer() {
        this(0, 360, (int)(WatchProperties.standard.getRadius() * 0.8));
    }

    /**
     * Creates a new {@link TextLayer} centered on {@link WatchProperties#middle()}.
     * @param fromAngle The start angle (in degrees).
     * @param toAngle The end angle (in degrees).
     * @param radius The radius.
     */
    public TextLayer(int fromAngle, int toAngle, int radius) {
        super(
            ApplicationInfo._translate("TEXT"),
            WatchProperties.standard.middle(),
            radius);
        this.startAngle = fromAngle;
        this.angleSpan = (int)PointUtils.adjustedEndAngle(fromAngle, toAngle);
        this.rotationStyle = RotationStyle.ALWAYS;
        this.numbers = "12,1,2,3,4,5,6,7,8,9,10,11";
        this.slant = 0;
    }

    public TextLayer(XMLReaderHelper reader) {
        this(0, 360, 180);
        readXMLProperties(reader);
    }
    
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> list = super.getProperties();
        list.add(new SelectionProperty<>(ApplicationInfo._translate("ROTATION STYLE"), 1616, RotationStyle.values(), rotationStyle, this::setRotationStyle));
        if (rotationStyle == RotationStyle.WHOLE_TEXT || 
            rotationStyle == RotationStyle.WHOLE_TEXT_9_OCLOCK_NORMAL || 
            rotationStyle == RotationStyle.WHOLE_TEXT_9_OCLOCK_INVERTED)
            list.add(new AngleProperty(ApplicationInfo._translate("TEXT_SLANT"), 1613, slant, this::setSlant));
        list.add(new AngleProperty(ApplicationInfo._translate("START ANGLE"), 1614, startAngle, this::setStartAngle));
        list.add(new AngleSpanProperty(ApplicationInfo._translate("ANGLE SPAN"), 1615, angleSpan, this::setAngleSpan));
        list.add(new IntRangeProperty(ApplicationInfo._translate("RADIUS"), 1611, 0, Integer.MAX_VALUE, radius, this::setRadius));
        list.add(new StringWithOptionsProperty(ApplicationInfo._translate("TEXT"), 1610, new String[] {
                "12,1,2,3,4,5,6,7,8,9,10,11",
                "12,3,6,9",
                "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23",
                "00,05,10,15,20,25,30,35,40,45,50,55",
                "00,15,30,45",
                ApplicationInfo._translate("JAN") + "," + ApplicationInfo._translate("MAR") + "," + ApplicationInfo._translate("MAY") + "," + ApplicationInfo._translate("JUL") + "," + ApplicationInfo._translate("SEP") + "," + ApplicationInfo._translate("NOV")
            }, numbers, 
            this::setNumbers));
        list.add(new FontProperty(ApplicationInfo._translate("FONT"), 1618, font, this::setFont));
        list.add(new DoubleRangeProperty(ApplicationInfo._translate("SQUARIFY"), 1612, 0, 1, squarify, 2, this::setSquarify));
        fillStyle.addProperties(list, "FILL", 1620);
        strokeStyle.addProperties(list, "STROKE", 1630);
        list.add(new DoubleRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1650, 0, 50, strokeWidth, 1, this::setStrokeWidth));
        list.add(new DoubleRangeProperty(ApplicationInfo._translate("DIGIT SPACING"), 1619, -1, 3, rotatedTextSpacing, 2, this::setRotatedTextSpacing));
        return list;
    }
    
    public double getStartAngle() { return startAngle; }
    public void setStartAngle(double fromAngle) { 
        this.startAngle = fromAngle;
        invalidate();
        broadcastDataChanged();
    }

    public double getAngleSpan() { return angleSpan; }
    public void setAngleSpan(double toAngle) { 
        this.angleSpan = toAngle;
        invalidate();
        broadcastDataChanged();
    }

    public RotationStyle getRotationStyle() { return rotationStyle; }
    public void setRotationStyle(RotationStyle style) { 
        this.rotationStyle = style; 
        invalidate();
        broadcastDataChanged();
        broadcastMetadataChanged();
    }
    
    public String getNumbers() { return numbers; }
    public void setNumbers(String numbers) { 
        this.numbers = numbers;
        invalidate(); 
        broadcastDataChanged();
    }
    
    public double getSlant() { return slant; }
    public void setSlant(double slant) {
        this.slant = slant;
        invalidateAndBroadcast();
    }

    // Splits on commas, honouring backslash escapes ("\," and "\\").
    protected String[] split(String input) {
        ArrayList<String> words = new ArrayList<>();
        int start = 0, end = 0;
        
        boolean afterEscape = false;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ',' && !afterEscape) {
                words.add(input.substring(start, i).replace("\\,", ",").replace("\\\\", "\\"));
                start = i + 1;
            } else if (input.charAt(i) == '\\') {
                afterEscape = !afterEscape;
            } else {
                afterEscape = false;
            }
        }
        if (start < input.length())
            words.add(input.substring(start).replace("\\,", ",").replace("\\\\", "\\"));
        else
            words.add("");
        
        return words.toArray(new String[0]);
    }
    
    @Override
    public void renderImage(Graphics2D g) {
        String[] parts = numbers.split(",");
        double inc = parts.length > 1 ? angleSpan / parts.length : 0;
        g.setFont(font);
        for (int a = 0; a < parts.length; a++) {
            double angle = PointUtils.toWatchAngle(startAngle + (inc * a));
            PointUtils.polar(middle, radius, angle);
            String str = parts[a].trim();
            
            switch (rotationStyle) {
                case NONE:
                    drawRegularString(g, angle, str, middle);
                    break;
                case ALWAYS:
                    drawRoundString(g, angle, str, middle);
                    break;
                case ALWAYS_ALL:
                    drawRoundWholeString(g, angle, str, middle);
                    break;
                case INVERT_BOTTOM_ALL:
                    drawRoundWholeStringAlwaysUp(g, angle, str, middle);
                    break;
                case WHOLE_TEXT:
                case WHOLE_TEXT_9_OCLOCK_INVERTED:
                case WHOLE_TEXT_9_OCLOCK_NORMAL:
                    // along the radius, ending on it and turned by the slant, as PerspectiveTextLayer places it
                    Rectangle2D bounds = font.deriveFont(Map.of(TextAttribute.TRACKING, rotatedTextSpacing)).createGlyphVector(g.getFontRenderContext(), str).getVisualBounds();
                    Point2D pos = PointUtils.polar(middle, radius, angle);
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.rotate(Math.toRadians(angle + slant), pos.getX(), pos.getY());
                    if (rotationStyle == RotationStyle.WHOLE_TEXT_9_OCLOCK_NORMAL || (rotationStyle == RotationStyle.WHOLE_TEXT && angle < 269.9 && angle >= 89.9)) {
                        g2.rotate(Math.PI, pos.getX() - bounds.getWidth() / 2, pos.getY()); // upside down, so that it reads upright on the left
                    }
                    drawRegularString(g2, 180, str, pos, bounds.getWidth() / 2 + bounds.getCenterY());
                    g2.dispose();
                    break;
                default:
                    drawRoundStringAlwaysUp(g, angle, str, middle);
                    break;
                    
            }
            
        }
    }

    @Override
    public String toString() {
        return ApplicationInfo._translate("TEXT");
    }
    
    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("startAngle", startAngle);
        helper.write("angleSpan", angleSpan); 
        helper.write("numbers", numbers);
        helper.write("rotationStyle", rotationStyle);
        helper.write("textSlant", slant);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        this.startAngle = helper.getElementAsDouble("startAngle");
        this.angleSpan = helper.getElementAsDouble("angleSpan");
        this.numbers = helper.getElementAsString("numbers");
        this.rotationStyle = helper.getElementAsEnum("rotationStyle", RotationStyle.class);
        this.slant = helper.getElementAsDouble("textSlant", 0);
        broadcastDataChanged();
    }

}
