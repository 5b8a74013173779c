package org.dramerix.watchfacedesigner.layers;

import java.awt.Dimension;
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

/**
 * A layer of type IMAGE, which simply draws an image.
 * 
 */
public class ImageLayer extends AbstractLayer {
	private static final long serialVersionUID = 1L;

	/**
	 * The scale to apply to the image.
	 */
	private double scale;
	/**
	 * The aspect ratio to apply to the image.
	 */
	private double aspectRatio;
	/**
	 * The name of the file from which the image was loaded.
	 */
	private String filename;
	/**
	 * The rotation of the image.
	 */
	private double rotation;
	/**
	 * The image.
	 */
	private transient BufferedImage loadedImage;

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#rescale(double)
	*/
	@Override
	public void rescale(final double rescaleFactor) {
		// Multiplying the scale keeps the image in proportion with the rest of the rescaled layer.
		scale *= rescaleFactor;

		super.rescale(rescaleFactor);
	}

	/**
	 * Creates an IMAGE layer, at the middle of the watch.
	 */
	public ImageLayer() {
		this(WatchProperties.standard.middle());
	}
	/**
	 * Creates an IMAGE layer, at the specified center.
	 * @param center the center of the layer
	 */
	public ImageLayer(final Point2D center) {
		super(ApplicationInfo._translate("IMAGE"), center);

		scale = 1;
		aspectRatio = 1;
		rotation = 0;

		// A 1x1 transparent placeholder keeps the image non-null until a file is chosen.
		loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

		filename = "";
	}
	/**
	 * Creates an IMAGE layer from the XML data specified (e.g.
	 * extracted from a save file).
	 * @param reader the XML data containing the needed properties
	 */
	public ImageLayer(final XMLReaderHelper reader) {
		super(ApplicationInfo._translate("IMAGE"), WatchProperties.standard.middle());

		readXMLProperties(reader);
	}


	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#getStyleCopy()
	*/
	@Override
	public Style getStyleCopy() {
		return new Style();
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#setStyle(org.dramerix.watchfacedesigner.layers.utils.Style)
	*/
	@Override
	public void setStyle(final Style style) {
	}


	/**
	 * Gets the scale for the image.
	 * @return the scale
	 */
	public double getScale() {
		return scale;
	}
	/**
	 * Sets the scale for the image.
	 * @param scale the new scale
	 */
	public void setScale(final double scale) {
		this.scale = scale;
		invalidate();
		broadcastDataChanged();
	}
	/**
	 * Gets the aspect ratio for the image.
	 * @return the aspect ratio
	 */
	public double getAspectRatio() {
		return aspectRatio;
	}
	/**
	 * Sets the aspect ratio for the image.
	 * @param aspectRatio the new aspect ratio
	 */
	public void setAspectRatio(final double aspectRatio) {
		this.aspectRatio = aspectRatio;
		invalidate();
		broadcastDataChanged();
	}
	/**
	 * Gets the rotation for the image.
	 * @return the rotation
	 */
	public double getRotation() {
		return rotation;
	}
	/**
	 * Sets the rotation for the image.
	 * @param rotation the new rotation
	 */
	public void setRotation(final double rotation) {
		this.rotation = rotation;
		invalidate();
		broadcastDataChanged();
	}


	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#getNeededImageSize()
	*/
	@Override
	public Dimension getNeededImageSize() {
		if ((loadedImage == null) && (filename != null) && (filename.trim().length() > 0)) {
			// Try to load the image in case this is called before the image is rendered
			try {
				loadImage(filename);
			} catch (final IOException e) {
				// A file that fails to load is replaced by a 1x1 transparent image, so later calls
				// do not try to load it again.
				loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			}
		}

		// A scale or aspect ratio of zero or less, or no image, gives a 1x1 size instead of an
		// empty or negative one.
		if ((scale > 0) && (aspectRatio > 0) && (loadedImage != null)) {
			final double width = loadedImage.getWidth() * scale;
			// The aspect ratio only divides the height. For example, a 100 px high image at scale
			// 2 with aspect ratio 4 is 50 px high.
			final double height = (loadedImage.getHeight() * scale) / aspectRatio;

			// Rounding up makes sure the rounded image drawn in renderImage always fits in the
			// size requested here.
			return new Dimension((int) Math.ceil(width), (int) Math.ceil(height));
		} else {
			return new Dimension(1, 1);
		}
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#renderImage(java.awt.Graphics2D)
	*/
	@Override
	public void renderImage(final Graphics2D g) {
		if ((loadedImage == null) && (filename != null) && (filename.trim().length() > 0)) {
			// Try to load the image in case this is called before the image is rendered
			try {
				loadImage(filename);
			} catch (final IOException e) {
				loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			}
		}

		if ((scale > 0) && (aspectRatio > 0) && (loadedImage != null)) {
			final double width = loadedImage.getWidth() * scale;
			final double height = (loadedImage.getHeight() * scale) / aspectRatio;

			final Image img = loadedImage.getScaledInstance((int) Math.round(width), (int) Math.round(height), Image.SCALE_SMOOTH);

			// Compute the transformation so that the image is centered properly
			final AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(rotation), middle.getX(), middle.getY());
			// The rotation pivots on the layer middle and is applied after this translation, so
			// the image is first placed with its centre on the middle, then turned about that
			// point. For example, a 200x100 image at scale 0.5 and aspect ratio 1 becomes 100x50,
			// with its top-left corner at middle minus (50, 25).
			trsf.translate(middle.getX() - width / 2, middle.getY() - height / 2);

			g.drawImage(img, trsf, null);
		}
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#getProperties()
	*/
	@Override
	public ArrayList<Property> getProperties() {
		final ArrayList<Property> props = super.getProperties();

		final DoubleRangeProperty scaleProperty = new DoubleRangeProperty(ApplicationInfo._translate("SCALE"), 1171, 0, 15, scale, 3, 0.5, this::setScale);
		props.add(scaleProperty);
		final DoubleRangeProperty aspectRatioProperty = new DoubleRangeProperty(ApplicationInfo._translate("ASPECT RATIO"), 1172, 0, 10, aspectRatio, 2, this::setAspectRatio);
		props.add(aspectRatioProperty);
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("ROTATION"), 1173, 0, 360, rotation, 1, this::setRotation));
		props.add(new FileProperty(ApplicationInfo._translate("IMAGE FILE"), 1170, true, () -> {
					File file = null;
					if ((filename != null) && (filename.length() > 0)) {
						file = new File(filename);
					}
					return ApplicationInfo.chooseFileToOpen(null, 1, file);
				}, filename, e -> {
					try {
						setImageFile(e);
						// The property widgets are refreshed because setImageFile may have reset
						// scale and aspect ratio to 1.
						scaleProperty.setValue(scale);
						aspectRatioProperty.setValue(aspectRatio);
					} catch (final IOException e1) {
					}
				}));

		props.add(new ActionProperty(ApplicationInfo._translate("INVERT COLORS"), 1174, e -> {
					if (loadedImage != null) {
						final short[] red = new short[256];
						final short[] green = new short[256];
						final short[] blue = new short[256];
						final short[] alpha = new short[256];
						// Colour channels map i to 255 - i (0 becomes 255, 200 becomes 55), while
						// alpha maps to itself so transparency is kept.
						for (short i = 0; i < 256; i++) {
							final short s = (short) (255 - i);
							blue[i] = green[i] = red[i] = s;
							alpha[i] = i;
						}
						final short[][] data = { red, green, blue, alpha };

						// The image is copied into a TYPE_INT_ARGB image so that it always has
						// four bands in red, green, blue, alpha order, matching the four tables
						// passed to the lookup.
						final BufferedImage dstImage = new BufferedImage(loadedImage.getWidth(), loadedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
						final Graphics2D g = dstImage.createGraphics();
						g.drawImage(loadedImage, 0, 0, null);
						g.dispose();

						final LookupTable lookupTable = new ShortLookupTable(0, data);
						final LookupOp op = new LookupOp(lookupTable, null);
						loadedImage = op.filter(dstImage, null);

						invalidate();
						broadcastDataChanged();
					}
				}));

		return props;
	}

	public void setImageFile(final String e) throws IOException {
		// The old name must be kept before loadImage overwrites the field, or the comparison below
		// would always find the names equal.
		final String fname = filename;
		loadImage(e);

		// Reloading the same file keeps the user's scale and aspect ratio. Only a different file
		// resets them to 1.
		if ((fname == null) || !fname.equals(e)) {
			// Reset scale and aspect ratio, since a different image is loaded
			setScale(1);
			setAspectRatio(1);
		}

		invalidate();
		broadcastDataChanged();
	}

	private void loadImage(final String filename) throws IOException {
		// If no reader handles the file, ImageIO.read returns null. The name is still stored, so
		// later calls try to load it again.
		final BufferedImage bi = ImageIO.read(new File(filename));

		loadedImage = bi;
		this.filename = filename;
	}

	@Override
	public String toString() {
		return ApplicationInfo._translate("IMAGE");
	}

	private void writeObject(final ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		// The image is transient, so it is written as PNG after the default fields, and readObject
		// must read it back in the same order.
		ImageIO.write(loadedImage, "png", oos);
	}
	private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		loadedImage = ImageIO.read(ois);
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#writeXMLProperties(org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper)
	*/
	@Override
	protected void writeXMLProperties(final XMLWriterHelper helper) {
		super.writeXMLProperties(helper);

		helper.write("scale", scale);
		helper.write("aspectRatio", aspectRatio);
		helper.write("filename", filename);
		helper.write("rotation", rotation);
		if (loadedImage != null) {
			helper.write("loadedImage", loadedImage);
		}
	}

	/*
	* (non-Javadoc)
	* @see org.dramerix.watchfacedesigner.layers.AbstractLayer#readXMLProperties(org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper)
	*/
	@Override
	public  void readXMLProperties(final XMLReaderHelper helper) {
		super.readXMLProperties(helper);

		scale = helper.getElementAsDouble("scale");
		aspectRatio = helper.getElementAsDouble("aspectRatio");
		filename = helper.getElementAsString("filename");
		rotation = helper.getElementAsDouble("rotation");
		// A file without a stored image leaves loadedImage null, so it is loaded from filename
		// when it is first needed.
		if (helper.containsTag("loadedImage")) {
			loadedImage = helper.getElementAsImage("loadedImage");
		} else {
			loadedImage = null;
		}

		broadcastDataChanged();
	}
}
