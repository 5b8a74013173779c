/*
 * A watch-face layer that draws a bitmap loaded from a file, scaled, stretched vertically by an
 * aspect ratio and rotated about the layer's middle point. The bitmap is transient: renderImage
 * loads it when it is absent, custom Java serialization carries it as PNG, and the XML writer
 * stores it when present. Each setter and property editor ends by calling invalidate and
 * broadcastDataChanged. Choosing a different file resets scale and aspect ratio to 1 and pushes
 * those values back into the editors. Colour inversion rewrites the in-memory pixels and leaves
 * the filename unchanged.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.ShortLookupTable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.ActionProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ImageLayer extends AbstractLayer {
    private static final long serialVersionUID = 1L;

    private double scale;
    private double aspectRatio;
    private String filename;
    private double rotation;
    /**
     * Skipped by default serialization, so writeObject and readObject carry it separately as PNG.
     */
    private transient BufferedImage loadedImage;

    @Override
    public void rescale(double rescaleFactor) {
        // Scale compounds, so a scale of 2.0 rescaled by 0.5 becomes 1.0.
        scale *= rescaleFactor;
        super.rescale(rescaleFactor);
    }

    public ImageLayer(Point2D center) {
        super(ApplicationInfo._translate("IMAGE"), center);
        scale = 1.0;
        aspectRatio = 1.0;
        rotation = 0.0;
        // A 1x1 transparent placeholder gives a new layer something to draw. With the empty
        // filename, renderImage never tries to load a file.
        loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        filename = "";
    }

    public ImageLayer(XMLReaderHelper reader) {
        // The centre given here is provisional, and readXMLProperties then fills in the stored
        // state.
        super(ApplicationInfo._translate("IMAGE"), WatchProperties.standard.middle());
        readXMLProperties(reader);
    }

    @Override
    public Style getStyleCopy() {
        return new Style();
    }

    @Override
    public void setStyle(Style style) {
        // Ignored, styles dont affect image layer
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
        invalidate();
        broadcastDataChanged();
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        invalidate();
        broadcastDataChanged();
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
        invalidate();
        broadcastDataChanged();
    }

    @Override
    public void renderImage(Graphics2D g) {

        // The image is loaded only when none is held and the filename is not blank. A failed read
        // installs a 1x1 blank image, so later renders do not retry the read.
        if ((loadedImage == null) && (filename != null) && (filename.trim().length() > 0)) {
            try {
                loadImage(filename);
            } catch (IOException ex) {
                loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            }
        }

        // A scale of zero or less draws nothing.
        if (scale > 0 && loadedImage != null) {
            double width = loadedImage.getWidth() * scale;
            // Aspect ratio divides only the height. For example, a 200x100 image at scale 1.5 and
            // ratio 2 is drawn 300 wide and 75 tall.
            double height = (loadedImage.getHeight() * scale) / aspectRatio;
            Image img = loadedImage.getScaledInstance((int) Math.round(width), (int) Math.round(height),
                    Image.SCALE_SMOOTH);

            // Rotation is in degrees about the layer's middle. Because the translate is
            // concatenated after the rotate, it is applied to the image first. The image is
            // therefore centred on middle and then rotated around that same point.
            AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(rotation), middle.getX(),
                    middle.getY());

            trsf.translate(middle.getX() - width / 2, middle.getY() - height / 2);
            g.drawImage(img, trsf, null);
        }
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();

        // Scale and aspect ratio editors are kept in finals so the file callback below can refresh
        // them.
        final DoubleRangeProperty scaleProperty = new DoubleRangeProperty(
                ApplicationInfo._translate("SCALE"), 1171,
                0.0, 15.0, scale, 3,
                this::setScale);
        props.add(scaleProperty);

        final DoubleRangeProperty aspectRatioProperty = new DoubleRangeProperty(
                ApplicationInfo._translate("ASPECT RATIO"), 1172,
                0.0, 10.0, aspectRatio, 2,
                this::setAspectRatio);
        props.add(aspectRatioProperty);

        props.add(new DoubleRangeProperty(
                ApplicationInfo._translate("ROTATION"), 1173,
                0.0, 360.0, rotation, 1,
                this::setRotation));

        props.add(new FileProperty(
                ApplicationInfo._translate("IMAGE FILE"), 1170, true,
                () -> {
                    // The file chooser starts from the current file when a filename is set.
                    File file = null;
                    if (filename != null && filename.length() > 0) {
                        file = new File(filename);
                    }
                    return ApplicationInfo.chooseFileToOpen(null, 1, file);
                }, filename,
                imageFile -> {
                    try {
                        setImageFile(imageFile);
                        // setImageFile may have reset scale and aspect ratio to 1, so the editors
                        // are updated to match. A failed load throws before anything is assigned,
                        // so image and settings stay as they were.
                        scaleProperty.setValue(scale);
                        aspectRatioProperty.setValue(aspectRatio);
                    } catch (IOException ex) {
                        // Ignored
                    }
                }));

        props.add(new ActionProperty(
                ApplicationInfo._translate("INVERT COLORS"), 1174,
                event -> {
                    if (loadedImage != null) {
                        short[] Array_Blue = new short[256];
                        short[] Array_Green = new short[256];
                        short[] Array_Red = new short[256];
                        short[] Array_Alpha = new short[256];
                        // Each colour channel value i maps to 255 - i, so red 30 becomes 225,
                        // while alpha maps to itself.
                        for (short i = 0; i < 256; i++) {
                            short s = (short) (255 - i);
                            Array_Red[i] = Array_Green[i] = Array_Blue[i] = s;
                            Array_Alpha[i] = i;
                        }

                        short[][] data = new short[][] { Array_Red, Array_Green, Array_Blue, Array_Alpha };

                        // Drawing onto a fresh TYPE_INT_ARGB image gives the op four bands in red,
                        // green, blue, alpha order whatever the source type was. This matches the
                        // order of the table rows.
                        BufferedImage dstImage = new BufferedImage(loadedImage.getWidth(),
                                loadedImage.getHeight(),
                                BufferedImage.TYPE_INT_ARGB);

                        Graphics2D g = (Graphics2D) dstImage.createGraphics();
                        g.drawImage(loadedImage, 0, 0, null);
                        g.dispose();

                        LookupTable lookupTable = new ShortLookupTable(0, data);
                        LookupOp op = new LookupOp(lookupTable, null);
                        // A null destination makes filter allocate the result image.
                        loadedImage = op.filter(dstImage, null);

                        invalidate();
                        broadcastDataChanged();
                    }
                }));

        return props;
    }

    public void setImageFile(String imageFile) throws IOException {
        // The old name is captured before loadImage overwrites it. Scale and aspect ratio are then
        // reset only when a different file was chosen, so reloading the same file keeps them.
        String fname = filename;
        loadImage(imageFile);
        if (fname == null || !fname.equals(imageFile)) {
            setScale(1);
            setAspectRatio(1);
        }
        invalidate();
        broadcastDataChanged();
    }

    private void loadImage(String filename) throws IOException {
        BufferedImage bi = ImageIO.read(new File(filename));
        loadedImage = bi;
        // The filename is recorded only after the read succeeds.
        this.filename = filename;
    }

    @Override
    public String toString() {
        return ApplicationInfo._translate("IMAGE");
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        // Writing a placeholder when no image is held keeps the stream layout fixed. readObject
        // can then always read one image after the default fields.
        BufferedImage image = loadedImage != null ? loadedImage
                : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        ImageIO.write(image, "png", oos);
    }

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        // The read must follow the same order as writeObject: default fields first, then the PNG.
        loadedImage = ImageIO.read(ois);
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("scale", scale);
        helper.write("aspectRatio", aspectRatio);
        helper.write("filename", filename);
        helper.write("rotation", rotation);
        // The image is optional in XML output.
        if (loadedImage != null) {
            helper.write("loadedImage", loadedImage);
        }
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        scale = helper.getElementAsDouble("scale");
        aspectRatio = helper.getElementAsDouble("aspectRatio");
        filename = helper.getElementAsString("filename");
        rotation = helper.getElementAsDouble("rotation");
        if (helper.containsTag("loadedImage")) {
            loadedImage = helper.getElementAsImage("loadedImage");
        } else {
            // With no stored image, the field is left null so renderImage reloads from the
            // filename.
            loadedImage = null;
        }
        broadcastDataChanged();
    }
}
