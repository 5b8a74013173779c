/*
 * Holds a layer's fill settings (style, ordered color stops, angle, offsets and texture) and turns
 * them into a java.awt Paint fitted to the bounds of whatever shape is passed in. Each setter
 * stores its value and then runs the optional simple broadcast callback. setPaintStyle also runs
 * the meta broadcast, because the style decides which editor properties addProperties builds.
 * Those properties call this helper's own setters, so edits come back through the same
 * notification path. readFromXML and writeToXML persist the same fields, and duplicate copies them
 * with fresh color points but the same texture image.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.PaintStyle;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.ColorPoint;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.ConicalGradientProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.LinearGradientProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.RadialGradientProperty;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

/**
 * Help compute a paint to be applied to a shape.
 */
public class PaintStyleHelper {
    /**
     * Selects the branch taken in createPaint and the set of editor properties listed by
     * addProperties.
     */
    private PaintStyle paintStyle;
    /**
     * Color stops in position order; the first stop doubles as the base color used by SOLID style,
     * getColor and setColor.
     */
    private List<ColorPoint> points;
    private double angle;
    /**
     * Meaning depends on style: for radial and conical gradients it is a fraction of the shape's
     * width added to the center, for textures a multiple of the tile width.
     */
    private double offsetX;
    private double offsetY;
    private String textureSource;
    /**
     * Decoded texture image; null when no source is set or reading fails, and readFromXML can
     * restore it from the XML instead of from the file.
     */
    private BufferedImage texture;
    /**
     * Multiplier on the image's pixel size that gives the size of one texture tile.
     */
    private double textureScale;
    /**
     * Either callback may be null, and every notification checks for that before running it.
     */
    private Runnable simpleBroadcast;
    private Runnable metaBroadcast;
    
    /**
     * Creates a Paint helper that will generate a paint as soon as a shape to 
     * paint is specified. 
     * 
     * @param simpleBroadcast method to call when a property is modified.
     * @param metaBroadcast method to call when a modification changes what 
     * properties to show.
     */
    public PaintStyleHelper(Runnable simpleBroadcast, Runnable metaBroadcast) {
        // Defaults to solid style with two stops, red at 0 and black at 1, and zero angle and
        // offsets.
        this(PaintStyle.SOLID, null, 0.0, 0.0, 0.0, simpleBroadcast, metaBroadcast);
    }
    
    /**
     * Creates a Paint helper that will generate a paint as soon as a shape to 
     * paint is specified.
     * 
     * @param color the base color for any paint style
     * @param simpleBroadcast method to call when a property is modified.
     * @param metaBroadcast method to call when a modification changes what 
     * properties to show.
     */
    public PaintStyleHelper(Color color, Runnable simpleBroadcast, Runnable metaBroadcast) {
        this(PaintStyle.SOLID, null, 0.0, 0.0, 0.0, simpleBroadcast, metaBroadcast);
        // Replaces only the default red first stop, so the second stop stays black for any later
        // gradient.
        points.get(0).setColor(color);
    }
    
    /**
     * Creates a Paint helper that will generate a paint as soon as a shape to 
     * paint is specified.
     * 
     * @param color the base color for any paint style
     */
    public PaintStyleHelper(Color color) {
        // Built with no callbacks, so setters notify nobody until setBroadcastsTo is called.
        this(color, null, null);
    }
    
    /**
     * Creates a Paint helper that will generate a paint as soon as a shape to 
     * paint is specified.
     * 
     * @param paintStyle
     * @param points
     * @param angle
     * @param offsetX
     * @param offsetY
     * @param simpleBroadcast
     * @param metaBroadcast 
     */
    public PaintStyleHelper(PaintStyle paintStyle, List<ColorPoint> points, double angle, double offsetX, double offsetY, 
            Runnable simpleBroadcast, Runnable metaBroadcast) {
        this.paintStyle = paintStyle;
        
        // A null list gets a red-to-black default. Otherwise the list is copied, but the
        // ColorPoint objects inside it are still shared with the caller's list.
        if (points == null) {
            this.points = new ArrayList<ColorPoint>();
            this.points.add(new ColorPoint(0f, Color.red));
            this.points.add(new ColorPoint(1f, Color.black));
        } else {
            this.points = new ArrayList<ColorPoint> (points);
        }
        
        this.angle = angle;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.textureSource = null;
        this.texture = null;
        // A scale of 1 makes one tile exactly the image's pixel size.
        this.textureScale = 1;
        this.simpleBroadcast = simpleBroadcast;
        this.metaBroadcast = metaBroadcast;
    }
    
