/*
 * Packs a designed watch face into a zipped WatchMaker ".watch" archive, writing one XML layer
 * entry per layer for both the regular screen and a separate set of dim-screen layers that
 * subclasses supply through createDimLayers. exportWatchMaker drives the work: it writes scripts
 * and two JPEG previews, then dispatches each regular layer and then each dim layer by type to a
 * private exporter that writes its PNG or bitmap-font files into the archive and prints one XML
 * element. A two-slot counter array is shared by every exporter call, so image and font file names
 * stay unique across both passes. The dim layers are cached per panel and rebuilt when the panel
 * changes or clearDimLayers is called.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationDirection;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.FilesystemWriter;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.ZipFilesystemWriter;

/**
 * Abstract implementation of a WatchMakerExporter that uses different layers on
 * the dim screen than on the regular one.
 * 
 * 
 */
public abstract class DifferentLayersWatchMakerExporter extends AbstractWatchMakerExporter {

	/**
	 * Cached dim-screen layers, or null when they must be rebuilt on the next getDimLayers call.
	 */
	protected List<Layer> dimLayers;
	private WatchPanel panel; // Keeps the watchPanel for which the dim layers
								// were initialized

	public DifferentLayersWatchMakerExporter(String name) {
		super(name);
	}

	/**
	 * Initializes the dim layers for the given panel.
	 */
	public void initializeDimLayers(WatchPanel panel) {
		// Layers are built before the panel is recorded, so an exception from createDimLayers
		// leaves the previous cache key in place.
		dimLayers = createDimLayers(panel);
		this.panel = panel;
	}

	/**
	 * Clears the dim layers, forcing initialization again.
	 */
	public void clearDimLayers() {
		// Only the list is cleared; the remembered panel stays, but the null list alone is enough
		// to force a rebuild.
		dimLayers = null;
	}

	/**
	 * Returns the cache when it was built for this same panel instance (identity, not equals),
	 * otherwise rebuilds it, so a different panel never receives another panel's dim layers.
	 */
	protected List<Layer> getDimLayers(WatchPanel panel) {
		if (this.panel != panel || dimLayers == null)
			initializeDimLayers(panel);
		return dimLayers;
	}

	/**
	 * Duplicates all Layers into independent ones that can be used on export.
	 */
	protected List<Layer> createRegularLayers(WatchPanel panel) {
		// Each copy goes through duplicate, so exporting never changes the layers the panel is
		// showing.
		List<Layer> layers = new ArrayList<>();
		for (Layer l : panel.getSimpleLayers())
			layers.add(duplicate(l));
		return layers;
	}

	/**
	 * Generates the list of layers for the dim screen.
	 */
	protected abstract List<Layer> createDimLayers(WatchPanel panel);

