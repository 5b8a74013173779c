/*
 * Base for watch-face layers that render text on a circle around a center point, holding the font,
 * radius, tracking, stroke width and two PaintStyleHelper objects for fill and stroke. Each helper
 * is bound to this layer's invalidateAndBroadcast and broadcastMetadataChanged, so setStyle,
 * duplicate and readXMLProperties rebuild or reuse helpers in a way that keeps them pointing at
 * the right layer. Subclasses call the protected draw methods with a Graphics2D, a center angle in
 * degrees and a center point. All draw methods derive a tracked font, build a glyph vector, size
 * gradient paints on a circle a little larger than the text radius, then place glyph outlines by
 * polar coordinates. Writing and reading XML use the same element names so a saved layer restores
 * its properties.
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

    protected PaintStyleHelper fillStyle;
    protected PaintStyleHelper strokeStyle;
    protected Font font;
    protected double rotatedTextSpacing;
    protected int radius;
    protected double strokeWidth;

    public AbstractTextLayer(String type, Point2D center) {
        super(type, center);
        // The font size is 9% of the standard dial radius, and text sits one font size inside the
        // rim; e.g. a radius of 200 gives size 18 ("Arial-bold-18") and a text radius of 182.
        int fontSize = (int) (0.09 * WatchProperties.standard.getRadius());
        font = Font.decode("Arial-bold-" + fontSize);
        radius = WatchProperties.standard.getRadius() - fontSize;
        rotatedTextSpacing = 0;
        strokeWidth = 0;
        // Both helpers report paint changes back to this layer: visual changes trigger a redraw
        // and metadata changes a metadata broadcast.
        fillStyle = new PaintStyleHelper(Color.lightGray, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        strokeStyle = new PaintStyleHelper(Color.black, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
    }

    @Override
    public Style getStyleCopy() {
        // The copies get null callbacks so the returned Style is detached and editing it cannot
        // notify this layer; the thickness is narrowed to float.
        return new Style(fillStyle.duplicate(null, null), strokeStyle.duplicate(null, null), (float) strokeWidth);
    }

    @Override
    public void setStyle(Style style) {
        // A null fill or stroke, or a thickness of -1 or less, means "keep the current value", so
        // a Style can change only some properties. Any helper taken from the Style is duplicated
        // and rebound to this layer's callbacks.
        if (style.getFill() != null) {
            fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getStroke() != null) {
            strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getThickness() > -1.0f) {
            strokeWidth = style.getThickness();
        }
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    @Override
    public Layer duplicate() {
        // The helpers are replaced with duplicates bound to the new layer's callbacks, so edits to
        // the copy's paints notify the copy rather than this layer.
        AbstractTextLayer layer = (AbstractTextLayer) super.duplicate();
        layer.fillStyle = this.fillStyle.duplicate(layer::invalidateAndBroadcast, layer::broadcastMetadataChanged);
        layer.strokeStyle = this.strokeStyle.duplicate(layer::invalidateAndBroadcast, layer::broadcastMetadataChanged);
        return layer;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Geometry and font setters mark the cached rendering stale and send a data-changed event,
     * whereas setStyle also sends a metadata-changed event.
     */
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

    protected void drawRegularString(Graphics2D g, double centerAngle, String text, Point2D center) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        // TRACKING adds spacing between glyphs as a fraction of the font size, so 0 leaves normal
        // spacing and 0.1 adds a tenth of the size per glyph.
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), text);
        Rectangle2D rect = gv.getVisualBounds();
        // The anchor is on the circle at centerAngle, with the radius adjusted by the vertical
        // center of the text's visual bounds.
        Point2D pos = PointUtils.polar(center, radius - gv.getVisualBounds().getCenterY(), centerAngle);
        // Gradients are computed over a circle reaching two text heights beyond the text radius,
        // so every glyph on the dial falls inside the paint's extent.
        double r = radius + rect.getHeight() * 2.0d;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2.0d, r * 2.0d);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            // Subtracting the bounds' center shifts the whole string so its visual center lands on
            // the anchor; the text stays upright and is not rotated.
            Shape letter = gv.getGlyphOutline(i, (float) (pos.getX() - rect.getCenterX()), (float) (pos.getY() - rect.getCenterY()));
            // Fill is skipped when the fill style is NONE, and the outline is drawn only for a
            // positive stroke width, so both can be used together or alone.
            if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
                g.setPaint(fillPaint);
                g.fill(letter);
            }
            if (strokeWidth > 0.0d) {
                g.setPaint(strokePaint);
                g.setStroke(new BasicStroke((float) strokeWidth));
                g.draw(letter);
            }
        }
    }

    /**
     * Draws the string centered on pos with whatever paint and stroke g already holds; the fill
     * style, stroke style and stroke width play no part here.
     */
    protected void drawRegularString2(Graphics2D g, Point2D pos, String text) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), text);
        Rectangle2D rect = gv.getVisualBounds();
        g.drawString(text, (float) (pos.getX() - rect.getCenterX()), (float) (pos.getY() - rect.getCenterY()));
    }

    protected void drawRoundString(Graphics2D g, double centerAngle, String text, Point2D center) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), text);
        Rectangle2D bounds = gv.getVisualBounds();
        // Converts the text width to degrees along a circle of radius plus text height; e.g. width
        // 100 on a circle of 200 (circumference about 1256.6) spans about 28.6 degrees, so
        // centering at 90 puts the left edge at about 75.7.
        double totalAngleSpan = (bounds.getWidth() * 360) / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - totalAngleSpan / 2.0d;
        // Degrees per pixel of text width on the same circle, about 0.2865 in the example above.
        double angleScale = 360.0d / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double r = radius + bounds.getHeight() * 2.0d;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2.0d, r * 2.0d);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        // The visual bounds may start to the right of or left of x = 0, so glyph positions are
        // measured from this left edge so the text is centered on centerAngle.
        double extra = bounds.getX();
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i, 0, 0);
            Rectangle2D letterBounds = letter.getBounds2D();
            // Each glyph gets its own angle from its horizontal center, so the string follows the
            // arc instead of being laid out in a straight line.
            double angle = PointUtils.normalizeAngle((letterBounds.getCenterX() - extra) * angleScale + leftAngle);
            // Centering the glyph horizontally on the origin makes the following rotation turn it
            // about its own middle.
            letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), 0).createTransformedShape(letter);
            // Glyphs sit half a text height inside the radius, and the extra 90 degrees turns each
            // baseline to lie tangent to the circle.
            Point2D pos = PointUtils.polar(center, radius - bounds.getHeight() / 2.0d, angle);
            AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
            at.rotate(Math.toRadians(angle + 90.0d));
            letter = at.createTransformedShape(letter);
            if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
                g.setPaint(fillPaint);
                g.fill(letter);
            }
            if (strokeWidth > 0.0d) {
                g.setPaint(strokePaint);
                g.setStroke(new BasicStroke((float) strokeWidth));
                g.draw(letter);
            }
        }
    }

    /**
     * Places the whole string as one straight shape centered on centerAngle at the text radius,
     * rotated so its baseline is tangent to the circle; the letters are not bent along the arc.
     */
    protected void drawRoundWholeString(Graphics2D g, double centerAngle, String text, Point2D center) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), text);
        Rectangle2D bounds = gv.getVisualBounds();
        double r = radius + bounds.getHeight() * 2.0d;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2.0d, r * 2.0d);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        double totalAngleSpan = (bounds.getWidth() * 360.0d) / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - totalAngleSpan / 2.0d;
        double angleScale = 360.0d / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double extra = bounds.getX();
        double angle = PointUtils.normalizeAngle(centerAngle);
        Shape letter = gv.getOutline(0, 0);
        // Pixel bounds at origin (0, 0) give the horizontal center used to put the middle of the
        // string on the anchor point.
        Rectangle2D letterBounds = gv.getPixelBounds(g.getFontRenderContext(), 0, 0);
        letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), 0).createTransformedShape(letter);
        Point2D pos = PointUtils.polar(center, radius, angle);
        AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
        at.rotate(Math.toRadians(angle + 90.0d));
        letter = at.createTransformedShape(letter);
        if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
            g.setPaint(fillPaint);
            g.fill(letter);
        }
        if (strokeWidth > 0.0d) {
            g.setPaint(strokePaint);
            g.setStroke(new BasicStroke((float) strokeWidth));
            g.draw(letter);
        }
    }

    protected void drawRoundWholeStringAlwaysUp(Graphics2D g, double centerAngle, String text, Point2D center) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), text);
        Rectangle2D bounds = gv.getVisualBounds();
        double angleSpan = (bounds.getWidth() * 360.0d) / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - angleSpan / 2.0d;
        double angleScale = 360.0d / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double angleAdd = 90.0d;
        double yTranslate = 0;
        // Angles strictly between 0.2 and 179.8 degrees after normalization take the flipped
        // branch; angles at or within 0.2 degrees of 0 and 180 keep the normal orientation.
        double normalizedAngle = PointUtils.normalizeAngle(centerAngle);
        // On the lower half of the dial, flip the text so it still reads upright
        if (normalizedAngle < 179.8d && normalizedAngle > 0.2d) {
            // Rotating by -90 instead of +90 turns the string half a turn relative to the other
            // half of the dial, and the shift by one maximum glyph height keeps it on the same
            // side of the circle after the flip.
            angleAdd = -90.0d;
            yTranslate = 1;
        }
        double extra = bounds.getX();
        double angle;
        // The tallest glyph outline sets both the paint circle and the flip offset, so one tall
        // letter changes both for the whole string.
        double maxHeight = 0.0d;
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i);
            Rectangle2D letterBounds = letter.getBounds2D();
            maxHeight = Math.max(maxHeight, letterBounds.getHeight());
        }
        double r = radius + maxHeight * 2.0d;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2.0d, r * 2.0d);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        // As in drawRoundWholeString, the whole outline is rotated as one straight piece about the
        // point at centerAngle on the text radius.
        Shape letter = gv.getOutline(0, 0);
        Rectangle2D letterBounds = gv.getPixelBounds(g.getFontRenderContext(), 0, 0);
        angle = PointUtils.normalizeAngle(centerAngle);
        letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), maxHeight * yTranslate).createTransformedShape(letter);
        Point2D pos = PointUtils.polar(center, radius, angle);
        AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
        at.rotate(Math.toRadians(angle + angleAdd));
        letter = at.createTransformedShape(letter);
        if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
            g.setPaint(fillPaint);
            g.fill(letter);
        }
        if (strokeWidth > 0.0d) {
            g.setPaint(strokePaint);
            g.setStroke(new BasicStroke((float) strokeWidth));
            g.draw(letter);
        }
    }

    /**
     * Like drawRoundString, but keeps the text readable on both halves of the dial by flipping
     * glyphs in the lower range.
     */
    protected void drawRoundStringAlwaysUp(Graphics2D g, double centerAngle, String text, Point2D center) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, rotatedTextSpacing);
        Font changedFont = font.deriveFont(attributes);
        g.setFont(changedFont);
        GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), text);
        Rectangle2D bounds = gv.getVisualBounds();
        double angleSpan = (bounds.getWidth() * 360.0d) / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double leftAngle = centerAngle - angleSpan / 2.0d;
        double angleScale = 360.0d / (2.0d * Math.PI * (radius + bounds.getHeight()));
        double angleAdd = 90.0d;
        double yTranslate = 0;
        double normalizedAngle = PointUtils.normalizeAngle(centerAngle);
        // On the lower half of the dial, reverse and flip the glyphs so the text still reads upright
        if (normalizedAngle < 179.8d && normalizedAngle > 0.2d) {
            // When flipped, glyphs are placed in reverse order so the text still reads left to
            // right after the half-turn. The angle span and left edge were computed from the
            // unreversed text before this swap.
            gv = changedFont.createGlyphVector(g.getFontRenderContext(), new StringBuffer(text).reverse().toString());
            angleAdd = -90.0d;
            yTranslate = 1;
        }
        double extra = bounds.getX();
        double angle;
        double maxHeight = 0.0d;
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i);
            Rectangle2D letterBounds = letter.getBounds2D();
            maxHeight = Math.max(maxHeight, letterBounds.getHeight());
        }
        double r = radius + maxHeight * 2.0d;
        Ellipse2D shape = new Ellipse2D.Double(center.getX() - r, center.getY() - r, r * 2.0d, r * 2.0d);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = strokeStyle.createPaint(shape);
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            Shape letter = gv.getGlyphOutline(i, 0, 0);
            Rectangle2D letterBounds = letter.getBounds2D();
            // Each glyph's angle comes from its horizontal center in the (possibly reversed)
            // vector, measured from the left edge, scaled to degrees and offset from leftAngle.
            angle = PointUtils.normalizeAngle((letterBounds.getCenterX() - extra) * angleScale + leftAngle);
            // Horizontal centering lets each glyph rotate about its middle; in the flipped case
            // the glyph is also shifted down by the maximum height so it stays on the same side of
            // the circle.
            letter = AffineTransform.getTranslateInstance(-letterBounds.getCenterX(), maxHeight * yTranslate).createTransformedShape(letter);
            // Unlike drawRoundString, glyphs here sit exactly on the radius, with no half-height
            // inset.
            Point2D pos = PointUtils.polar(center, radius, angle);
            AffineTransform at = AffineTransform.getTranslateInstance(pos.getX(), pos.getY());
            at.rotate(Math.toRadians(angle + angleAdd));
            letter = at.createTransformedShape(letter);
            if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
                g.setPaint(fillPaint);
                g.fill(letter);
            }
            if (strokeWidth > 0.0d) {
                g.setPaint(strokePaint);
                g.setStroke(new BasicStroke((float) strokeWidth));
                g.draw(letter);
            }
        }
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("radius", radius);
        helper.write("font", font);
        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");
        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");
        helper.write("strokeWidth", strokeWidth);
        helper.write("rotatedTextSpacing", rotatedTextSpacing);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        // radius, font and rotatedTextSpacing are read without defaults, while strokeWidth falls
        // back to 0 when absent.
        radius = helper.getElementAsInt("radius");
        font = helper.getElementAsFont("font");
        strokeWidth = helper.getElementAsDouble("strokeWidth", 0);
        rotatedTextSpacing = helper.getElementAsDouble("rotatedTextSpacing");
        if (helper.containsTag("fillStyle")) {
            XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
            // A fillStyle section is read into the existing helper, which keeps its callbacks
            // bound to this layer.
            fillStyle.readFromXML(fillHelper);
        } else {
            // Without a fillStyle section, fill comes from flat "color" and "fill" elements:
            // default red, and solid unless fill is false.
            fillStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
            if (helper.getElementAsBoolean("fill", true)) {
                fillStyle.setPaintStyle(PaintStyle.SOLID);
            } else {
                fillStyle.setPaintStyle(PaintStyle.NONE);
            }
        }
        if (helper.containsTag("strokeStyle")) {
            XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
            strokeStyle.readFromXML(strokeHelper);
        } else {
            // Without a strokeStyle section, only the color is taken from "strokeColor" (default
            // red) and the paint style is left as the new helper sets it.
            strokeStyle = new PaintStyleHelper(helper.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        // A single data-changed event is sent after all fields are loaded, so listeners never see
        // a half-read layer.
        broadcastDataChanged();
    }
}