    public void setBroadcastsTo(Runnable simpleBroadcast, Runnable metaBroadcast) {
        this.simpleBroadcast = simpleBroadcast;
        this.metaBroadcast = metaBroadcast;
    }
    
    public PaintStyle getPaintStyle() {
        return paintStyle;
    }

    /**
     * Both broadcasts run, since a new style changes which properties addProperties would produce.
     */
    public void setPaintStyle(PaintStyle paintStyle) {
        this.paintStyle = paintStyle;
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
        if (metaBroadcast != null) {
            metaBroadcast.run();
        }
    }

    public List<ColorPoint> getPoints() {
        return points;
    }

    /**
     * The given stops are copied into the existing list object rather than replacing it.
     */
    public void setPoints(List<ColorPoint> points) {
        this.points.clear();
        this.points.addAll(points);
        
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }
    
    /**
     * Requires at least one stop; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public Color getColor() {
        return points.get(0).getColor();
    }
    
    public void setColor(Color color) {
        points.get(0).setColor(color);
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }
    
    public String getTextureSource() {
        return textureSource;
    }
    
    /**
     * The image is read synchronously before the broadcast, so listeners already see the new
     * texture.
     */
    public void setTextureSource(String textureSource) {
        this.textureSource = textureSource;
        loadTexture();
        
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }

    public double getTextureScale() {
        return textureScale;
    }

    /**
     * No reload is needed because createPaint reads the scale on every call.
     */
    public void setTextureScale(double textureScale) {
        this.textureScale = textureScale;
        
        if (simpleBroadcast != null) {
            simpleBroadcast.run();
        }
    }
    