	/**
	 * Any IOException from writing aborts the export, is logged at SEVERE and shows no dialog, so
	 * messages gathered up to that point are lost.
	 */
	@Override
	public void exportWatchMaker(WatchPanel watchPanel, File selectedDir) {
		try {
			int imageNumber;
			File imagesFolder = new File(selectedDir, "images");
			File bitmapFontsFolder = new File(selectedDir, "fonts_bm");
			File scriptsFolder = new File(selectedDir, "scripts");

			// Every file below is routed through this writer using paths under selectedDir, and
			// the archive is named after the chosen folder.
			FilesystemWriter sfw = new ZipFilesystemWriter(selectedDir, selectedDir.getName() + ".watch");

			// Export the scripts.
			exportScripts(sfw, new File(scriptsFolder, "script.txt"));

			// Create layers and export preview.
			List<Layer> layers = createRegularLayers(watchPanel);
			// The dim layers come from the cache rather than a fresh build, so they match what
			// getDimPreview showed.
			List<Layer> dimLayers = getDimLayers(watchPanel);
			// Both previews are rendered with the same fixed sample time, so the regular and dim
			// images show the same moment.
			exportRegularPreview(watchPanel, layers, new File(selectedDir, "preview.jpg"), sfw);
			exportRegularPreview(watchPanel, dimLayers, new File(selectedDir, "preview_dim.jpg"), sfw);

			File watch_xml = new File(selectedDir, "watch.xml");
			// The XML is gathered in memory and written into the archive only after every image
			// and font exists, since the layer loops below create those files as they print
			// entries.
			StringWriter sw = new StringWriter();
			PrintWriter watch = new PrintWriter(sw);

			// These are the variables necessary to create the watch.xml file.
			imageNumber = 0;
			int textNumber = 0;
			AutoRotation mode = AutoRotation.NONE;
			String watchName = selectedDir.getName();
			String description = "WatchFace Designer generated watch face";
			String tags = "12h,analog,date";
			String features = "12h Time,Analog,Date,Digital";
			String shape = "R";
			String author = "unknown";
			String webLink = "";
			// This prefix begins every image and font file name, keeping them apart from other
			// watches' assets.
			String prefix = makePrefixOf(watchName);
			// The name is escaped since it is written into an XML attribute.
			String escapedName = watchName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
					.replace(">", "&gt;");
			// Only the name is escaped; the other attribute values are literals defined just
			// above.
			watch.println("<Watch name=\"" + escapedName + "\" description=\"" + description + "\" tags=\"" + tags
					+ "\" features=\"" + features + "\" shape=\"" + shape + "\" author=\"" + author + "\" web_link=\""
					+ webLink
					+ "\" bg_color=\"000000\" ucolor_default=\"ffffff\" ind_loc=\"tc\" ind_bg=\"Y\" hotword_loc=\"tc\" hotword_bg=\"Y\">");
			List<String> messages = new ArrayList<String>();

			// Slot 0 counts images and slot 1 counts bitmap fonts. The array is shared by both
			// loops, so with two regular image layers and one dim image layer the files are img1,
			// img2 and img3.
			int[] numbers = { 0, 0 };
			// Regular layers are tagged with display "b" and dim layers with "d"; both passes
			// write into the same XML, regular first.
			for (Layer l : layers) {
				if (l instanceof DigitalClockLayer) {
					exportDigitalClockToWatchMaker((DigitalClockLayer) l, watch, numbers, selectedDir,
							bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "b");
				} else if (l instanceof ChargingIconLayer) {
					exportChargingIconToWatchMaker((ChargingIconLayer) l, watch, numbers, selectedDir,
							bitmapFontsFolder, imagesFolder, prefix, sfw, messages);
				} else if (l instanceof AnimatedImageLayer) {
					exportAnimatedImageLayerToWatchMaker((AnimatedImageLayer) l, watch, numbers, selectedDir,
							bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "b");
				} else {
					exportRegularLayerToWatchMaker(watchPanel, l, watch, numbers, selectedDir, imagesFolder, prefix, sfw,
							"b");
				}
			}
			for (Layer l : dimLayers) {
				if (l instanceof DigitalClockLayer) {
					exportDigitalClockToWatchMaker((DigitalClockLayer) l, watch, numbers, selectedDir,
							bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "d");
				} else if (l instanceof ChargingIconLayer) {
					exportChargingIconToWatchMaker((ChargingIconLayer) l, watch, numbers, selectedDir,
							bitmapFontsFolder, imagesFolder, prefix, sfw, messages);
				} else if (l instanceof AnimatedImageLayer) {
					exportAnimatedImageLayerToWatchMaker((AnimatedImageLayer) l, watch, numbers, selectedDir,
							bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "d");
				} else {
					exportRegularLayerToWatchMaker(watchPanel, l, watch, numbers, selectedDir, imagesFolder, prefix, sfw,
							"d");
				}
			}
			watch.println("</Watch>");
			watch.close();

			// The stream is finished by closeOutput below, and closeFilesystem must come after it
			// to pack the archive.
			OutputStream os = sfw.getOutputStreamFor(watch_xml);
			os.write(sw.toString().getBytes("UTF-8"));

			// Close and pack the file.
			sfw.closeOutput();
			sfw.closeFilesystem();

			// Warnings are collected during the loops and shown together once the archive has been
			// written, joined by HTML line breaks.
			if (messages.size() > 0) {
				String s = "<html>";
				for (String msg : messages)
					s += msg + "<br>";
				s += "</html>";
				JOptionPane.showMessageDialog(watchPanel, s);
			}
		} catch (IOException ex) {
			Logger.getLogger(WatchMakerIO.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void exportRegularPreview(WatchPanel watchPanel, List<Layer> layers, File file, FilesystemWriter fw)
			throws IOException {
		// Create preview files.
		WatchData previewData = new WatchData();
		// A fixed sample time keeps previews the same from one export to the next.
		previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
		writeJPEG(watchPanel.getWatchImage(layers, previewData, 512), file, fw);
	}

	private void exportDigitalClockToWatchMaker(DigitalClockLayer layer, PrintWriter watch, int[] numbers,
			File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw,
			List<String> messages, String mode) {
		int resolution = 512;
		// Editor pixels per exported pixel at the 512 export resolution. If the diameter were 400,
		// scale would be 0.78125, and a center 50 px right of the middle would give x = 50 /
		// 0.78125 = 64.
		double scale = (double) WatchProperties.standard.getDiameter() / resolution;
		double centerX = WatchProperties.standard.width / 2.0;
		double centerY = WatchProperties.standard.height / 2.0;
		int x = 0, y = 0;

		// Centers within half a pixel of the middle keep x and y at 0 instead of rounding to a
		// tiny offset.
		if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
			x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
			y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
		}

		if (layer.getClockType() == DigitalClockLayer.DigitalClockType.WEATHER) {
			// Weather and moon-phase layers become one sprite image each, laid out as a 3x3 grid
			// that the watch selects from by cond_value.
			numbers[0]++;
			int imageNumber = numbers[0];
			String imageName = prefix + "img" + imageNumber + ".png";

			Dimension dim = createWeatherSprite(layer, resolution, imagesFolder, imageName, fw);

			watch.println("    <Layer type=\"image_cond\" x=\"" + x + "\" y=\"" + y
					+ "\" gyro=\"0\" rotation=\"0\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\""
					+ imageName + "\" width=\"" + dim.width + "\" height=\"" + dim.height
					+ "\" color=\"ffffff\" cond_value=\"'{wci}' == '01d' and 1 or '{wci}' == '02d' and 2 or '{wci}' == '03d' and 3 or '{wci}' == '04d' and 4 or '{wci}' == '09d' and 5 or '{wci}' == '10d' and 6 or '{wci}' == '11d' and 7 or '{wci}' == '13d' and 8 or '{wci}' == '50d' and 9 or 1\" cond_grid=\"3x3\" display=\""
					+ mode + "\"/>");
		} else if (layer.getClockType() == DigitalClockLayer.DigitalClockType.MOONPHASE) {
			numbers[0]++;
			int imageNumber = numbers[0];
			String imageName = prefix + "img" + imageNumber + ".png";
			Dimension dim = createMoonPhaseSprite(layer, resolution, imagesFolder, imageName, fw);

			watch.println("    <Layer type=\"image_cond\" x=\"" + x + "\" y=\"" + y
					+ "\" gyro=\"0\" rotation=\"0\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\""
					+ imageName + "\" width=\"" + dim.width + "\" height=\"" + dim.height
					+ "\" color=\"ffffff\" cond_value=\"{wmp}\" cond_grid=\"3x3\" display=\"" + mode + "\"/>");
		} else {
			// The factor used to divide the calculated width to get the font
			// size on watch information.
			numbers[1]++;
			// Text clocks use a bitmap font rather than an image, so they take from the font
			// counter instead of the image counter.
			int fontNum = numbers[1];
			String bmFont = prefix + "fnt" + fontNum;
			// The size comes from the value createBitmapFont returns, scaled by a fixed factor; a
			// result above 345 only adds a warning, and the entry is still written with that size.
			int size = (int) Math
					.round(createBitmapFont(layer, resolution, bitmapFontsFolder, bmFont + ".png", fw) / 1.4545);
			if (size > 345)
				messages.add(ApplicationInfo._translate("WARNING_WATCHMAKER_FONT_LIMIT", size));

			watch.println("    <Layer type=\"text\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\""
					+ layer.getAngle() + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" text=\""
					+ getDigitalLayerText(layer) + "\" text_size=\"" + size + "\" anim_scale_x=\"100\""
					+ " anim_scale_y=\"100\" font=\"bm:" + bmFont
					+ "\" transform=\"n\" color_dim=\"ffffff\" color=\"ffffff\" display=\"" + mode + "\"/>");
		}
	}

	private void exportRegularLayerToWatchMaker(WatchPanel watchPanel, Layer layerGroup, PrintWriter watch,
			int[] numbers, File selectedDir, File imagesFolder, String prefix, FilesystemWriter fw, String mode)
			throws IOException {
		BufferedImage image;
		Layer first = layerGroup;

		AutoRotation mode2 = first.getAutoRotation();
		int resolution = 512;
		double scale = (double) WatchProperties.standard.getDiameter() / resolution;
		double centerX = WatchProperties.standard.width / 2.0;
		double centerY = WatchProperties.standard.height / 2.0;

		numbers[0]++;
		int imageNumber = numbers[0];
		String imageName = prefix + "img" + imageNumber + ".png";
		// Starts from the base rotation expression for the auto-rotation mode and its movement,
		// which the block below may wrap.
		String rotation = getWatchMakerRotation(mode2, first.getAutoRotationMovement());
		int x = 0, y = 0;

		// Create image.
		image = null;

		// Set the rotation movement.
		if (mode2 != AutoRotation.NONE) {
			// Multipliers above 1 wrap the expression as "(r)*3"; below -1 they divide by the
			// magnitude, as "(r)/2". The values -1, 0 and 1 leave it unchanged.
			if (first.getAutoRotationMultiplier() != 0) {
				if (first.getAutoRotationMultiplier() > 1)
					rotation = "(" + rotation + ")*" + first.getAutoRotationMultiplier();
				else if (first.getAutoRotationMultiplier() < -1)
					rotation = "(" + rotation + ")/" + (-first.getAutoRotationMultiplier());
			}
			// Negation is applied last, so a counter-clockwise layer with multiplier 3 becomes
			// "-((r)*3)".
			if (first.getAutoRotationDirection() == AutoRotationDirection.COUNTER_CLOCKWISE)
				rotation = "-(" + rotation + ")";
		}

		// Set the position of the layer.
		if (first instanceof AbstractLayer) {
			// Same object as first; the cast exposes center and image access.
			AbstractLayer layer = (AbstractLayer) layerGroup;
			if (Math.abs(centerX - layer.getCenter().getX()) > 0.5
					|| Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
				x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
				y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
			}

			// Export image without rotation.
			image = layer.getImage(resolution);
			// Cropping is done first so that the window test below works on the trimmed image.
			image = autoCropCentered(image);

			// This algorithm makes the position of the layer be always set to 0
			// at the potential cost of adding transparency.
			if (image.getWidth() >= resolution && image.getHeight() >= resolution) {
				// Picks a 512x512 window that bakes the layer's offset into the pixels. For a
				// 600x600 image with x=10 and y=-20, auxx = 300-10-256 = 34 and auxy = 300+20-256
				// = 64. Both windows fit (546 and 576 are at most 600), so the image is cut and
				// the offsets become 0.
				int auxx = image.getWidth() / 2 - x - resolution / 2;
				int auxy = image.getHeight() / 2 - y - resolution / 2;
				if (auxx >= 0 && auxy >= 0 && auxx + resolution <= image.getWidth()
						&& auxy + resolution <= image.getHeight()) {
					image = image.getSubimage(auxx, auxy, resolution, resolution);
					// When the window would fall outside the image, the full cropped image is kept
					// with its offsets.
					y = x = 0;
				}
			}
		} else {
			List<Layer> list = new ArrayList<>();
			list.add(layerGroup);
			// Layers that are not AbstractLayer are rendered by the panel on their own and keep
			// x=y=0, since no center is read for them.
			image = autoCropCentered(watchPanel.getWatchImage(list, resolution));
		}

		// Write image.
		ImageIO.write(image, "png", fw.getOutputStreamFor(new File(imagesFolder, imageName)));
		// Closes this image's stream inside the archive before the next file is opened.
		fw.closeOutput();

		watch.println("    <Layer type=\"image\" x=\"" + x + "\" y=\"" + y
				+ "\" gyro=\"0\" rotation=\"" + rotation
				+ "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\"" + imageName + "\" width=\""
				+ image.getWidth() + "\" height=\"" + image.getHeight() + "\" color=\"ffffff\" display=\"" + mode
				+ "\" />");
	}

	private void exportAnimatedImageLayerToWatchMaker(AnimatedImageLayer layer, PrintWriter watch, int[] numbers,
			File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw,
			List<String> messages, String mode) throws IOException {
		BufferedImage image;
		int imageNumber;
		Layer first = layer;

		AutoRotation mode2 = first.getAutoRotation();
		int resolution = 512;
		double scale = (double) WatchProperties.standard.getDiameter() / resolution;
		double centerX = WatchProperties.standard.width / 2.0;
		double centerY = WatchProperties.standard.height / 2.0;
		String rotation = getWatchMakerRotation(mode2, first.getAutoRotationMovement());
		String disp = mode; // The display value.

		int x = 0, y = 0;

		// Set the rotation movement.
		if (mode2 != AutoRotation.NONE) {
			if (first.getAutoRotationMultiplier() != 0) {
				if (first.getAutoRotationMultiplier() > 1)
					rotation = "(" + rotation + ")*" + first.getAutoRotationMultiplier();
				else if (first.getAutoRotationMultiplier() < -1)
					rotation = "(" + rotation + ")/" + (-first.getAutoRotationMultiplier());
			}
			if (first.getAutoRotationDirection() == AutoRotationDirection.COUNTER_CLOCKWISE) {
				rotation = "-(" + rotation + ")";
			}
		}

		// Set the position of the layer.
		if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
			x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
			y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
		}

		// Write each frame as a separate image, collecting their names.
		String images = "";
		int mw = 0, mh = 0;
		for (int i = 0; i < layer.getFrameCount(); i++) {
			numbers[0]++;
			imageNumber = numbers[0];
			String imageName = prefix + "img" + imageNumber + ".png";
			images += (i > 0 ? "`" + imageName : imageName);

			// Render image with effect.
			image = getRotatedFrame(layer, i, resolution);
			// Frames may differ in size after rotation, so the entry reports the largest width and
			// height seen.
			mw = Math.max(mw, image.getWidth());
			mh = Math.max(mh, image.getHeight());

			// Write image.
			ImageIO.write(image, "png", fw.getOutputStreamFor(new File(imagesFolder, imageName)));
		}

		// Close and pack the image file.
		fw.closeOutput();

		// Integer milliseconds per frame; 24 fps gives 41. A frame rate of 0 throws
		// ArithmeticException, which the IOException handler does not catch.
		int delay = 1000 / layer.getFrameRate();
		watch.println("    <Layer type=\"image_gif\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\"" + rotation
				+ "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\"" + images + "\" width=\"" + mw
				+ "\" height=\"" + mh + "\" gif_delay=\"" + delay + "\" color=\"ffffff\" display=\"" + disp + "\" />");
	}

	private void exportChargingIconToWatchMaker(ChargingIconLayer digitalClockLayer, PrintWriter watch, int[] numbers,
			File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter sfw,
			List<String> messages) {

		messages.add(ApplicationInfo._translate("WARNING: CHARGING ICON IS NOT YET SUPPORTED ON WATCHMAKER EXPORT"));
	}

	/**
	 * The copy has background rendering turned off when it is an AbstractLayer; any other copy is
	 * returned as is.
	 */
	protected Layer duplicate(Layer layer) {
		Layer dup = layer.duplicate();
		if (dup instanceof AbstractLayer) {
			((AbstractLayer) dup).setBackgroundRenderingAllowed(false);
		}
		return dup;
	}

	/**
	 * Uses the same cached dim layers and sample time as the export, so this preview matches
	 * preview_dim.jpg.
	 */
	@Override
	public BufferedImage getDimPreview(WatchPanel watchPanel) {
		WatchData previewData = new WatchData();
		previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
		return watchPanel.getWatchImage(getDimLayers(watchPanel), previewData, 512);
	}
}
