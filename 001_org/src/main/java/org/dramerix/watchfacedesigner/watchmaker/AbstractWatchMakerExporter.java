package org.dramerix.watchfacedesigner.watchmaker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationMovement;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.FilesystemWriter;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;

/**
 * Base of the WatchMaker exporters: name, dim brightness, previews and the helpers that write the
 * images, bitmap fonts, sprites and script of a WatchMaker watch.
 */
public abstract class AbstractWatchMakerExporter implements WatchMakerExporter {

    /**
     * Weather symbol of DigitalClockLayer shown in each cell (1 to 9) of the weather sprite, following the
     * cond_value the exporters write: clear, few clouds, scattered clouds, broken clouds, shower rain, rain,
     * thunderstorm, snow, mist.
     */
    private static final int[] WEATHER_CELLS = {0, 1, 1, 2, 5, 7, 6, 8, 3};

    /** Moon phase symbol of DigitalClockLayer shown in each cell of the moon phase sprite: new moon to waning crescent. */
    private static final int[] MOON_PHASE_CELLS = {0, 1, 2, 3, 4, 5, 6, 7};

    private final String name;

    /** Brightness of the dim mode, from -1 to 1 */
    protected float brightness;

    public AbstractWatchMakerExporter(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public BufferedImage getBrightPreview(WatchPanel watchPanel) {
        WatchData previewData = new WatchData();
        previewData.updateData(2017, 4, 10, 22, 9, 34, 75, false);
        return watchPanel.getWatchPreview(previewData, 512);
    }

    public abstract BufferedImage getDimPreview(WatchPanel watchPanel);

    /**
     * Prefix of every file name the watch uses, so that the files of different watches do not collide.
     */
    protected String makePrefixOf(String watchName) {
        return watchName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + "_";
    }

    /**
     * WatchMaker rotation expression, in degrees, for the auto rotation of a layer. Shadows rotate like their hands.
     * A ticking (or overshooting) hand moves in whole units, a smooth one with the fractions.
     */
    protected String getWatchMakerRotation(AutoRotation mode, AutoRotationMovement movement) {
        boolean smooth = movement == AutoRotationMovement.SMOOTH;
        switch (mode) {
            case HOUR:
            case HOUR_SHADOW:
                return smooth ? "{drh}" : "({dh}*30+{dm}/2)";
            case MINUTE:
            case MINUTE_SHADOW:
                return smooth ? "{drm}" : "({dm}*6)";
            case SECOND:
            case SECOND_SHADOW:
                return smooth ? "{drs}" : "({ds}*6)";
            case HOUR_24:
                return smooth ? "({dh23}*15+{dm}/4+{ds}/240)" : "({dh23}*15+{dm}/4)";
            case MONTH:
                return "(({dn}-1)*30)";
            case WEEK:
                return "(({dw}-2)*360/7)";
            case POWER:
                return "({bl}*1.8)";
            case DAY:
                return "(({dd}-1)*360/31)";
            default:
                return "0";
        }
    }

    protected BufferedImage autoCropCentered(BufferedImage image) {
        return GraphicsUtils.autoCropCentered(image);
    }

    /**
     * Writes the image as a JPEG, over the black background of the watch.
     */
    protected void writeJPEG(BufferedImage image, File file, FilesystemWriter fw) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ImageIO.write(rgb, "jpg", fw.getOutputStreamFor(file));
        fw.closeOutput();
    }

    /**
     * Writes the Lua script of the watch. The exported layers use no script functions.
     */
    protected void exportScripts(FilesystemWriter fw, File file) throws IOException {
        PrintWriter script = fw.getPrintWriterFor(file);
        script.println("-- WatchFace Designer generated watch face");
        fw.closeOutput();
    }

    /**
     * @return the last layer of the list that matches the condition, or null
     */
    protected Layer getLast(List<Layer> layers, Predicate<Layer> condition) {
        Layer last = null;
        for (Layer l : layers) {
            if (condition.test(l)) {
                last = l;
            }
        }
        return last;
    }