    /**
     * Generates a paint, or returns a base color, if no paint can be built from
     * current settings.
     * @param shape shape to paint
     * @return paint or base color
     */
    public Paint createPaint(Shape shape) {
        // Example: a 100x50 image at scale 2 gives a 200x100 tile; with the shape centered at
        // (300,300), offsetX 0.5 and offsetY 0, the anchor is x = 100 + 300 - 100 = 300 and y = 0
        // + 300 - 50 = 250. TexturePaint repeats the tile from there. When TEXTURE style has no
        // image, control falls through to the checks below.
        if ((paintStyle == PaintStyle.TEXTURE) && (texture != null)) {
            double w = texture.getWidth() * textureScale;
            double h = texture.getHeight() * textureScale;
            TexturePaint paint = new TexturePaint(texture, new Rectangle2D.Double(
                    offsetX * w + shape.getBounds2D().getCenterX() - w / 2, 
                    offsetY * h + shape.getBounds2D().getCenterY() - h / 2, 
                    w, h));
            return paint;
        }
        
        // A single stop cannot form a gradient, so its color is returned for any style, including
        // a TEXTURE style whose image is missing.
        if ((points.size() == 1) || (paintStyle == PaintStyle.SOLID)) {
            return points.get(0).getColor();
        }
        
        // This local copy shadows the field, so padding stops for the conical loop never alter the
        // stored list.
        ArrayList<ColorPoint> points = new ArrayList<ColorPoint>(this.points);
        
        // Two black stops give the gradient constructors the two fractions they need.
        if (points.size() == 0) {
            points.add(new ColorPoint(0, Color.black));
            points.add(new ColorPoint(1, Color.black));
        }
        
        if (paintStyle == PaintStyle.CONICAL_GRADIENT) {
            //for conical gradient check if first and last points are missing
            //to generate a final loop
            boolean addFirst = points.get(0).getPoint() > 0.01;
            boolean addLast = points.get(points.size() - 1).getPoint() < 0.99;
            
            // Example: first stop red at 0.2 and last stop blue at 0.7 give totalDistance 0.3 +
            // 0.2 = 0.5, and the fraction 0.2 / 0.5 = 0.4 is passed to interpolateColor. The same
            // color c goes at 0 and at 1, so the wrap-around seam matches; only the end that is
            // missing past the 0.01/0.99 thresholds gets one.
            if (addFirst || addLast) {
                ColorPoint p1 = points.get(0);
                ColorPoint p2 = points.get(points.size() - 1);
                
                //the gap between the end and the beginning of the gradient equals
                //to the color on the borders of the gradient
                float totalDistance = (1 - p2.getPoint()) + p1.getPoint();
                Color c = ColorUtils.interpolateColor(p1.getColor(), p2.getColor(), p1.getPoint() / totalDistance);
                
                if (addFirst) {
                    points.add(0, new ColorPoint(0, c));
                }
                
                if (addLast) {
                    points.add(new ColorPoint(1, c));
                }
            }
        }

        // The arrays stay parallel. The Java gradient paints reject fractions that are not
        // strictly increasing within 0 to 1, so the stored stops must already be in that order.
        float[] positions = new float[points.size()];
        Color[] colors = new Color[points.size()];

        for (int i = 0; i < positions.length; i++) {
            positions[i] = (float) points.get(i).getPoint();
            colors[i] = points.get(i).getColor();
        }
        
        Rectangle2D bounds = shape.getBounds2D();
        // The radius is half the larger side: an 80x40 shape gives 40, so the gradient reaches the
        // shape's farther edges.
        double radius = Math.max(bounds.getWidth() / 2d, bounds.getHeight() / 2d);
        double cx = bounds.getCenterX();
        double cy = bounds.getCenterY();

        //radial gradient paint gives error if radius is zero
        if (radius < 2) {
            radius = 2;
        }

        // Offsets scale with the bounds. offsetX 0.5 on an 80-wide shape moves the center 40 units
        // right, onto the right edge, and the editor's -1..1 range allows up to a full width.
        if (paintStyle == PaintStyle.RADIAL_GRADIENT) {
            double dx = bounds.getWidth() * offsetX;
            double dy = bounds.getHeight() * offsetY;
            
            double ox = bounds.getCenterX() + dx;
            double oy = bounds.getCenterY() + dy;
            
            return new RadialGradientPaint((float) ox, (float) oy, (float) radius, positions, colors);
        } else if (paintStyle == PaintStyle.CONICAL_GRADIENT) {
            double dx = bounds.getWidth() * offsetX;
            double dy = bounds.getHeight() * offsetY;
            
            double ox = bounds.getCenterX() + dx;
            double oy = bounds.getCenterY() + dy;
            
            if (colors.length > 1) {
                return new ConicalGradientPaint(new Point2D.Double(ox, oy), positions, colors);
            } else if (colors.length == 1) {
                return colors[0];
            } else {
                return Color.black;
            }
        } else if (paintStyle == PaintStyle.LINEAR_GRADIENT) {
            // Both ends lie at radius distance from the center, in opposite directions. The
            // gradient therefore runs through the center across a full diameter, for example 100
            // units for a 100x60 shape, pointing toward angle in the units PointUtils.polar uses.
            Point2D start = PointUtils.polar(new Point2D.Double(cx, cy),
                    radius, angle - 180);
            Point2D end = PointUtils.polar(new Point2D.Double(cx, cy),
                    radius, angle);

            return new LinearGradientPaint(start, end, positions, colors);
        } else {
            // probably a texture that wasn't found, so use a fully
            // transparent color
            return new Color(0, 0, 0, 0);
        }
    }
    
