/*
 * Base class for watch-face layers that draw text around a center point. It holds the font, the
 * text radius, the tracking, the stroke width and the fill and stroke paint styles used by the
 * protected draw helpers that subclasses call. The helpers draw upright text centered on a polar
 * point, text bent letter by letter along a circle, the whole string rotated as one shape, and
 * "always up" variants that flip the text for part of the circle. Each helper derives a font with
 * the current tracking and builds a glyph vector. It creates one fill paint and one stroke paint
 * from a circle that encloses the text, fills the glyphs unless the fill style is NONE, and
 * outlines them when strokeWidth is positive. Setters notify listeners through the inherited
 * broadcast methods, and the XML methods save and restore the same properties.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;

public abstract class AbstractTextLayer extends AbstractLayer {

    /**
     * The two paint helpers are always built with this layer's invalidate and metadata callbacks,
     * so an edit to a style redraws and re-announces the layer that owns it.
     */
    protected PaintStyleHelper fillStyle;
    protected PaintStyleHelper strokeStyle;
    protected Font font;
    /**
     * Passed to TextAttribute.TRACKING in every draw helper; 0 gives the font's normal letter
     * spacing.
     */
    protected double rotatedTextSpacing;
    /**
     * Distance from the center at which the text is placed, and the default for each short draw
     * overload.
     */
    protected int radius;
    /**
     * Outlines are drawn only when this is greater than 0, so 0 means fill only.
     */
    protected double strokeWidth;
    /**
     * Starts at 0, and readXMLProperties also falls back to 0 when the tag is absent.
     */
    protected double squarify = 0;

    /**
     * The font size comes from the standard watch radius and is truncated to an int. For example,
     * a standard radius of 200 gives Arial bold 18, and a passed radius of 180 then becomes a text
     * radius of 162, which pulls the text one font size inward.
     */
    public AbstractTextLayer(String type, Point2D center, int radius) {
        super(type, center);
        int fontSize = (int)(0.09 * WatchProperties.standard.getRadius());
        this.font = Font.decode("Arial-bold-" + fontSize);
        this.radius = radius - fontSize;
        this.rotatedTextSpacing = 0;
        this.strokeWidth = 0;
        fillStyle = new PaintStyleHelper(Color.lightGray, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        strokeStyle = new PaintStyleHelper(Color.black, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
    }

    @Override
    public Style getStyleCopy() {
        // The copies are made with null callbacks, so changes to the returned Style never
        // invalidate or broadcast this layer.
        return new Style(fillStyle.duplicate(null, null), strokeStyle.duplicate(null, null), (float)strokeWidth);
    }

    @Override
    public void setStyle(Style style) {
        // Null fill or stroke parts leave the current helper in place. Non-null parts are copied
        // and rebound to this layer's callbacks instead of being shared with the Style.
        if (style.getFill() != null) fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        if (style.getStroke() != null) strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        // A thickness of -1 or lower means "keep the current stroke width".
        if (style.getThickness() > -1) strokeWidth = style.getThickness();
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    @Override
    public Layer duplicate() {
        // The result of the superclass copy is cast to this type. The style helpers are then
        // duplicated again so that their callbacks point at the new layer; otherwise, editing the
        // copy's styles would refresh the original layer.
        AbstractTextLayer layer = (AbstractTextLayer) super.duplicate();
        layer.fillStyle = fillStyle.duplicate(layer::invalidateAndBroadcast, layer::broadcastMetadataChanged);
        layer.strokeStyle = strokeStyle.duplicate(layer::invalidateAndBroadcast, layer::broadcastMetadataChanged);
        return layer;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
        broadcastDataChanged();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
        invalidate();
        broadcastDataChanged();
    }

    public double getRotatedTextSpacing() {
        return rotatedTextSpacing;
    }

    public void setRotatedTextSpacing(double rotatedTextSpacing) {
        this.rotatedTextSpacing = rotatedTextSpacing;
        invalidate();
        broadcastDataChanged();
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
        broadcastDataChanged();
    }
    
    public double getSquarify() {
    	return squarify;
    }
    
    public void setSquarify(double squarify) {
    	this.squarify = squarify;
    	invalidateAndBroadcast();
    }

    protected void drawRegularString(Graphics2D g, double centerAngle, String str, Point2D center) {
        drawRegularString(g, centerAngle, str, center, radius);
    }

    /**
     * Draws the string upright, without any rotation, with its visual center on the point at
     * radius - centerY of the visual bounds along centerAngle. For example, with a radius of 100
     * and a bounds center Y of -6, the point lies 106 from the center. Each glyph outline is
     * offset by the point minus the bounds center, so the middle of the string lands on that
     * point.
     */
    protected void drawRegularString(Graphics2D g, double centerAngle, String str, Point2D center, double radius) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), str);
        
        Rectangle2D rect = gv.getVisualBounds();
        
        Point2D pos = PointUtils.polar(center, radius - gv.getVisualBounds().getCenterY(), centerAngle);
        // The paint circle reaches two text heights beyond the radius, so it encloses the placed
        // string, and both paints are built once per call against this same circle for all glyphs.
        double r = radius + rect.getHeight() * 2;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2, r * 2);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i, (float)(pos.getX() - rect.getCenterX()), (float)(pos.getY() - rect.getCenterY()));
            // Fill and stroke are independent: a NONE fill with a positive stroke width gives
            // outlined text, and the stroke is drawn after the fill so it sits on top.
            if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
	            g.setPaint(fillPaint);
	            g.fill(letter);
            }
            if (strokeWidth > 0) {
	            g.setPaint(strokePaint);
	            g.setStroke(new BasicStroke((float)strokeWidth));
	            g.draw(letter);
            }
        }
    }

    /**
     * Draws the string with g.drawString, centered on pos by the visual bounds. It uses whatever
     * paint g already holds, so the fill and stroke styles and strokeWidth have no effect here.
     */
    protected void drawRegularString2(Graphics2D g, Point2D pos, String str) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), str);
        
        Rectangle2D rect = gv.getVisualBounds();
        
        g.drawString(str, (float)(pos.getX() - rect.getCenterX()), (float)(pos.getY() - rect.getCenterY()));
    }

    protected void drawRoundString(Graphics2D g, double centerAngle, String str, Point2D center) {
        drawRoundString(g, centerAngle, str, center, radius);
    }

    /**
     * Curves the string along a circle one glyph at a time, keeping the baseline on the circle at
     * radius. Each glyph is rotated so its up direction follows angle + 90 degrees.
     */
    protected void drawRoundString(Graphics2D g, double centerAngle, String str, Point2D center, double radius) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), str);
        
        Rectangle2D bounds = gv.getVisualBounds();
        
        // Converts the text width to degrees of arc on the circle at radius + text height. For
        // example, a width of 55 at a radius of 100 and a height of 10 gives 55 * 360 / (2π *
        // 110), about 28.6 degrees, so the text starts about 14.3 degrees before centerAngle.
        double angleSpan = bounds.getWidth() * 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - angleSpan / 2.0;
        // angleScale is degrees per unit of horizontal text distance, so a glyph's offset from the
        // left edge of the bounds maps directly to its angle.
        double angleScale = 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double angleAdd = 90;
        double extra = 0;
        centerAngle = PointUtils.normalizeAngle(centerAngle);
        
        double extra2 = bounds.getX();
        double maxHeight = 0;
        // The tallest glyph sets the size of the paint circle and the downward shift used by the
        // flipping variants.
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i);
            Rectangle2D letterBounds = letter.getBounds2D();
            maxHeight = Math.max(maxHeight, letterBounds.getHeight());
        }
        double r = radius + maxHeight * 2;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2, r * 2);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i, 0, 0);
            Rectangle2D letterBounds = letter.getBounds2D();
            // The glyph's own horizontal center, measured from the left edge of the text (extra2),
            // decides where on the arc it sits. This keeps the tracking and the kerning gaps from
            // the glyph vector.
            double angle = PointUtils.normalizeAngle(leftAngle + angleScale * (letterBounds.getCenterX() - extra2));
            
            // The glyph is moved so its horizontal center is at x = 0 before rotating, so the
            // rotation turns it about its middle on the baseline rather than about its left edge.
            letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), maxHeight * extra)
                    .createTransformedShape(letter);
            
            Point2D pos = PointUtils.polar(center, radius, angle);
            // The translate is applied after the rotate, which gives the usual order for this kind
            // of placement: rotate the glyph about the origin, then move it to the point on the
            // circle.
            AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
            at.rotate(Math.toRadians(angle + angleAdd));
            letter = at.createTransformedShape(letter);
            
            if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
	            g.setPaint(fillPaint);
	            g.fill(letter);
            }
            if (strokeWidth > 0) {
	            g.setPaint(strokePaint);
	            g.setStroke(new BasicStroke((float)strokeWidth));
	            g.draw(letter);
            }
        }
    }

    protected void drawRoundWholeString(Graphics2D g, double centerAngle, String str, Point2D center) {
        drawRoundWholeString(g, centerAngle, str, center, radius);
    }

    /**
     * Places the whole string as one outline at centerAngle, centered horizontally by its pixel
     * bounds and rotated by angle + 90. The text stays straight and does not bend along the
     * circle.
     */
    protected void drawRoundWholeString(Graphics2D g, double centerAngle, String str, Point2D center, double radius) {
    	Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), str);
        
        Rectangle2D bounds = gv.getVisualBounds();
        
        double angleAdd = 90;
        
        // The paint circle is sized from the visual bounds height, unlike the per-glyph variants,
        // which use the tallest single glyph.
        double r = radius + bounds.getHeight() * 2;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2, r * 2);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        
        double angleSpan = bounds.getWidth() * 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - angleSpan / 2.0;
        double angleScale = 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double angle;

        double extra2 = bounds.getX();
        
        angle = PointUtils.normalizeAngle(centerAngle);
        
        Shape letter = gv.getOutline(0, 0);
        // Pixel bounds are taken at the same origin (0, 0) as the outline, so their center X
        // matches the outline's position for horizontal centering.
        Rectangle2D letterBounds = gv.getPixelBounds(g.getFontRenderContext(), 0, 0);
        letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), 0)
                .createTransformedShape(letter);
        Point2D pos = PointUtils.polar(center, radius, angle);
        AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
        at.rotate(Math.toRadians(angle + angleAdd));
        letter = at.createTransformedShape(letter);
        if (fillStyle.getPaintStyle() != PaintStyle.NONE) { 
	        g.setPaint(fillPaint);
	        g.fill(letter);
        }
        if (strokeWidth > 0) {
	        g.setPaint(strokePaint);
	        g.setStroke(new BasicStroke((float)strokeWidth));
	        g.draw(letter);
        }
    }

    protected void drawRoundWholeStringAlwaysUp(Graphics2D g, double centerAngle, String str, Point2D center) {
        drawRoundWholeStringAlwaysUp(g, centerAngle, str, center, radius);
    }

    /**
     * Same as drawRoundWholeString, except that for normalized angles strictly between 0.2 and
     * 179.8 the text is rotated by angle - 90 instead of angle + 90. The text is turned 180
     * degrees in that range and is not mirrored.
     */
    protected void drawRoundWholeStringAlwaysUp(Graphics2D g, double centerAngle, String str, Point2D center, double radius) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), str);
        
        Rectangle2D bounds = gv.getVisualBounds();
        
        double angleSpan = bounds.getWidth() * 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - angleSpan / 2.0;
        double angleScale = 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double angleAdd = 90;
        double extra = 0;
        double angle = PointUtils.normalizeAngle(centerAngle);
        // Both limits are exclusive, so angles of exactly 0.2 or 179.8 and below keep the normal
        // +90 rotation.
        if (angle < 179.8 && angle > 0.2) {
            angleAdd = -90;
            extra = 1;
        }
        
        double extra2 = bounds.getX();
        double maxHeight = 0;
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i);
            Rectangle2D letterBounds = letter.getBounds2D();
            maxHeight = Math.max(maxHeight, letterBounds.getHeight());
        }
        double r = radius + maxHeight * 2;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2, r * 2);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        
        Shape letter = gv.getOutline(0, 0);
        Rectangle2D letterBounds = gv.getPixelBounds(g.getFontRenderContext(), 0, 0);
        angle = PointUtils.normalizeAngle(centerAngle);
        // When flipped (extra = 1), the outline is shifted down by the tallest glyph's height
        // before rotating, so the top of the tallest glyph, not the baseline, lands on the radius
        // point. The text then stays on the same side of the circle after the 180-degree turn.
        letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), maxHeight * extra)
                .createTransformedShape(letter);
        Point2D pos = PointUtils.polar(center, radius, angle);
        AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
        at.rotate(Math.toRadians(angle + angleAdd));
        letter = at.createTransformedShape(letter);
        if (fillStyle.getPaintStyle() != PaintStyle.NONE) { 
            g.setPaint(fillPaint);
            g.fill(letter);
        }
        if (strokeWidth > 0) {
            g.setPaint(strokePaint);
            g.setStroke(new BasicStroke((float)strokeWidth));
            g.draw(letter);
        }
    }

    protected void drawRoundStringAlwaysUp(Graphics2D g, double centerAngle, String str, Point2D center) {
        drawRoundStringAlwaysUp(g, centerAngle, str, center, radius);
    }

    /**
     * Per-glyph curved text like drawRoundString, but in the flipped angle range it lays the
     * reversed string out with the -90 rotation and the downward shift. The glyphs then run in
     * reading order after the 180-degree turn.
     */
    protected void drawRoundStringAlwaysUp(Graphics2D g, double centerAngle, String str, Point2D center, double radius) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), str);
        
        Rectangle2D bounds = gv.getVisualBounds();
        
        // The arc span and the left angle come from the bounds of the unreversed string, taken
        // before any reversal below.
        double angleSpan = bounds.getWidth() * 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - angleSpan / 2.0;
        double angleScale = 360.0 /
                (2 * Math.PI * (radius + bounds.getHeight()));
        double angleAdd = 90;
        double extra = 0;
        double angle = PointUtils.normalizeAngle(centerAngle);
        if (angle < 179.8 && angle > 0.2) {
            // lower half: reverse the glyph order and flip the letters so the text reads upright
            gv = changedFont.createGlyphVector(g.getFontRenderContext(), new StringBuffer(str).reverse().toString());
            angleAdd = -90;
            extra = 1;
        }
        
        double extra2 = bounds.getX();
        double maxHeight = 0;
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i);
            Rectangle2D letterBounds = letter.getBounds2D();
            maxHeight = Math.max(maxHeight, letterBounds.getHeight());
        }
        double r = radius + maxHeight * 2;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2, r * 2);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i, 0, 0);
            Rectangle2D letterBounds = letter.getBounds2D();
            // The angle is recomputed for each glyph here, so the angle value from the range test
            // above only decides the flip and is not used for placement.
            angle = PointUtils.normalizeAngle(leftAngle + angleScale * (letterBounds.getCenterX() - extra2));
            letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), maxHeight * extra)
                    .createTransformedShape(letter);
            Point2D pos = PointUtils.polar(center, radius, angle);
            AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
            at.rotate(Math.toRadians(angle + angleAdd));
            letter = at.createTransformedShape(letter);
            if (fillStyle.getPaintStyle() != PaintStyle.NONE) { 
	            g.setPaint(fillPaint);
	            g.fill(letter);
            }
            if (strokeWidth > 0) {
	            g.setPaint(strokePaint);
	            g.setStroke(new BasicStroke((float)strokeWidth));
	            g.draw(letter);
            }
        }
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper h) {
        super.writeXMLProperties(h);
        h.write("radius", radius);
        h.write("font", font);
        h.writeStartSection("fillStyle");
        fillStyle.writeToXML(h);
        h.writeEndSection("fillStyle");
        h.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(h);
        h.writeEndSection("strokeStyle");
        h.write("strokeWidth", strokeWidth);
        h.write("rotatedTextSpacing", rotatedTextSpacing);
        h.write("squarify", squarify);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper h) {
        super.readXMLProperties(h);
        // radius, font and rotatedTextSpacing are read without defaults, while strokeWidth and
        // squarify default to 0 when their tags are missing.
        radius = h.getElementAsInt("radius");
        font = h.getElementAsFont("font");
        strokeWidth = h.getElementAsDouble("strokeWidth", 0d);
        rotatedTextSpacing = h.getElementAsDouble("rotatedTextSpacing");
        // If the section exists, it is read into the existing helper, which keeps its callbacks to
        // this layer.
        if (h.containsTag("fillStyle")) {
	        XMLReaderHelper s = h.getElementAsXML("fillStyle");
	        fillStyle.readFromXML(s);
        }
        else {
	        // Without a fillStyle section, the fill is rebuilt from a "color" element (red if
	        // absent). The "fill" flag, true if absent, chooses a SOLID or NONE style.
	        fillStyle = new PaintStyleHelper(h.getElementAsColor("color", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
	        if (h.getElementAsBoolean("fill", true)) fillStyle.setPaintStyle(PaintStyle.SOLID);
	        else fillStyle.setPaintStyle(PaintStyle.NONE);
        }
        if (h.containsTag("strokeStyle")) {
	        XMLReaderHelper s = h.getElementAsXML("strokeStyle");
	        strokeStyle.readFromXML(s);
        }
        else {
	        // Without a strokeStyle section, only a "strokeColor" element is used, again
	        // defaulting to red.
	        strokeStyle = new PaintStyleHelper(h.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        squarify = h.getElementAsDouble("squarify", 0d);
        // A single data-changed broadcast is sent after all fields are loaded, and no invalidate
        // call is made here.
        broadcastDataChanged();
    }
}
