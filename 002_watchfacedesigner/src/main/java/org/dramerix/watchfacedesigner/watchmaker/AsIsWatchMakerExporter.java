/*
 * Exports the design unchanged as a zipped ".watch" archive named after the chosen folder, holding
 * two JPEG previews, PNG images, bitmap fonts and a watch.xml. exportWatchMaker builds the XML in
 * memory while walking the panel's simplified layer groups. It hands each group to a type-specific
 * method, which writes its assets through the shared FilesystemWriter and appends one Layer
 * element. A two-slot counter array passed to those methods keeps image and font file names unique
 * across the archive. Warnings are collected in a list and shown together in one dialog at the
 * end.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import com.jhlabs.image.HSBAdjustFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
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
import org.dramerix.watchfacedesigner.CustomLayerRenderer;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationDirection;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.FilesystemWriter;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.ZipFilesystemWriter;

public class AsIsWatchMakerExporter extends AbstractWatchMakerExporter {

    public AsIsWatchMakerExporter() {
        super(ApplicationInfo._translate("AS DESIGNED"));
    }

    /**
     * Order matters here: previews and layer assets enter the archive while the groups are
     * visited, but watch.xml is written only after the closing tag, from the StringWriter, and the
     * filesystem is closed last. An IOException at any step skips everything after it, including
     * the message dialog, and is only logged. Other exceptions, such as an ArithmeticException
     * from an animated layer, are not caught here.
     */
    @Override
    public void exportWatchMaker(WatchPanel watchPanel, File selectedDir) {
        try {
            File imagesFolder = new File(selectedDir, "images");
            File bitmapFontsFolder = new File(selectedDir, "fonts_bm");
            // All output goes through fw; the File objects built from selectedDir below are only
            // handed to it as target paths.
            FilesystemWriter fw = new ZipFilesystemWriter(selectedDir, selectedDir.getName() + ".watch");
            exportRegularPreview(watchPanel, new File(selectedDir, "preview.jpg"), fw);
            exportDimPreview(watchPanel, new File(selectedDir, "preview_dim.jpg"), fw);
            File watch_xml = new File(selectedDir, "watch.xml");
            StringWriter sw = new StringWriter();
            PrintWriter watch = new PrintWriter(sw);
            int imageNumber = 0;
            int textNumber = 0;
            AutoRotation mode = AutoRotation.NONE;
            String watchName = selectedDir.getName();
            String description = "WatchFace Designer generated watch face";
            String tags = "12h,analog,date";
            String features = "12h Time,Analog,Date,Digital";
            String shape = "R";
            String author = "unknown";
            String webLink = "";
            String prefix = makePrefixOf(watchName);
            // Only the watch name is escaped, because it comes from the folder name; every other
            // attribute value is a fixed literal.
            watch.println("<Watch name=\"" + escapeXmlAttribute(watchName) + "\" description=\"" + description + "\" tags=\"" + tags + "\" features=\"" + features + "\" shape=\"" + shape + "\" author=\"" + author + "\" web_link=\"" + webLink + "\" bg_color=\"000000\" ucolor_default=\"ffffff\" ind_loc=\"tc\" ind_bg=\"Y\" hotword_loc=\"tc\" hotword_bg=\"Y\">");
            List<List<Layer>> byAutoRotation = watchPanel.getSimplifiedLayers();
            AutoRotationDirection[] directions = new AutoRotationDirection[AutoRotation.values().length];
            for (int i = 0; i < directions.length; i++) {
                directions[i] = AutoRotationDirection.CLOCKWISE;
            }
            List<String> messages = new ArrayList<>();
            // Each export method increments a slot before using it, so the first image is named
            // prefix + "img1.png" and the first font prefix + "font1".
            int[] numbers = new int[]{0, 0}; // [rendered_image_number, bitmap_font_number]
            // Empty groups produce nothing. A group gets a dedicated path only when it holds
            // exactly one digital clock, charging icon or animated image layer. Every other group,
            // including any with several layers, becomes a single flattened image.
            for (List<Layer> layerGroup : byAutoRotation) {
                if (layerGroup.size() > 0) {
                    if (layerGroup.size() == 1 && layerGroup.get(0) instanceof DigitalClockLayer) {
                        exportDigitalClockToWatchMaker((DigitalClockLayer) layerGroup.get(0), watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, fw, messages);
                    } else if (layerGroup.size() == 1 && layerGroup.get(0) instanceof ChargingIconLayer) {
                        // Null is passed because the charging icon path reads no layer; it only
                        // records a warning.
                        exportChargingIconToWatchMaker(null, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, fw, messages);
                    } else if (layerGroup.size() == 1 && layerGroup.get(0) instanceof AnimatedImageLayer) {
                        exportAnimatedImageLayerToWatchMaker((AnimatedImageLayer) layerGroup.get(0), watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, fw, messages);
                    } else {
                        exportRegularLayerToWatchMaker(watchPanel, layerGroup, watch, numbers, selectedDir, imagesFolder, prefix, fw);
                    }
                }
            }
            watch.println("</Watch>");
            watch.close();
            // The PrintWriter was closed above so all text has reached sw before it is encoded as
            // UTF-8 into the archive entry.
            OutputStream os = fw.getOutputStreamFor(watch_xml);
            os.write(sw.toString().getBytes("UTF-8"));
            fw.closeOutput();
            fw.closeFilesystem();
            // Messages are joined with <br> inside <html> so JOptionPane shows each one on its own
            // line.
            if (messages.size() > 0) {
                String s = "<html>";
                for (String msg : messages) {
                    s += msg + "<br>";
                }
                s += "</html>";
                JOptionPane.showMessageDialog(watchPanel, s);
            }
        } catch (IOException ex) {
            Logger.getLogger(WatchMakerIO.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The ampersand must be replaced first; otherwise the entities added by the later replacements
     * would be escaped again. For example, a"b becomes a&quot;b rather than a&amp;quot;b.
     */
    private static String escapeXmlAttribute(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Renders the whole face at 512 pixels for a fixed time value and stores it as a JPEG entry at
     * the given path.
     */
    private void exportRegularPreview(WatchPanel watchPanel, File file, FilesystemWriter fw) throws IOException {
        WatchData previewData;
        previewData = new WatchData();
        previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        writeJPEG(watchPanel.getWatchPreview(previewData, 512), file, fw);
    }

    /**
     * Uses the same fixed data and the same rendering call as exportRegularPreview, so
     * preview_dim.jpg gets the same picture as preview.jpg.
     */
    private void exportDimPreview(WatchPanel watchPanel, File file, FilesystemWriter fw) throws IOException {
        WatchData previewData;
        previewData = new WatchData();
        previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        writeJPEG(watchPanel.getWatchPreview(previewData, 512), file, fw);
    }

    /**
     * Emits one XML element for a digital clock layer: a conditional sprite image for weather or
     * moon phase, otherwise a text layer drawn with a generated bitmap font. Only slot 0 (images)
     * or slot 1 (fonts) of numbers is advanced, depending on the case.
     */
    private void exportDigitalClockToWatchMaker(DigitalClockLayer layer, PrintWriter watch, int[] numbers, File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw, List<String> messages) {
        int resolution = 512;
        double scale = (double) WatchProperties.standard.getDiameter() / (double) resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        int x = 0;
        int y = 0;
        // Offsets are relative to the face centre, in 512-pixel export units. scale is design
        // diameter per export pixel, so with a 1024-unit diameter (scale 2) a centre 100 units
        // right of the middle gives x = 50. A centre within half a unit of the middle on both axes
        // keeps x and y at 0.
        if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
            x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
            y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
        }
        // The cond_value expression maps each listed {wci} value, in the order shown, to cell 1
        // through 9 of the 3x3 sprite grid. Any value not listed falls back to cell 1.
        if (layer.getClockType() == DigitalClockLayer.DigitalClockType.WEATHER) {
            //conditional image
            numbers[0] = numbers[0] + 1;
            int imageNumber = numbers[0];
            String imageName = prefix + "img" + imageNumber + ".png";
            Dimension dim = createWeatherSprite(layer, resolution, imagesFolder, imageName, fw);
            watch.println(
                    "    <Layer type=\"image_cond\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\"0\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\""
                    + " path=\"" + imageName + "\" width=\"" + dim.width + "\" height=\"" + dim.height + "\" color=\"ffffff\""
                    + " cond_value=\"'{wci}' == '01d' and 1 or '{wci}' == '02d' and 2 or '{wci}' == '03d' and 3 or '{wci}' == '04d' and 4 or '{wci}' == '09d' and 5 or '{wci}' == '10d' and 6 or '{wci}' == '11d' and 7 or '{wci}' == '13d' and 8 or '{wci}' == '50d' and 9 or 1\""
                    + " cond_grid=\"3x3\" display=\"bd\"/>");
        } else if (layer.getClockType() == DigitalClockLayer.DigitalClockType.MOONPHASE) {
            // Here {wmp} is used directly as the cell index into the 3x3 sprite grid.
            numbers[0] = numbers[0] + 1;
            int imageNumber = numbers[0];
            String imageName = prefix + "img" + imageNumber + ".png";
            //conditional image
            Dimension dim = createMoonPhaseSprite(layer, resolution, imagesFolder, imageName, fw);
            watch.println("    <Layer type=\"image_cond\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\"0\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\""
                    + " path=\"" + imageName + "\" width=\"" + dim.width + "\" height=\"" + dim.height + "\" color=\"ffffff\""
                    + " cond_value=\"{wmp}\""
                    + " cond_grid=\"3x3\" display=\"bd\"/>");
        } else {
            //bitmap font
            numbers[1] = numbers[1] + 1;
            int fontNum = numbers[1];
            String bmFont = prefix + "font" + fontNum;
            // The value returned by createBitmapFont is divided by 1.4545 and rounded to get
            // text_size. A return of 500 gives 344; 503 gives 346, which exceeds 345 and adds a
            // warning, but the layer is still exported with that size.
            int size = (int) Math.round(createBitmapFont(layer, resolution, bitmapFontsFolder, bmFont + ".png", fw) / 1.4545);
            if (size > 345) {
                messages.add(ApplicationInfo._translate("WARNING_WATCHMAKER_FONT_LIMIT", size));
            }
            // Text layers get the layer's fixed angle as rotation; no auto-rotation expression is
            // built on this path.
            watch.println("    <Layer type=\"text\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\"" + layer.getAngle() + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\""
                    + " text=\"" + getDigitalLayerText(layer) + "\" text_size=\"" + size + "\" anim_scale_x=\"100\" anim_scale_y=\"100\" font=\"bm:" + bmFont
                    + "\" transform=\"n\" color_dim=\"ffffff\" color=\"ffffff\" display=\"bd\"/>");
        }
    }

    /**
     * Writes one PNG and one image element for a group. The first layer's auto-rotation mode,
     * multiplier and direction are applied to the whole group. The image number is claimed before
     * rendering, so each call consumes exactly one number.
     */
    private void exportRegularLayerToWatchMaker(WatchPanel watchPanel, List<Layer> layerGroup, PrintWriter watch, int[] numbers, File selectedDir, File imagesFolder, String prefix, FilesystemWriter fw) throws IOException {
        Layer first = layerGroup.get(0);
        AutoRotation mode = first.getAutoRotation();
        BufferedImage image;
        int resolution = 512;
        double scale = (double) WatchProperties.standard.getDiameter() / (double) resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        numbers[0] = numbers[0] + 1;
        int imageNumber = numbers[0];
        String imageName = prefix + "img" + imageNumber + ".png";
        String rotation = getWatchMakerRotation(mode);
        int x = 0;
        int y = 0;
        image = null;
        // apply the auto-rotation multiplier and direction to the rotation expression
        if (mode != AutoRotation.NONE) {
            if (first.getAutoRotationMultiplier() != 0) {
                if (first.getAutoRotationMultiplier() > 1) {
                    rotation = "(" + rotation + ")*" + first.getAutoRotationMultiplier();
                } else if (first.getAutoRotationMultiplier() < -1) {
                    rotation = "(" + rotation + ")/" + -first.getAutoRotationMultiplier();
                }
            }
            if (first.getAutoRotationDirection() == AutoRotationDirection.COUNTER_CLOCKWISE) {
                rotation = "-(" + rotation + ")";
            }
        }
        // Only a lone AbstractLayer keeps its own position and rendering. Other groups are drawn
        // together by the panel over the whole face, so their x and y stay 0.
        if (layerGroup.size() == 1 && first instanceof AbstractLayer) {
            AbstractLayer layer = (AbstractLayer) layerGroup.get(0);
            if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
                x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
                y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
            }
            image = layer.getImage(resolution);
            // If the cropped image still covers at least 512x512, a 512 window is cut so that the
            // layer's offset is baked into the pixels, and x and y are reset to 0. With width 600
            // and x = 20, auxx = 24; the window's centre is then 280, leaving the image centre 20
            // to its right. If the window would fall outside the image, the whole image is kept
            // and the offset stays in the XML.
            image = autoCropCentered(image);
            if (image.getWidth() >= resolution && image.getHeight() >= resolution) {
                //Here we crop the image around the center (0,0)
                int auxx = (image.getWidth() / 2) - x - (resolution / 2);
                int auxy = (image.getHeight() / 2) - y - (resolution / 2);
                if (auxx >= 0 && auxy >= 0 && auxx + resolution <= image.getWidth() && auxy + resolution <= image.getHeight()) {
                    image = image.getSubimage(auxx, auxy, resolution, resolution);
                    y = 0;
                    x = 0;
                }
            }
        } else {
            image = autoCropCentered(watchPanel.getWatchImage(layerGroup, resolution));
        }
        // Each PNG entry is closed before the XML line is written. The line takes width and height
        // from the final image, after any crop.
        ImageIO.write(image, "png", fw.getOutputStreamFor(new File(imagesFolder, imageName)));
        fw.closeOutput();
        watch.println("    <Layer type=\"image\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\"" + rotation + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\""
                + " path=\"" + imageName + "\" width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\" color=\"ffffff\" display=\"bd\" />");
    }

    /**
     * Writes every frame as its own numbered PNG and emits one image_gif element that lists them.
     * Rotation and offset are computed the same way as in exportRegularLayerToWatchMaker.
     */
    private void exportAnimatedImageLayerToWatchMaker(AnimatedImageLayer layer, PrintWriter watch, int[] numbers, File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw, List<String> messages) throws IOException {
        Layer first = layer;
        AutoRotation mode = first.getAutoRotation();
        BufferedImage image;
        int resolution = 512;
        double scale = (double) WatchProperties.standard.getDiameter() / (double) resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        String rotation = getWatchMakerRotation(mode);
        int x = 0;
        int y = 0;
        image = null;
        // apply the auto-rotation multiplier and direction to the rotation expression
        if (mode != AutoRotation.NONE) {
            if (first.getAutoRotationMultiplier() != 0) {
                if (first.getAutoRotationMultiplier() > 1) {
                    rotation = "(" + rotation + ")*" + first.getAutoRotationMultiplier();
                } else if (first.getAutoRotationMultiplier() < -1) {
                    rotation = "(" + rotation + ")/" + -first.getAutoRotationMultiplier();
                }
            }
            if (first.getAutoRotationDirection() == AutoRotationDirection.COUNTER_CLOCKWISE) {
                rotation = "-(" + rotation + ")";
            }
        }
        if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
            x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
            y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
        }
        String images = "";
        int mw = 0;
        int mh = 0;
        // Frame names are joined with a backtick into one path attribute. Width and height are the
        // largest across all frames. With zero frames the path is empty and both sizes are 0.
        for (int i = 0; i < layer.getFrameCount(); i++) {
            numbers[0] = numbers[0] + 1;
            int imageNumber = numbers[0];
            String imageName = prefix + "img" + imageNumber + ".png";
            images = images + (i > 0 ? "`" + imageName : imageName);
            image = getRotatedFrame(layer, i, resolution);
            mw = Math.max(mw, image.getWidth());
            mh = Math.max(mh, image.getHeight());
            ImageIO.write(image, "png", fw.getOutputStreamFor(new File(imagesFolder, imageName)));
        }
        // closeOutput runs once after the whole loop, not after each frame's entry.
        fw.closeOutput();
        // This is integer division: 12 fps gives 83 ms, and a rate above 1000 gives 0. A frame
        // rate of 0 throws ArithmeticException, which the IOException handler in exportWatchMaker
        // does not catch.
        int delay = 1000 / layer.getFrameRate();
        watch.println("    <Layer type=\"image_gif\" x=\"" + x + "\" y=\"" + y + "\" gyro=\"0\" rotation=\"" + rotation + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\""
                + " path=\"" + images + "\" width=\"" + mw + "\" height=\"" + mh + "\" gif_delay=\"" + delay + "\" color=\"ffffff\" display=\"bd\" />");
    }

    /**
     * No dimming is applied: this returns the same 512-pixel render of the same fixed data as the
     * regular preview.
     */
    @Override
    public BufferedImage getDimPreview(WatchPanel watchPanel) {
        WatchData previewData;
        previewData = new WatchData();
        previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        return watchPanel.getWatchPreview(previewData, 512);
    }

    /**
     * Adds a warning and does nothing else: no asset or XML element is written, and none of the
     * other arguments are read.
     */
    private void exportChargingIconToWatchMaker(DigitalClockLayer digitalClockLayer, PrintWriter watch, int[] numbers, File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw, List<String> messages) {
        messages.add(ApplicationInfo._translate("WARNING: CHARGING ICON IS NOT YET SUPPORTED ON WATCHMAKER EXPORT"));
    }
    /**
     * Paints a dimmed look. It fills a black disc, draws every layer in list order on top, then
     * covers them with a 70% opaque black disc so everything darkens by the same amount.
     */
    private CustomLayerRenderer watchmakerDimModeRenderer = new CustomLayerRenderer() {
        @Override
        public void render(Graphics2D g, List<Layer> layers, WatchData data) {
            // getLast picks the last layer in the list matching each role: hour, minute and second
            // hands, plus digital hour, minute, hour-minute and second layers.
            Layer hours = getLast(layers, (l1) -> l1.getAutoRotation() == AutoRotation.HOUR || l1.getAutoRotation() == AutoRotation.HOUR_24);
            Layer minutes = getLast(layers, (l1) -> l1.getAutoRotation() == AutoRotation.MINUTE);
            Layer time = getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.HOUR_MINUTE);
            Layer hour = getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.HOUR);
            Layer minute = getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.MINUTE);
            Layer seconds = getLast(layers, (l1) -> l1.getAutoRotation() == AutoRotation.SECOND);
            Layer second = getLast(layers, (l1) -> l1 instanceof DigitalClockLayer && ((DigitalClockLayer) l1).getClockType() == DigitalClockLayer.DigitalClockType.SECOND);

            CircularLayer blackBackground = new CircularLayer(Color.BLACK);
            blackBackground.setBackgroundRenderingAllowed(false);
            blackBackground.render(g, data);
            CircularLayer darkenBackground = new CircularLayer(java.awt.Color.BLACK);
            darkenBackground.setBackgroundRenderingAllowed(false);
            darkenBackground.setOpacity(0.7f);
            HSBAdjustFilter filter = new HSBAdjustFilter(0.0f, 0.0f, -0.5f);
            for (Layer l : layers) {
                l.render(g, data);
            }
            darkenBackground.render(g, data);
        }
    };

}