    /**
     * Builds the translation key by uppercasing and replacing spaces with underscores, so
     * "Background Style" becomes "BACKGROUND_STYLE".
     */
    private String translate(String name) {
        return ApplicationInfo._translate(name.toUpperCase().replace(' ', '_'));
    }
    
    /**
     * Adds the style selector at startPriority, then the properties for the current style at the
     * following consecutive priorities. Each property receives the current value and a setter
     * reference, so the list must be rebuilt after the meta broadcast when the style changes.
     */
    public void addProperties(ArrayList<Property> props, String name, int startPriority) {
        props.add(new SelectionProperty<>(translate(name + " Style"), startPriority, 
                PaintStyle.values(), paintStyle, this::setPaintStyle));
        
        switch (paintStyle) {
            case SOLID: {
                props.add(new ColorProperty(translate(name + " Color"), 
                        startPriority + 1, getColor(), this::setColor));
                break;
            }
            
            case LINEAR_GRADIENT: {
                props.add(new LinearGradientProperty(translate(name + " Gradient"), 
                         startPriority + 1, points, this::setPoints));

                props.add(new AngleProperty(translate(name + " Angle"), startPriority + 2, 
                        getAngle(), this::setAngle));
                break;
            }
            
            case RADIAL_GRADIENT: {
                props.add(new RadialGradientProperty(translate(name + " Gradient"), 
                         startPriority + 1, points, this::setPoints));
                props.add(new DoubleRangeProperty(translate(name + " Radial Center X"), startPriority + 2, -1d, 1d, 
                       offsetX, 2, this::setOffsetX));
                props.add(new DoubleRangeProperty(translate(name + " Radial Center Y"), startPriority + 3, -1d, 1d, 
                       offsetY, 2, this::setOffsetY));
                break;
            }
            
            case CONICAL_GRADIENT: {
                props.add(new ConicalGradientProperty(translate(name + " Gradient"), 
                         startPriority + 1, points, this::setPoints));
                props.add(new DoubleRangeProperty(translate(name + " Radial Center X"), startPriority + 2, -1d, 1d, 
                       offsetX, 2, this::setOffsetX));
                props.add(new DoubleRangeProperty(translate(name + " Radial Center Y"), startPriority + 3, -1d, 1d, 
                       offsetY, 2, this::setOffsetY));
                break;
            }
            
            case TEXTURE: {
                // The chooser opens at the current texture file when a non-blank source is set,
                // and otherwise receives null.
                props.add(new FileProperty(translate(name + " Texture File"), startPriority + 1, true, () -> {
                    File file = null;

                    if ((textureSource != null) && (textureSource.length() > 0)) {
                        file = new File(textureSource);
                    }

                    return ApplicationInfo.chooseFileToOpen(null,
                            1, file);
                }, textureSource, this::setTextureSource));
                props.add(new DoubleRangeProperty(translate(name + " Texture Offset X"), startPriority + 2, -1d, 1d, 
                        offsetX, 2, this::setOffsetX));
                props.add(new DoubleRangeProperty(translate(name + " Texture Offset Y"), startPriority + 3, -1d, 1d, 
                        offsetY, 2, this::setOffsetY));
                // The scale is limited to between 0.01 and 2 times the value at which the image
                // keeps its pixel size.
                props.add(new DoubleRangeProperty(translate(name + " Texture Scale"), startPriority + 4, 0.01d, 2d, 
                        textureScale, 2, this::setTextureScale));
                break;
            }
        }
    }
    