    /**
     * Writes the symbols of the digital clock layer, at the given resolution, as a bitmap font: one row of
     * cells of equal size, cell i holding symbol i of the layer (the characters of getDigitalLayerText pick them
     * as the layer itself does: '0'-'9' the digits, the separator or 'A' the 11th, and so on).
     *
     * @return the height of the glyphs
     */
    protected double createBitmapFont(DigitalClockLayer layer, int resolution, File folder, String fileName, FilesystemWriter fw) {
        List<BufferedImage> glyphs = layer.getImages(resolution);
        int width = 1;
        int height = 1;
        for (BufferedImage glyph : glyphs) {
            width = Math.max(width, glyph.getWidth());
            height = Math.max(height, glyph.getHeight());
        }
        BufferedImage font = new BufferedImage(width * Math.max(1, glyphs.size()), height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = font.createGraphics();
        GraphicsUtils.setRenderingHints(g);
        for (int i = 0; i < glyphs.size(); i++) {
            BufferedImage glyph = glyphs.get(i);
            g.drawImage(glyph, i * width + (width - glyph.getWidth()) / 2, (height - glyph.getHeight()) / 2, null);
        }
        g.dispose();
        writePNG(font, new File(folder, fileName), fw);
        return height;
    }

    /**
     * Writes the weather images of the layer as a 3x3 sprite, in the order of the cond_value the exporters write.
     *
     * @return the size of one cell of the sprite
     */
    protected Dimension createWeatherSprite(DigitalClockLayer layer, int resolution, File folder, String fileName, FilesystemWriter fw) {
        return createSprite(layer.getRotatedImages(resolution), WEATHER_CELLS, new File(folder, fileName), fw);
    }

    /**
     * Writes the moon phase images of the layer as a 3x3 sprite, new moon in the first cell.
     *
     * @return the size of one cell of the sprite
     */
    protected Dimension createMoonPhaseSprite(DigitalClockLayer layer, int resolution, File folder, String fileName, FilesystemWriter fw) {
        return createSprite(layer.getRotatedImages(resolution), MOON_PHASE_CELLS, new File(folder, fileName), fw);
    }

    // draws the given symbols, each centered in a cell of a 3x3 grid, row by row
    private Dimension createSprite(List<BufferedImage> symbols, int[] cells, File file, FilesystemWriter fw) {
        BufferedImage[] images = new BufferedImage[cells.length];
        int width = 1;
        int height = 1;
        for (int i = 0; i < cells.length; i++) {
            images[i] = autoCropCentered(symbols.get(cells[i]));
            width = Math.max(width, images[i].getWidth());
            height = Math.max(height, images[i].getHeight());
        }
        BufferedImage sprite = new BufferedImage(width * 3, height * 3, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sprite.createGraphics();
        GraphicsUtils.setRenderingHints(g);
        for (int i = 0; i < images.length; i++) {
            int x = (i % 3) * width + (width - images[i].getWidth()) / 2;
            int y = (i / 3) * height + (height - images[i].getHeight()) / 2;
            g.drawImage(images[i], x, y, null);
        }
        g.dispose();
        writePNG(sprite, file, fw);
        return new Dimension(width, height);
    }

    private void writePNG(BufferedImage image, File file, FilesystemWriter fw) {
        try {
            ImageIO.write(image, "png", fw.getOutputStreamFor(file));
            fw.closeOutput();
        } catch (IOException ex) {
            Logger.getLogger(AbstractWatchMakerExporter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * WatchMaker text of a digital clock layer: the tags of its clock type, giving the characters the layer
     * itself draws (see createBitmapFont).
     */
    protected String getDigitalLayerText(DigitalClockLayer layer) {
        switch (layer.getClockType()) {
            case YEAR_MONTH_DAY:
                return "{dy}-{dnn}-{ddz}";
            case MONTH_DAY:
                return "{dnn}-{ddz}";
            case DAY:
                return "{ddz}";
            case HOUR_MINUTE:
                if (layer.getImages().size() != 13) {
                    return "{dh23z}:{dmz}";
                }
                // 12 hour clock: AM and PM are the symbols 'B' and 'C'
                return "'{dhz}:{dmz}'..({dh23} >= 12 and 'C' or 'B')";
            case HOUR:
                return "{dh23z}";
            case MINUTE:
                return "{dmz}";
            case SECOND:
                return "{dsz}";
            case TEMPERATURE:
                return "{wt}\u00ba";
            case STEPS:
                return "{ssc}";
            case HEARTRATE:
                return "{shr}";
            case BATTERYLEVEL:
                return "{bl}%";
            case YEAR:
                return "{dy}";
            case MONTH:
                // one symbol per month: '0'-'9', 'A', 'B'
                return "string.sub('0123456789AB', {dn}, {dn})";
            case WEEKDAY:
                // one symbol per weekday, Sunday first
                return "string.sub('0123456', {dw}, {dw})";
            default:
                return "";
        }
    }

    /**
     * A frame of an animated image layer, scaled to the given resolution, rotated by the layer rotation and
     * cropped around its center.
     */
    protected BufferedImage getRotatedFrame(AnimatedImageLayer layer, int frame, int resolution) {
        BufferedImage original = layer.getFrame(frame);
        double scale = (double) resolution / WatchProperties.standard.getDiameter();
        double width = original.getWidth() * scale;
        double height = original.getHeight() * scale;
        int max = (int) Math.ceil(Math.max(width, height));
        max = (int) Math.ceil(Math.sqrt(max * max * 2));
        BufferedImage rotated = new BufferedImage(max, max, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = rotated.createGraphics();
        GraphicsUtils.setRenderingHints(g);

        AffineTransform tsft = AffineTransform.getTranslateInstance((max - width) / 2.0, (max - height) / 2.0);
        tsft.rotate(Math.toRadians(layer.getRotation()), width / 2.0, height / 2.0);
        tsft.scale(scale, scale);
        g.drawImage(original, tsft, null);
        g.dispose();
        return autoCropCentered(rotated);
    }
}
