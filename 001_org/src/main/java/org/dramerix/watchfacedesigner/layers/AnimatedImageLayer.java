/*
 * Draws an animated image on the watch face, taking its frames first from a decoded GIF and then
 * from images added one by one. When the image is rebuilt, each frame is scaled and run through
 * the layer's effects, and render then picks the frame matching the current wall-clock time and
 * frame rate. A still image read with ImageIO is kept alongside as the fallback, and it is what
 * Java serialization stores. The scale, rotation and frame rate setters update a value and then
 * call invalidate and broadcastDataChanged. XML save and load carry the GIF bytes, the still image
 * and the added frames.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import com.madgag.gif.fmsware.GifDecoder;
import org.dramerix.watchfacedesigner.layers.utils.ImageInfo;
import org.dramerix.watchfacedesigner.layers.utils.ImageList;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class AnimatedImageLayer extends AbstractLayer {

	private static final long serialVersionUID = 1L;
	/**
	 * Multiplies the source frame size; zero or below makes createFrames drop all frames and makes
	 * render, renderImage and getFrameCount draw or report nothing.
	 */
	private double scale = 1.0d;
	private String filename;
	/**
	 * Degrees, turned into radians in render and renderImage and applied around the layer centre.
	 */
	private double rotation = 0.0d;
	/**
	 * Starts as a 1x1 transparent placeholder; readXMLProperties sets it to null when no still
	 * image was saved, which makes render reload it from filename.
	 */
	private transient BufferedImage loadedImage = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
	/**
	 * Null means there are no GIF frames, so only sourceImages count as frames.
	 */
	private transient GifDecoder gifDecoder = null;
	/**
	 * Raw GIF file contents, kept so XML saving can store the GIF and loading can decode it again.
	 */
	private transient byte[] gifBytes;
	private transient ImageList sourceImages = new ImageList();
	/**
	 * Index i holds getSourceFrame(i) after scaling and effects; null when there is no frame or
	 * the scale is not positive.
	 */
	private transient BufferedImage[] frames;
	/**
	 * Frames per second, never below 1 through setFrameRate; 15 gives about 66.7 ms per frame.
	 */
	private int frameRate = 15;
	private final static ResourceBundle translations = ResourceBundle.getBundle("org/dramerix/watchfacedesigner/translations");
	
	@Override
	public Layer duplicate() {
		AnimatedImageLayer dup = (AnimatedImageLayer) super.duplicate();
		// Arrays.copyOf is shallow, so the copied frames array holds the same BufferedImage
		// objects as this layer.
		dup.gifBytes = (gifBytes!=null) ? Arrays.copyOf(gifBytes, gifBytes.length) : null;
		dup.frames = (frames!=null) ? Arrays.copyOf(frames, frames.length) : null;
		dup.sourceImages = sourceImages.duplicate();
		return dup;
	}

	/**
	 * Scales this layer
	 * @param rescaleFactor The scaling
	 */
	@Override
	public void rescale(double rescaleFactor) {
		// Compounds with the current scale, e.g. 0.5 rescaled by 2 becomes 1.0.
		scale *= rescaleFactor;
		super.rescale(rescaleFactor);
	}

	public AnimatedImageLayer() {
		this(WatchProperties.standard.middle());
	}

	public AnimatedImageLayer(Point2D center) {
		super(ApplicationInfo._translate("ANIMATION"), center);
		
		// createFrames applies the effects to every frame itself.
		effectsAppliedDuringRender = true;
	}
	
	public AnimatedImageLayer(XMLReaderHelper reader) {
		this(WatchProperties.standard.middle());
		// Runs after the defaults are set, so a missing framerate tag still falls back to 15.
		readXMLProperties(reader);
	}
	
	@Override
	protected BufferedImage recreateImage() {
		// Frames are rebuilt before the superclass rebuild, so getFrame reflects the current scale
		// and effects during it.
		createFrames();
		return (super.recreateImage());
	}

	private void createFrames() {
		double sc = scale;
		int count = getSourceFrameCount();
		// With frames left null, getFrame falls back to loadedImage.
		if ((count==0)||(sc<=0)) {
			this.frames = null;
		} else {
			BufferedImage[] fr = new BufferedImage[count];
			for(int i=0;i<fr.length;i++) {
				fr[i] = getSourceFrame(i);
				double width = (fr[i].getWidth() * sc);
				double height = (fr[i].getHeight() * sc);
				// Scaling happens before the effects, so each effect, in list order, works on the
				// scaled frame.
				fr[i] = scaleImage((float) sc, fr[i]);
				for(LayerEffect le : getEffects()) {
					fr[i] = le.applyTo(fr[i]);
				}
			}
			this.frames = fr;
		}
	}
	
	/**
	 * Negative indexes become 0, an index past the end gives the first frame, and with no frames
	 * the still image is returned; e.g. with 3 frames, i=5 gives frames[0].
	 */
	public BufferedImage getFrame(int i) {
		if (i<0) i=0;
		if ((frames!=null)&&(frames.length>i)) {
			return frames[i];
		} else if ((frames!=null)&&(frames.length>0)) {
			return frames[0];
		} else {
			return loadedImage;
		}
	}

	@Override
	public Style getStyleCopy() {
		return new Style();
	}

	@Override
	public void setStyle(Style style) {
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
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
	
	public int getFrameRate() {
		return frameRate;
	}
	
	public void setFrameRate(int frameRate) {
		// Zero or negative values become 1, which keeps the per-frame time in render finite.
		this.frameRate = Math.max(1, frameRate);
		invalidateAndBroadcast();
	}

	@Override
	public void render(Graphics2D g, WatchData data) {
		long millis = System.currentTimeMillis();
		// Reloads the still image when XML loading left it null; on failure a 1x1 transparent
		// placeholder is set so later calls do not retry.
		if ((this.loadedImage==null)&&(filename!=null)&&(filename.trim().length()>0)) {
			try {
				loadImage(filename);
			} catch (IOException e) {
				loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			}
		}
		if ((scale<=0) || (loadedImage==null)) return;

		double timePerFrame = 1000.0/frameRate;
		
		Image img = null;
		if (getSourceFrameCount()>0) {
			// Example: at 15 fps one frame lasts 66.67 ms; millis 1000 gives round(15.0) = 15, and
			// with 4 frames 15 % 4 selects frame 3.
			int currentFrame = (int)(Math.round(millis/timePerFrame) % getSourceFrameCount());
			BufferedImage frame = getFrame(currentFrame);
			if (frame!=null) {
				img = frame;
			} else {
				double width = (loadedImage.getWidth() * scale);
				double height = (loadedImage.getHeight() * scale);
				// Used only when getFrame gives null, scaling the still image on the fly.
				img = loadedImage.getScaledInstance((int)Math.round(width), (int)Math.round(height), Image.SCALE_SMOOTH);
			}
		} else {
			double width = (loadedImage.getWidth() * scale);
			double height = (loadedImage.getHeight() * scale);
			img = loadedImage.getScaledInstance((int)Math.round(width), (int)Math.round(height), Image.SCALE_SMOOTH);
		}
		double width = img.getWidth(null);
		double height = (img.getHeight(null));
		// The translate is concatenated after the rotation, so the image is first centred on
		// _center and then turned about that point.
		AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(rotation), _center.getX(), _center.getY());
		trsf.translate(_center.getX()-(width/2), _center.getY()-(height/2));
		g.drawImage(img, trsf, null);
	}
	
	@Override
	public void renderImage(Graphics2D g) {
		if ((this.loadedImage==null)&&(filename!=null)&&(filename.trim().length()>0)) {
			try {
				loadImage(filename);
			} catch (IOException e) {
				loadedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			}
		}
		if ((scale<=0) || (loadedImage==null)) return;

		// Replaces the still image with the first processed frame, so later serialization and XML
		// saving store that frame.
		if (getSourceFrameCount()>0) {
			loadedImage = getFrame(0);
		}
		
		double width = loadedImage.getWidth();
		double height = loadedImage.getHeight();
		Image img = loadedImage;
		// Rotation about middle, with the image centred on it the same way render does.
		AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(rotation), middle.getX(), middle.getY());
		trsf.translate(middle.getX()-(width/2), middle.getY()-(height/2));
		g.drawImage(img, trsf, null);
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		// Kept in a variable so the file callback can show the scale after setImageFile resets it.
		DoubleRangeProperty scaleProperty = new DoubleRangeProperty(ApplicationInfo._translate("SCALE"),2402,0, 15, this.scale, 3, this::setScale);
		props.add(scaleProperty);
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("ROTATION"),2404,0,360.0, this.rotation, 1, this::setRotation));
		props.add(new FileProperty(ApplicationInfo._translate("IMAGE FILE"), 2400, true, ()->{
			File file = null;
			// The current file, if any, is handed to the chooser as its starting point.
			if ((filename!=null)&&(filename.length()>0)) file = new File(filename);
			return ApplicationInfo.chooseFileToOpen(null, 6, file);
		}, filename, (e)->{
			try {
				setImageFile(e);
				scaleProperty.setValue(scale);
			} catch (IOException e1) {
			}
		}));
		props.add(new IntRangeProperty("Frame Rate", 2401, 1, 50, frameRate, this::setFrameRate));
		return props;
	}

	public void setImageFile(String fileName) throws IOException {
		// The old name is captured before loadImage overwrites filename, so the scale resets to
		// 1.0 only when a different file is picked.
		String fname = filename;
		loadImage(fileName);
		if ((fname==null)||(!fname.equals(fileName))) {
			setScale(1.0);
		}
		// The file is read twice: once decoded into GIF frames, and once as raw bytes for saving.
		gifDecoder = new GifDecoder();
		gifDecoder.read(new FileInputStream(fileName));
		File file = new File(fileName);
		// The file length is cast to int, so the buffer size only fits files under 2 GB.
		byte[] contents = new byte[(int)file.length()];
		FileInputStream fis = new FileInputStream(file);
		fis.read(contents);
		fis.close();
		this.gifBytes = contents;
		invalidate();
		broadcastDataChanged();
	}

	private void loadImage(String filename) throws IOException {
		// ImageIO.read returns null when no reader accepts the format, and render then draws
		// nothing.
		BufferedImage bi = ImageIO.read(new File(filename));
		loadedImage = bi;
		this.filename = filename;
	}

	@Override
	public String toString() {
		return ApplicationInfo._translate("IMAGE");
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// The still image follows the default fields as PNG data, and readObject reads them back
		// in the same order.
		oos.defaultWriteObject();
		ImageIO.write(loadedImage, "png", oos);
	}
	
	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// Transient state is not restored beyond this, so after deserialization there are no GIF
		// frames or added frames, only the still image.
		this.loadedImage = ImageIO.read(ois);
		this.sourceImages = new ImageList();
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("scale", scale);
		// A null filename is written as an empty string.
		helper.write("filename", (filename!=null) ? filename : "");
		helper.write("rotation", rotation);
		helper.write("framerate", frameRate);
		if (loadedImage!=null) {
			helper.write("loadedImage", loadedImage);
		}
		if (gifBytes!=null) {
			helper.write("gif", gifBytes);
		}
		// Only the added frames are listed here, in order; the GIF frames come back from the gif
		// bytes.
		helper.writeStartSection("sourceImages");
		for(int i=0;i<sourceImages.size();i++) {
			helper.write("image", sourceImages.getImage(i));
		}
		helper.writeEndSection("sourceImages");
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		scale = helper.getElementAsDouble("scale");
		filename = helper.getElementAsString("filename");
		rotation = helper.getElementAsDouble("rotation");
		// Falls back to 15 when the tag is absent.
		frameRate = helper.getElementAsInt("framerate", 15);
		if (helper.containsTag("loadedImage")) {
			loadedImage = helper.getElementAsImage("loadedImage");
		} else {
			// Null makes render reload the image from filename.
			loadedImage = null;
		}
		if (helper.containsTag("gif")) {
			byte[] array = helper.getElementAsByteArray("gif");
			gifBytes = array;
			gifDecoder = new GifDecoder();
			// The decoder is rebuilt from the stored bytes rather than from the file.
			gifDecoder.read(new ByteArrayInputStream(array));
			invalidate();
		} else {
			gifDecoder = null;
		}
		// Replaces any frames added before instead of appending to them.
		sourceImages = new ImageList();
		if (helper.containsTag("sourceImages")) {
			XMLReaderHelper images = helper.getElementAsXML("sourceImages");
			for(int i=0;i<images.getNumberOfElements();i++) {
				sourceImages.add(new ImageInfo(images.getElementAsImage(i)));
			}
			invalidate();
		}
		broadcastDataChanged();
	}

	public int getFrameCount() {
		// Reports 0 whenever render would draw nothing.
		if ((scale<=0) || (loadedImage==null)) return 0;
		return getSourceFrameCount();
	}

	/**
	 * Adds one frame after the frames this layer already has (those of its GIF, then those added before).
	 * @param image the frame
	 * @param originalFilename the file the frame was loaded from, or null
	 */
	public void addSourceImage(BufferedImage image, String originalFilename) {
		sourceImages.add(new ImageInfo(originalFilename, image));
		invalidate();
	}

	private int getSourceFrameCount() {
		// GIF frames come first; a 10-frame GIF plus 2 added images gives 12, and index 11 maps to
		// sourceImages index 1.
		return ((gifDecoder!=null) ? gifDecoder.getFrameCount() : 0) + sourceImages.size();
	}

	private BufferedImage getSourceFrame(int i) {
		int gifFrames = (gifDecoder!=null) ? gifDecoder.getFrameCount() : 0;
		return (i<gifFrames) ? gifDecoder.getFrame(i) : sourceImages.getImage(i-gifFrames);
	}

}