    /**
     * Runs no broadcasts. The stops go into a new list object, so a list obtained earlier from
     * getPoints no longer reflects the helper.
     */
    public void readFromXML(XMLReaderHelper helper) {
        paintStyle = helper.getElementAsEnum("paintStyle",
                PaintStyle.class, PaintStyle.SOLID);
        
        ArrayList<ColorPoint> list = new ArrayList<ColorPoint>();

        // Only children named "point" are read, in document order. A missing colorPoints section
        // falls back to the red-to-black default.
        if (helper.containsTag("colorPoints")) {
            XMLReaderHelper pointsHelper = helper.getElementAsXML("colorPoints");

            for (int i = 0; i < pointsHelper.getNumberOfElements(); i++) {
                if ("point".equals(pointsHelper.getElementName(i))) {
                    XMLReaderHelper cpHelper = pointsHelper.getElementAsXML(i);

                    float pos = (float) cpHelper.getElementAsFloat("position");
                    Color color = cpHelper.getElementAsColor("color");
                    
                    list.add(new ColorPoint(pos, color));
                }
            }
        } else {
            list.add(new ColorPoint(0f, Color.red));
            list.add(new ColorPoint(1f, Color.black));
        }
        
        points = list;
        angle = helper.getElementAsDouble("angle", 0d);
        offsetX = helper.getElementAsDouble("offsetX", 0d);
        offsetY = helper.getElementAsDouble("offsetY", 0d);
        // The source path is restored without reloading the file; the image comes from the
        // embedded texture element and stays null when that element is absent.
        textureSource = helper.getElementAsString("textureSource", null);
        texture = helper.getElementAsImage("texture", null);
        textureScale = helper.getElementAsDouble("textureScale", 1d);
    }
    
    /**
     * Written in the same element names readFromXML reads, so a saved helper reloads with the same
     * settings.
     */
    public void writeToXML(XMLWriterHelper helper) {
        helper.write("paintStyle", paintStyle);

        helper.writeStartSection("colorPoints");

        for (ColorPoint cp : points) {
            helper.writeStartSection("point");
            helper.write("position", cp.getPoint());
            helper.write("color", cp.getColor());
            helper.writeEndSection("point");
        }

        helper.writeEndSection("colorPoints");
        
        helper.write("angle", angle);
        helper.write("offsetX", offsetX);
        helper.write("offsetY", offsetY);
        
        // The source and image are omitted when null, and readFromXML then defaults both to null.
        // Embedding the image lets a saved design load even if the file is gone.
        if (textureSource != null) {
            helper.write("textureSource", textureSource);
        }
        
        if (texture != null) {
            helper.write("texture", texture);
        }
        
        helper.write("textureScale", textureScale);
    }
    
    /**
     * Duplicates the paint style helper. The new PaintStyleHelper points to 
     * a different list of ColorPoints, but the texture BufferedImage (if 
     * available) is the same one.
     * 
     * @param simpleBroadcast
     * @param metaBroadcast
     * @return a helper with the same brush properties of the current one
     */
    public PaintStyleHelper duplicate(Runnable simpleBroadcast, Runnable metaBroadcast) {
        // The constructor copies the list but still shares the ColorPoint objects, so it is
        // cleared and refilled with duplicates. This keeps color edits in the copy from reaching
        // this helper.
        PaintStyleHelper copy = new PaintStyleHelper(paintStyle, points, angle, 
                offsetX, offsetY, simpleBroadcast, metaBroadcast);
        copy.points.clear();
        
        for (ColorPoint cp : points) {
            copy.points.add(cp.duplicate());
        }
        
        copy.textureSource = textureSource;
        // The BufferedImage is shared, not copied, as the method comment states.
        copy.texture = texture;
        copy.textureScale = textureScale;
        
        copy.setBroadcastsTo(simpleBroadcast, metaBroadcast);
        
        return copy;
    }   
    
    /**
     * A blank source or a failed read leaves texture null. ImageIO.read also returns null when no
     * reader supports the file format, so createPaint then skips the texture branch.
     */
    private void loadTexture() {
        if ((textureSource == null) || (textureSource.trim().length() <= 0)) {
            texture = null;
        } else {
            try {
                texture = ImageIO.read(new File(textureSource));
            } catch (IOException ex) {
                texture = null;
            }
        }
    }
    
    /**
     * Rescales the texture inside the paint.
     * @param scaleFactor amount to scale
     */
    public void rescale(double scaleFactor) {
        // Runs no broadcast and changes only the tile size; for example, scale 1.5 with factor 2
        // becomes 3.
        textureScale *= scaleFactor;
    }
}
