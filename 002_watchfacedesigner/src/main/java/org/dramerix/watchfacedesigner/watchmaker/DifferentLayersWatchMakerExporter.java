/*
 * Exports a watch face as a zipped ".watch" archive named after the target directory. It builds
 * two duplicated layer lists, regular and dim, where the dim list comes from the subclass hook. It
 * writes a JPEG preview for each list, then walks both lists and appends one XML Layer element per
 * layer to an in-memory buffer, writing PNG images and bitmap fonts into the archive as it goes.
 * The int[] numbers counter is shared by every export helper so file names stay unique across both
 * passes. watch.xml is written last, the archive is closed, and the collected warnings are shown
 * in one dialog.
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

public abstract class DifferentLayersWatchMakerExporter extends AbstractWatchMakerExporter {

    public DifferentLayersWatchMakerExporter(String name) {
        super(name);
    }

    /**
     * Works on copies made by duplicate, which turns off background rendering on AbstractLayer
     * copies, rather than on the panel's own layer objects.
     */
    protected List<Layer> createRegularLayers(WatchPanel panel) {
        List<Layer> layers = new ArrayList<>();
        for (Layer l : panel.getSimpleLayers()) {
            layers.add(duplicate(l));
        }
        return layers;
    }

    /**
     * Subclasses return the layers shown in display mode "d". getDimPreview also calls this hook,
     * so each call should build a fresh list.
     */
    protected abstract List<Layer> createDimLayers(WatchPanel panel);

    @Override
    public void exportWatchMaker(WatchPanel watchPanel, File selectedDir) {
        try {
            // These File objects only name entries for the writer under selectedDir. Nothing here
            // creates the folders.
            File imagesFolder = new File(selectedDir, "images");
            File bitmapFontsFolder = new File(selectedDir, "fonts_bm");

            // For a directory named "Ocean", the archive is "Ocean.watch" inside that same
            // directory.
            FilesystemWriter sfw = new ZipFilesystemWriter(selectedDir, selectedDir.getName() + ".watch");
            List<Layer> layers = createRegularLayers(watchPanel);
            List<Layer> dimLayers = createDimLayers(watchPanel);

            // Both previews are rendered at 512 pixels with the same fixed WatchData and go
            // through the same writer before any layer images.
            exportRegularPreview(watchPanel, layers, new File(selectedDir, "preview.jpg"), sfw);
            exportRegularPreview(watchPanel, dimLayers, new File(selectedDir, "preview_dim.jpg"), sfw);

            File watch_xml = new File(selectedDir, "watch.xml");

            // The XML is gathered in memory and written as UTF-8 as a single watch.xml entry after
            // all image and font entries.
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
            watch.println("<Watch name=\"" + escapeXmlAttribute(watchName) + "\" description=\"" + description + "\" tags=\"" + tags + "\" features=\"" + features + "\" shape=\"" + shape + "\" author=\"" + author + "\" web_link=\"" + webLink + "\" bg_color=\"000000\" ucolor_default=\"ffffff\" ind_loc=\"tc\" ind_bg=\"Y\" hotword_loc=\"tc\" hotword_bg=\"Y\">");

            List<String> messages = new ArrayList<>();

            // Index 0 counts images and index 1 counts bitmap fonts. Both loops share the array,
            // so if the regular pass produces img1 to img3, the first dim image becomes img4.
            int[] numbers = new int[]{0, 0};

            // The instanceof order decides the export path. Any layer that matches none of the
            // three special types is rendered to an image by exportRegularLayerToWatchMaker.
            // Regular layers are tagged with display mode "b".
            for (Layer l : layers) {
                if (l instanceof DigitalClockLayer) {
                    exportDigitalClockToWatchMaker((DigitalClockLayer) l, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "b");
                } else if (l instanceof ChargingIconLayer) {
                    exportChargingIconToWatchMaker((ChargingIconLayer) l, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, sfw, messages);
                } else if (l instanceof AnimatedImageLayer) {
                    exportAnimatedImageLayerToWatchMaker((AnimatedImageLayer) l, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "b");
                } else {
                    exportRegularLayerToWatchMaker(watchPanel, l, watch, numbers, selectedDir, imagesFolder, prefix, sfw, "b");
                }
            }

            // This is the same dispatch for the dim copies, tagged "d". A charging icon in this
            // list adds its warning a second time.
            for (Layer l : dimLayers) {
                if (l instanceof DigitalClockLayer) {
                    exportDigitalClockToWatchMaker((DigitalClockLayer) l, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "d");
                } else if (l instanceof ChargingIconLayer) {
                    exportChargingIconToWatchMaker((ChargingIconLayer) l, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, sfw, messages);
                } else if (l instanceof AnimatedImageLayer) {
                    exportAnimatedImageLayerToWatchMaker((AnimatedImageLayer) l, watch, numbers, selectedDir, bitmapFontsFolder, imagesFolder, prefix, sfw, messages, "d");
                } else {
                    exportRegularLayerToWatchMaker(watchPanel, l, watch, numbers, selectedDir, imagesFolder, prefix, sfw, "d");
                }
            }

            watch.println("</Watch>");
            watch.close();

            // The XML entry is written, its output is closed, and only then is the archive closed.
            // The archive must be closed last because every entry goes through it.
            OutputStream os = sfw.getOutputStreamFor(watch_xml);
            os.write(sw.toString().getBytes("UTF-8"));
            sfw.closeOutput();
            sfw.closeFilesystem();

            // Warnings are joined with "<br>" inside an html wrapper so the message dialog shows
            // them one per line.
            if (messages.size() > 0) {
                String s = "<html>";
                for (String msg : messages) {
                    s = s + msg + "<br>";
                }
                s = s + "</html>";
                JOptionPane.showMessageDialog(watchPanel, s);
            }
        } catch (IOException ex) {
            Logger.getLogger(WatchMakerIO.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Escapes characters that would break an XML attribute value.
    private static String escapeXmlAttribute(String s) {
        // The ampersand is replaced first so that entities created by the later replacements are
        // not escaped again. For example, a"b becomes a&quot;b; if "&" were handled last it would
        // become a&amp;quot;b.
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The fixed WatchData values make every preview show the same clock state, whatever the
     * current time is.
     */
    private void exportRegularPreview(WatchPanel watchPanel, List<Layer> layers, File file, FilesystemWriter fw) throws IOException {
        WatchData previewData = new WatchData();
        previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        writeJPEG(watchPanel.getWatchImage(layers, previewData, 512), file, fw);
    }

    /**
     * Positions are converted to offsets from the watch center in 512-pixel units. scale is the
     * diameter divided by 512, so with a diameter of 1024 a center 100 pixels right of the middle
     * gives x=50.
     */
    private void exportDigitalClockToWatchMaker(DigitalClockLayer layer, PrintWriter watch, int[] numbers, File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw, List<String> messages, String mode) {
        int resolution = 512;
        double scale = (double) (WatchProperties.standard.getDiameter()) / resolution;
        double centerX = (WatchProperties.standard.width) / 2.0;
        double centerY = (WatchProperties.standard.height) / 2.0;
        int x = 0, y = 0;
        // If both axes are within half a pixel of the center, x and y stay 0. If either axis is
        // off-center, both offsets are computed.
        if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
            x = (int) Math.round((layer.getCenter().getX() - centerX) / scale);
            y = (int) Math.round((layer.getCenter().getY() - centerY) / scale);
        }
        // Weather and moon phase clocks become image_cond sprites and use the image counter. Every
        // other clock type becomes a text layer with a bitmap font and uses the font counter.
        if (layer.getClockType() == DigitalClockLayer.DigitalClockType.WEATHER) {
            numbers[0]++;
            int imageNumber = numbers[0];
            String imageName = prefix + "img" + imageNumber + ".png";
            Dimension dim = createWeatherSprite(layer, resolution, imagesFolder, imageName, fw);
            // cond_value picks the sprite cell from the {wci} value. Each listed code maps to its
            // position 1 to 9 in the 3x3 grid, and any other value falls back to 1.
            watch.println("    <Layer type=\"image_cond\" x=\"" + (x) + "\" y=\"" + (y) + "\" gyro=\"0\" rotation=\"0\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\"" + imageName + "\" width=\"" + dim.width + "\" height=\"" + dim.height + "\" color=\"ffffff\" cond_value=\"'{wci}' == '01d' and 1 or '{wci}' == '02d' and 2 or '{wci}' == '03d' and 3 or '{wci}' == '04d' and 4 or '{wci}' == '09d' and 5 or '{wci}' == '10d' and 6 or '{wci}' == '11d' and 7 or '{wci}' == '13d' and 8 or '{wci}' == '50d' and 9 or 1\" cond_grid=\"3x3\" display=\"" + mode + "\"/>");
        } else if (layer.getClockType() == DigitalClockLayer.DigitalClockType.MOONPHASE) {
            numbers[0]++;
            int imageNumber = numbers[0];
            String imageName = prefix + "img" + imageNumber + ".png";
            Dimension dim = createMoonPhaseSprite(layer, resolution, imagesFolder, imageName, fw);
            watch.println("    <Layer type=\"image_cond\" x=\"" + (x) + "\" y=\"" + (y) + "\" gyro=\"0\" rotation=\"0\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\"" + imageName + "\" width=\"" + dim.width + "\" height=\"" + dim.height + "\" color=\"ffffff\" cond_value=\"{wmp}\" cond_grid=\"3x3\" display=\"" + mode + "\"/>");
        } else {
            numbers[1]++;
            int fontNum = numbers[1];
            String bmFont = prefix + "font" + fontNum;
            // The bitmap font height is divided by 1.4545 and rounded to get text_size. For
            // example, 160 gives 110. A size above 345 adds a warning but is still exported.
            int size = (int) Math.round(createBitmapFont(layer, resolution, bitmapFontsFolder, bmFont + ".png", fw) / 1.4545);
            if (size > 345) {
                messages.add(ApplicationInfo._translate("WARNING_WATCHMAKER_FONT_LIMIT", size));
            }

            watch.println("    <Layer type=\"text\" x=\"" + (x) + "\" y=\"" + (y) + "\" gyro=\"0\" rotation=\"" + layer.getAngle() + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" text=\"" + getDigitalLayerText(layer) + "\" text_size=\"" + size + "\" anim_scale_x=\"100\" anim_scale_y=\"100\" font=\"bm:" + bmFont + "\" transform=\"n\" color_dim=\"ffffff\" color=\"ffffff\" display=\"" + mode + "\"/>");
        }
    }

    /**
     * Every call uses one new image number, even when the layer is not an AbstractLayer.
     */
    private void exportRegularLayerToWatchMaker(WatchPanel watchPanel, Layer layerGroup, PrintWriter watch, int[] numbers, File selectedDir, File imagesFolder, String prefix, FilesystemWriter fw, String displayMode) throws IOException {
        Layer first = layerGroup;
        AutoRotation mode = first.getAutoRotation();
        int resolution = 512;
        double scale = (double) (WatchProperties.standard.getDiameter()) / resolution;
        double centerX = (WatchProperties.standard.width) / 2.0;
        double centerY = (WatchProperties.standard.height) / 2.0;
        numbers[0]++;
        int imageNumber = numbers[0];
        String imageName = prefix + "img" + imageNumber + ".png";
        String rotation = getWatchMakerRotation(mode);
        int x = 0, y = 0;
        BufferedImage image = null;
        // The rotation expression is built only for auto-rotating layers. A multiplier of 2 turns
        // R into "(R)*2", and -3 turns it into "(R)/3". Multipliers from -1 to 1, including 0,
        // keep R as it is. Counter-clockwise rotation wraps the result as "-(...)".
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
        // AbstractLayer instances are rendered alone at 512 and auto-cropped. If the crop is still
        // at least 512 in both dimensions, a 512x512 window is cut so the offset is baked into the
        // pixels and x and y reset to 0. For example, a 600x600 image with x=10, y=0 is cut at
        // (34, 44).
        if (first instanceof AbstractLayer) {
            AbstractLayer layer = (AbstractLayer) layerGroup;
            if (Math.abs(centerX - ((AbstractLayer) layer).getCenter().getX()) > 0.5 || Math.abs(centerY - ((AbstractLayer) layer).getCenter().getY()) > 0.5) {
                x = (int) Math.round((((AbstractLayer) layer).getCenter().getX() - centerX) / scale);
                y = (int) Math.round((((AbstractLayer) layer).getCenter().getY() - centerY) / scale);
            }
            image = layer.getImage(resolution);
            image = autoCropCentered(image);
            if (image.getWidth() >= resolution && image.getHeight() >= resolution) {
                int auxx = image.getWidth() / 2 - x - resolution / 2;
                int auxy = image.getHeight() / 2 - y - resolution / 2;
                image = image.getSubimage(auxx, auxy, resolution, resolution);
                y = 0;
                x = 0;
            }

        } else {
            // Other layer types are rendered through the panel as a one-element list, and x and y
            // stay 0.
            List<Layer> list = new ArrayList<>();
            list.add(layerGroup);
            image = autoCropCentered(watchPanel.getWatchImage(list, resolution));
        }

        ImageIO.write(image, "png", fw.getOutputStreamFor(new File(imagesFolder, imageName)));
        fw.closeOutput();

        // The width and height attributes come from the final image, after cropping or cutting.
        watch.println("    <Layer type=\"image\" x=\"" + x + "\" y=\"" + (y) + "\" gyro=\"0\" rotation=\"" + rotation + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\"" + imageName + "\" width=\"" + image.getWidth() + "\" height=\"" + image.getHeight() + "\" color=\"ffffff\" display=\"" + displayMode + "\" />");
    }

    /**
     * Every frame takes its own image number, so an animation with n frames advances numbers[0] by
     * n. Frame names are joined with a backtick into a single path attribute.
     */
    private void exportAnimatedImageLayerToWatchMaker(AnimatedImageLayer layer, PrintWriter watch, int[] numbers, File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter fw, List<String> messages, String displayMode) throws IOException {
        Layer first = layer;
        AutoRotation mode = first.getAutoRotation();
        int resolution = 512;
        double scale = (double) (WatchProperties.standard.getDiameter()) / resolution;
        double centerX = (WatchProperties.standard.width) / 2.0;
        double centerY = (WatchProperties.standard.height) / 2.0;
        String rotation = getWatchMakerRotation(mode);
        String disp = displayMode;
        int x = 0, y = 0;
        BufferedImage image = null;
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
        int mw = 0, mh = 0;

        for (int i = 0; i < layer.getFrameCount(); i++) {
            numbers[0]++;
            int imageNumber = numbers[0];
            String imageName = prefix + "img" + imageNumber + ".png";
            images = images + (i > 0 ? "`" + imageName : imageName);
            image = getRotatedFrame(layer, i, resolution);
            // The declared size is the largest width and the largest height over all frames. These
            // may come from different frames.
            mw = Math.max(mw, image.getWidth());
            mh = Math.max(mh, image.getHeight());
            ImageIO.write(image, "png", fw.getOutputStreamFor(new File(imagesFolder, imageName)));
        }

        fw.closeOutput();

        // This is integer division: 12 fps gives a delay of 83 ms. The frame rate must be nonzero.
        int delay = 1000 / ((AnimatedImageLayer) layer).getFrameRate();

        watch.println("    <Layer type=\"image_gif\" x=\"" + (x) + "\" y=\"" + (y) + "\" gyro=\"0\" rotation=\"" + rotation + "\" skew_x=\"0\" skew_y=\"0\" opacity=\"100\" alignment=\"cc\" path=\"" + images + "\" width=\"" + mw + "\" height=\"" + mh + "\" gif_delay=\"" + delay + "\" color=\"ffffff\" display=\"" + disp + "\" />");

    }

    /**
     * No image, XML element or counter change is produced; the layer only adds a warning.
     */
    private void exportChargingIconToWatchMaker(ChargingIconLayer digitalClockLayer, PrintWriter watch, int[] numbers, File selectedDir, File bitmapFontsFolder, File imagesFolder, String prefix, FilesystemWriter sfw, List<String> messages) {
        messages.add(ApplicationInfo._translate("WARNING: CHARGING ICON IS NOT YET SUPPORTED ON WATCHMAKER EXPORT"));
    }

    /**
     * Subclasses call this helper for their dim copies so those copies get the same
     * background-rendering setting as the regular ones.
     */
    protected Layer duplicate(Layer layer) {
        Layer dup = layer.duplicate();
        if (dup instanceof AbstractLayer) {
            ((AbstractLayer) dup).setBackgroundRenderingAllowed(false);
        }
        return dup;
    }

    @Override
    public BufferedImage getDimPreview(WatchPanel watchPanel) {
        WatchData previewData = new WatchData();
        previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        return watchPanel.getWatchImage(createDimLayers(watchPanel), previewData, 512);
    }

}
