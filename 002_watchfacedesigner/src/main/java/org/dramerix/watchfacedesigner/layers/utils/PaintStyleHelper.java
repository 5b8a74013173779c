/*
 * Holds one layer's paint settings (style, color stops, gradient angle, offsets and a texture) and
 * turns them into an AWT Paint sized to a shape's bounds. Each setter stores its value and runs
 * simpleBroadcast when one is set. setPaintStyle also runs metaBroadcast, because the style
 * decides which editors addProperties builds. readFromXML and writeToXML share one tag layout, and
 * duplicate gives a copy with its own color stops and its own listeners.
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
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.LinearGradientProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.RadialGradientProperty;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class PaintStyleHelper {

    private PaintStyle paintStyle;
    /**
     * Color stops in order; the first one doubles as the solid color, so getColor, setColor and
     * createPaint need at least one entry.
     */
    private List<ColorPoint> points;
    private double angle;
    private double offsetX;
    private double offsetY;

    /**
     * textureSource is the file path; texture is the image loaded from it or read from XML, and is
     * null when none could be had.
     */
    private String textureSource;
    private BufferedImage texture;
    private double textureScale;

    /**
     * Either may be null, in which case setters change state silently.
     */
    private Runnable simpleBroadcast;
    private Runnable metaBroadcast;

    public PaintStyleHelper(Runnable simpleBroadcast, Runnable metaBroadcast) {
        this(PaintStyle.SOLID, null, 0.0, 0.0, 0.0, simpleBroadcast, metaBroadcast);
    }

    public PaintStyleHelper(Color color, Runnable simpleBroadcast, Runnable metaBroadcast) {
        this(PaintStyle.SOLID, null, 0.0, 0.0, 0.0, simpleBroadcast, metaBroadcast);
        // The null points give the red-to-black default, and only its first stop is recolored, so
        // the second stays black.
        points.get(0).setColor(color);
    }

    public PaintStyleHelper(Color color) {
        this(color, null, null);
    }

    public PaintStyleHelper(PaintStyle paintStyle, List<ColorPoint> points, double angle, double offsetX, double offsetY, Runnable simpleBroadcast, Runnable metaBroadcast) {
        this.paintStyle = paintStyle;
        if(points == null ) {
            this.points = new ArrayList<>();
            this.points.add(new ColorPoint(0.0f, Color.red));
            this.points.add(new ColorPoint(1.0f, Color.black));
        } else {
            // Only the list is copied; the ColorPoint objects are shared with the caller.
            this.points = new ArrayList<>(points);
        }
        this.angle = angle;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.textureSource = null;
        this.texture = null;
        this.textureScale = 1.0;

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

    public void setPaintStyle(PaintStyle paintStyle) {
        this.paintStyle = paintStyle;
        if(simpleBroadcast != null) simpleBroadcast.run();
        if(metaBroadcast != null) metaBroadcast.run();
    }

    public List<ColorPoint> getPoints() {
        return points;
    }

    /**
     * Keeps the same list object, so lists handed out by getPoints see the new stops; the
     * ColorPoint objects themselves are not copied.
     */
    public void setPoints(List<ColorPoint> points) {
        this.points.clear();
        this.points.addAll(points);
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public Color getColor() {
        return points.get(0).getColor();
    }

    public void setColor(Color color) {
        points.get(0).setColor(color);
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public String getTextureSource() {
        return textureSource;
    }

    public void setTextureSource(String textureSource) {
        this.textureSource = textureSource;
        // Loading comes before the broadcast so listeners that repaint already see the new image.
        loadTexture();
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public double getTextureScale() {
        return textureScale;
    }

    public void setTextureScale(double textureScale) {
        this.textureScale = textureScale;
        if(simpleBroadcast != null) simpleBroadcast.run();
    }

    public Paint createPaint(Shape shape) {
        // A TEXTURE style without a loaded image drops to the branch below: one stop gives its
        // color, while more stops match no gradient style and yield fully transparent black.
        if(paintStyle == PaintStyle.TEXTURE && texture != null) {
            double w = texture.getWidth() * textureScale;
            double h = texture.getHeight() * textureScale;
            // The tile is the image size times textureScale, centered on the shape and shifted by
            // offset times the tile size: a 100x50 image at scale 0.5 gives a 50x25 tile, and
            // offsetX 0.5 moves it 25 pixels right, half a tile.
            TexturePaint paint = new TexturePaint(
                    texture,
                    new Rectangle2D.Double(offsetX * w + shape.getBounds2D().getCenterX() - w/2.0,
                            offsetY * h + shape.getBounds2D().getCenterY() - h/2.0, w, h)
            );
            return paint;
        } else {
            // A single stop cannot form a gradient, so it paints flat in any style.
            if (points.size() == 1 || paintStyle == PaintStyle.SOLID) {
                return points.get(0).getColor();
            } else {
                // AWT gradient paints reject fractions that are not strictly increasing within 0
                // to 1, so the stops have to be kept sorted by position.
                float[] positions = new float[points.size()];
                Color[] colors = new Color[points.size()];
                for (int i = 0; i < positions.length; ++i) {
                    positions[i] = points.get(i).getPoint();
                    colors[i] = points.get(i).getColor();
                }

                Rectangle2D bounds = shape.getBounds2D();
                // The radius is half the longer side, so a 100x40 shape gives 50; the floor of 2
                // keeps the gradient from collapsing when the shape is tiny or empty.
                double radius = Math.max(bounds.getWidth() / 2.0, bounds.getHeight() / 2.0);
                double cx = bounds.getCenterX();
                double cy = bounds.getCenterY();
                if (radius < 2.0) {
                    radius = 2.0;
                }

                if (paintStyle == PaintStyle.RADIAL_GRADIENT) {
                    // The offsets are fractions of the bounds size: offsetX 0.5 on a shape 100
                    // wide moves the center 50 to the right, onto the edge.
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
                    return new ConicalGradientPaint(new Point2D.Double(ox, oy), positions, colors);
                } else if (paintStyle == PaintStyle.LINEAR_GRADIENT) {
                    // Start and end sit at opposite ends of a diameter at the given angle, so
                    // angle 0 runs left to right and 90 runs top to bottom in y-down space.
                    Point2D start = PointUtils.polar(new Point2D.Double(cx, cy), radius, angle - 180);
                    Point2D end = PointUtils.polar(new Point2D.Double(cx, cy), radius, angle);
                    return new LinearGradientPaint(start, end, positions, colors);
                }
                return new Color(0, 0, 0, 0);
            }
        }
    }

    public void addProperties(ArrayList<Property> props, String name, int startPriority) {
        // The style selector takes startPriority, and the style's own editors follow from
        // startPriority + 1 upward; every label is prefixed with name.
        props.add(new SelectionProperty(name + " Style", startPriority, PaintStyle.values(), paintStyle, this::setPaintStyle));


        // Only the current style's editors are built, so a list made before a style change lacks
        // the new style's editors.
        switch(paintStyle) {
            case SOLID:
                props.add(new ColorProperty(name + " Color", startPriority + 1, getColor(), this::setColor));
                break;
            case LINEAR_GRADIENT:
                props.add(new LinearGradientProperty(name + " Gradient", startPriority + 1, points, this::setPoints));
                props.add(new AngleProperty(name + " Angle", startPriority + 2, getAngle(), this::setAngle));
                break;
            case RADIAL_GRADIENT:
                props.add(new RadialGradientProperty(name + " Gradient", startPriority + 1, points, this::setPoints));
                props.add(new DoubleRangeProperty(name + " Radial Center X", startPriority + 2, -1.0, 1.0, offsetX, 2.0, this::setOffsetX));
                props.add(new DoubleRangeProperty(name + " Radial Center Y", startPriority + 3, -1.0, 1.0, offsetY, 2.0, this::setOffsetY));
                break;
            case CONICAL_GRADIENT:
                // The conical style reuses the linear gradient editor for its stops.
                props.add(new LinearGradientProperty(name + " Gradient", startPriority + 1, points, this::setPoints));
                props.add(new DoubleRangeProperty(name + " Radial Center X", startPriority + 2, -1.0, 1.0, offsetX, 2.0, this::setOffsetX));
                props.add(new DoubleRangeProperty(name + " Radial Center Y", startPriority + 3, -1.0, 1.0, offsetY, 2.0, this::setOffsetY));
                break;
            case TEXTURE:
                // The chooser starts from the current texture file when a non-empty path is set.
                props.add(new FileProperty(name + " Texture File", startPriority + 1, true, () -> {
                    File file = null;
                    if(textureSource != null && textureSource.length() > 0) {
                        file = new File(textureSource);
                    }
                    return ApplicationInfo.chooseFileToOpen(null, 1, file);
                }, textureSource, this::setTextureSource));
                props.add(new DoubleRangeProperty(name + " Texture Offset X", startPriority + 2, -1.0, 1.0, offsetX, 2.0, this::setOffsetX));
                props.add(new DoubleRangeProperty(name + " Texture Offset Y", startPriority + 3, -1.0, 1.0, offsetY, 2.0, this::setOffsetY));
                props.add(new DoubleRangeProperty(name + " Texture Scale", startPriority + 4, 0.01, 2.0, textureScale, 2.0, this::setTextureScale));
                break;
        }

    }

    public void readFromXML(XMLReaderHelper helper) {
        // Fields are set directly here, so no broadcast runs during loading.
        paintStyle = helper.getElementAsEnum("paintStyle", PaintStyle.class, PaintStyle.SOLID);
        ArrayList<ColorPoint> list = new ArrayList<>();
        // Without a colorPoints tag the red-to-black default is used; a tag with no point children
        // leaves the list empty, and children with other names are skipped.
        if (helper.containsTag("colorPoints")) {
            XMLReaderHelper pointsHelper = helper.getElementAsXML("colorPoints");
            for (int i = 0; i < pointsHelper.getNumberOfElements(); ++i) {
                if ("point".equals(pointsHelper.getElementName(i))) {
                    XMLReaderHelper cpHelper = pointsHelper.getElementAsXML(i);
                    float pos = cpHelper.getElementAsFloat("position");
                    Color color = cpHelper.getElementAsColor("color");
                    list.add(new ColorPoint(pos, color));
                }
            }
        } else {
            list.add(new ColorPoint(0.0f, Color.red));
            list.add(new ColorPoint(1.0f, Color.black));
        }
        // Replaces the list object, so lists fetched earlier through getPoints no longer track
        // this helper.
        points = list;

        angle = helper.getElementAsDouble("angle", 0.0);
        offsetX = helper.getElementAsDouble("offsetX", 0.0);
        offsetY = helper.getElementAsDouble("offsetY", 0.0);

        textureSource = helper.getElementAsString("textureSource", null);
        // The image is read back from the document itself, not reloaded from textureSource, so a
        // saved texture survives even if its file is gone.
        texture = helper.getElementAsImage("texture", null);
        textureScale = helper.getElementAsDouble("textureScale", 1.0);
    }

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

        // Null texture fields are left out, and readFromXML defaults them back to null.
        if(textureSource != null) helper.write("textureSource", textureSource);
        if(texture != null) helper.write("texture", texture);
        helper.write("textureScale", textureScale);
    }

    public PaintStyleHelper duplicate(Runnable simpleBroadcast, Runnable metaBroadcast) {
        // The constructor copies the list shallowly, so the list is cleared and refilled with
        // duplicated stops to keep edits to the copy from reaching this helper; the texture image
        // itself stays shared.
        PaintStyleHelper copy = new PaintStyleHelper(paintStyle, points, angle, offsetX, offsetY, simpleBroadcast, metaBroadcast);
        copy.points.clear();
        for(ColorPoint cp : points) {
            copy.points.add(cp.duplicate());
        }
        copy.textureSource = textureSource;
        copy.texture = texture;
        copy.textureScale = textureScale;
        copy.setBroadcastsTo(simpleBroadcast, metaBroadcast);
        return copy;
    }

    private void loadTexture() {
        // An empty or blank path, a read failure, or an image format ImageIO cannot decode (for
        // which ImageIO.read returns null) all leave texture null.
        if( textureSource != null && textureSource.trim().length() > 0) {
            try {
                texture = ImageIO.read(new File(textureSource));
            } catch (IOException ex) {
                texture = null;
            }
        } else {
            texture = null;
        }
    }

    /**
     * Multiplies the tile size: factor 2 turns scale 0.75 into 1.5. No broadcast runs, and the
     * result is not held to the 0.01 to 2 range the editor offers.
     */
    public void rescale(double scaleFactor) {
        textureScale *= scaleFactor;
    }
}
