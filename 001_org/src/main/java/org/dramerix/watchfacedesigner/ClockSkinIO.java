/*
 * Reads and writes the ClockSkin folder format: a clock_skin.xml listing drawables, plus PNG
 * images and per-array XML files that list frame images. Import walks the drawables in order and
 * turns PNG entries into ImageLayer objects and XML entries into DigitalClockLayer objects, adding
 * each to the container. Export first writes the preview images, then sends each layer group from
 * the panel to one of four exporters. Each exporter appends drawable entries to one shared writer
 * and writes its own image files. They share a counter array that numbers the files and a
 * per-rotation direction array, because a direction tag of 2 flips the direction left by the
 * previous drawable with the same rotation.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationDirection;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer.ChargingIconColor;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer.DigitalClockType;
import org.dramerix.watchfacedesigner.layers.ImageLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;

/**
 * Provides import/export functionality with the ClockSkin format.
 */
public class ClockSkinIO {

    /**
     * Running rotation direction for each ClockSkin rotate number during one import; a direction
     * tag of 2 toggles the stored value, so later drawables with the same rotate inherit the
     * toggled direction.
     */
    private HashMap<Integer, AutoRotationDirection> directions;

    /**
     * Imports a clock skin from a folder to a LayerContainer.
     * @param folder the folder with image resources and clock_skin.xml
     * @param container the target container
     */
    public void importClockSkin(File folder, LayerContainer container) {
        // Resets the direction state so each import starts every rotation at the default clockwise
        // direction.
        XMLReaderHelper helper = new XMLReaderHelper(new File(folder, "clock_skin.xml"));
        directions = new HashMap<>();
        // Steps into the first child element (the root of clock_skin.xml); only its children named
        // drawable are imported, and any other elements are skipped.
        helper = helper.getElementAsXML(0);
        for (int i=0;i<helper.getNumberOfElements();i++) {
            String name = helper.getElementName(i);
            if ("drawable".equalsIgnoreCase(name)) {
                importDrawable(helper.getElementAsXML(i), folder, container);
            }
        }
    }

    // imports a single drawable
    private void importDrawable(XMLReaderHelper reader, File folder, LayerContainer container) {
        String name = reader.getElementAsString("name", "");
        // ClockSkin centers are offsets from the face center; adding 200 to both offsets moves
        // them into the designer's coordinate space.
        int centerX = reader.getElementAsInt("centerX", 0) + 200;
        int centerY = reader.getElementAsInt("centerY", 0) + 200;
        
        // Only names ending in .png or .xml produce a layer; any other name, including the empty
        // default, adds nothing.
        if (name.toLowerCase().endsWith(".png")) { // static PNG image
            try {
                int rotate = reader.getElementAsInt("rotate", 0);
                // A missing mulrotate defaults to 1, so the image turns at the plain rate of its
                // rotation.
                int mulRotate = reader.getElementAsInt("mulrotate", 1);
                ImageLayer img = new ImageLayer(new Point2D.Double(centerX, centerY));
                img.setImageFile(new File(folder, name).getAbsolutePath());
                img.setAutoRotation(getAutoRotation(rotate));
                img.setAutoRotationMultiplier(mulRotate);
                
                // Starts from the direction left by the last drawable with the same rotate number,
                // or clockwise if none. Example: two hour drawables that both carry direction 2
                // end up counter-clockwise, then clockwise.
                AutoRotationDirection current = directions.getOrDefault(rotate, AutoRotationDirection.CLOCKWISE);
                if (reader.containsTag("direction")) { 
                    // Only the value 2 flips the direction; any other value keeps it, but it is
                    // still stored for this rotate number.
                    if (reader.getElementAsInt("direction") == 2) { 
                        if (current == AutoRotationDirection.CLOCKWISE) {
                            current = AutoRotationDirection.COUNTER_CLOCKWISE;
                        } else {
                            current = AutoRotationDirection.CLOCKWISE;
                        }
                    }
                    directions.put(rotate, current);
                }
                img.setAutoRotationDirection(current);
                // Rotation NONE (rotate 0 or any unknown number) gets a translated static-image
                // name; other layers are named after their rotation.
                if (img.getAutoRotation() == AutoRotation.NONE) {
                    img.setName(ApplicationInfo._translate("STATIC IMAGE"));
                } else {
                    img.setName(img.getAutoRotation().toString());
                }
                
                container.addLayer(img);
            } catch (IOException ex) {
                Logger.getLogger(ClockSkinIO.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (name.toLowerCase().endsWith(".xml")) { // uh-oh, it's a clock (digital or analog)...
          
            // The referenced XML is an image array whose first element holds the image entries,
            // one per clock value.
            XMLReaderHelper arrayReader = new XMLReaderHelper(new File(folder, name)).getElementAsXML(0);
            // The arraytype selects the clock type; values with no matching type fall back to
            // HOUR_MINUTE in getClockType.
            int arraytype = reader.getElementAsInt("arraytype");
            DigitalClockLayer digital = new DigitalClockLayer();
            digital.setCenter(new Point2D.Double(centerX, centerY));
            digital.setClockType(getClockType(arraytype));
            
            // Counts only images that were read, so a failed image shifts every later image down
            // one index instead of leaving a gap.
            int index = 0;
            for(int i=0;i<arrayReader.getNumberOfElements();i++) {
                String tagName = arrayReader.getElementName(i);
                if ("image".equalsIgnoreCase(tagName)) {
                    try {
                        String img = arrayReader.getElementAsString(i);
                            
                            BufferedImage decodedImage = ImageIO.read(new File(folder, img));
                            // The index advances only after ImageIO.read returns, so an
                            // IOException leaves it unchanged for the next image.
                            digital.setValueForIndex(decodedImage, index++);
                         
                    } catch (IOException ex) {
                        Logger.getLogger(ClockSkinIO.class.getName()).log(Level.SEVERE, ApplicationInfo._translate( "UNABLE TO READ IMAGE FILE ") + arrayReader.getElementAsString(i), ex);
                    }
                }
            }
            digital.setName(digital.getClockType().toString());
            container.addLayer(digital);
        }
        
    }

    // returns the Autorotation associated with a ClockSkin rotation number
    private AutoRotation getAutoRotation(int rotate) {
        // Maps ClockSkin rotate numbers 1–10 to rotation modes; it is the inverse of
        // getClockskinRotationNumber, and any other number, including 0, means no rotation.
        switch(rotate) {
            case 1: return AutoRotation.HOUR;
            case 2: return AutoRotation.MINUTE;
            case 3: return AutoRotation.SECOND;
            case 4: return AutoRotation.MONTH;
            case 5: return AutoRotation.WEEK;
            case 6: return AutoRotation.POWER;
            case 7: return AutoRotation.HOUR_24;
            case 8: return AutoRotation.HOUR_SHADOW;
            case 9: return AutoRotation.MINUTE_SHADOW;
            case 10: return AutoRotation.SECOND_SHADOW;
            default: return AutoRotation.NONE;
        }
    }

    // gets a clock type from an arraytype number
    private DigitalClockType getClockType(int arraytype) {
        // Linear search over all clock types for the one whose array type equals the given number;
        // the first match wins.
        for(DigitalClockType t : DigitalClockType.values()) {
            if (t.getArrayType() == arraytype) {
                return t;
            }
        }
        return DigitalClockType.HOUR_MINUTE;
    }

    /**
     * Exports the WatchFace design on a WatchPanel as a ClockSkin 
     * file in a Folder
     * @param watchPanel the WatchPanel containing the target layers.
     * @param selectedDir the selectedDir to export to.
     * @param tweaks any ClockSkin export tweaks to implement.
     */
    public void exportClockSkin(WatchPanel watchPanel, File selectedDir, ClockSkinTweaks tweaks) {
        // Any IOException from the preview, XML or image writes stops the export and is logged;
        // files already written stay in the folder.
        try {
            File clock_skin_model = new File(selectedDir, "clock_skin_model.png");
            WatchData previewData = new WatchData();
            // A fixed sample time keeps the preview the same on every export; months are passed
            // 1-based here, hence the +1 on the zero-based Calendar constant.
            previewData.updateData(2017, Calendar.APRIL + 1, 10, 22, 9, 34, 75, false);
            ImageIO.write(watchPanel.getWatchPreview(previewData, tweaks.getResolution()), "png", clock_skin_model);
            // The optional second preview is a fresh render with the same data and resolution,
            // written under another file name.
            if (tweaks.isGenerateImageClockPreview()) {
                File img_clock_preview = new File(selectedDir, "img_clock_preview.png");
                ImageIO.write(watchPanel.getWatchPreview(previewData, tweaks.getResolution()), "png", img_clock_preview);
            }
            File clock_skin_xml = new File(selectedDir, "clock_skin.xml");
            // Creates or overwrites clock_skin.xml; every exporter below appends its drawable
            // entries to this one writer.
            PrintWriter clock_skin = new PrintWriter(new FileWriter(clock_skin_xml));
            int imageNumber = 0;
            int arrayNumber = 0;
            AutoRotation mode = AutoRotation.NONE;
            clock_skin.println("<clockskin>");
            // Each inner list is one group of layers that is exported as a unit; the first layer
            // of a group sets its rotation.
            List<List<Layer>> byAutoRotation = watchPanel.getSimplifiedLayers();
            
            // Checked before the loop so the warning below can be shown once the export has
            // finished.
            boolean hasAnimations = byAutoRotation.stream().anyMatch(t -> t.get(0) instanceof AnimatedImageLayer);
            
            // Indexed by AutoRotation ordinal; every rotation starts clockwise, matching what the
            // import assumes, and exporters update an entry whenever they emit a direction toggle.
            AutoRotationDirection[] directions = new AutoRotationDirection[AutoRotation.values().length];
            for (int i=0;i<directions.length;i++) {
                directions[i] = AutoRotationDirection.CLOCKWISE;
            }
            // Shared file counters: index 0 numbers imageN.png, index 1 numbers digitalN.xml
            // arrays, index 2 numbers animation files; each is incremented before use, so the
            // first file of each kind is 1.
            int[] numbers = {0, 0, 0};
            for (List<Layer> layerGroup : byAutoRotation) {
                if (layerGroup.size()>0) {
                    // Only single-layer groups of the three special types get their own exporters;
                    // multi-layer groups of any kind go to the regular exporter and are rendered
                    // together.
                    if (layerGroup.size() == 1 && layerGroup.get(0) instanceof DigitalClockLayer) {
                        exportDigitalClockToClockSkin((DigitalClockLayer)layerGroup.get(0), clock_skin, numbers, selectedDir, tweaks);
                    } else if (layerGroup.size() == 1 && layerGroup.get(0) instanceof ChargingIconLayer) {
                        exportChargingIconLayerToClockSkin(watchPanel, layerGroup, clock_skin, numbers,  selectedDir, directions, tweaks);
                    } else if (layerGroup.size() == 1 && layerGroup.get(0) instanceof AnimatedImageLayer) {
                        exportAnimatedImageLayerToClockSkin(watchPanel, layerGroup, clock_skin, numbers,  selectedDir, directions, tweaks);
                    } else {
                        exportRegularLayerToClockSkin(watchPanel, layerGroup, clock_skin, numbers,  selectedDir, directions, tweaks);
                    }
                }
            }
            clock_skin.println("</clockskin>");
            clock_skin.close();
            // Animated drawables need a launcher that reads the framerate and animation arrays, so
            // the user gets a warning dialog once the files are written.
            if (hasAnimations) {
                JOptionPane.showMessageDialog(watchPanel, "<html>The exported ClockSkin <b>will only work on Alex's Universal launcher</b>.<br/>It is incompatible with any other launcher.", "Warning", JOptionPane.WARNING_MESSAGE);
            }
        } catch (IOException ex) {
            Logger.getLogger(WatchFaceDesigner.class.getName()).log(Level.SEVERE, null, ex);
        }

    }



    // returns the rotation number associated with an AutoRotation mode
    private int getClockskinRotationNumber(AutoRotation mode) {
        // Inverse of getAutoRotation; NONE and any other mode give 0, though callers only write a
        // rotate tag when the mode is not NONE.
        switch(mode) {
            case HOUR: return 1;
            case MINUTE: return 2;
            case SECOND: return 3;
            case MONTH: return 4;
            case WEEK: return 5;
            case POWER: return 6;
            case HOUR_24: return 7;
            case HOUR_SHADOW: return 8;
            case MINUTE_SHADOW: return 9;
            case SECOND_SHADOW: return 10;
            default: return 0;
        }
    }

    // converts a regular layer to a ClockSkin drawable
    public void exportRegularLayerToClockSkin(WatchPanel watchPanel, List<Layer> layerGroup, PrintWriter clock_skin, int[] numbers, File selectedDir, AutoRotationDirection[] directions, ClockSkinTweaks tweaks) throws IOException {
        // The first layer decides rotation, direction and multiplier for the whole group.
        Layer first = layerGroup.get(0);
        AutoRotation mode = first.getAutoRotation();
        int resolution = tweaks.getResolution();
        // Designer units per output pixel: dividing a designer offset by this scales it to the
        // export resolution. Example: with a diameter of 400 and a resolution of 200, scale is 2
        // and an offset of 50 becomes 25.
        double scale = (double)WatchProperties.standard.getDiameter() / resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        
        // When the group's direction differs from the running one and its multiplier magnitude
        // exceeds 1, a transparent drawable with direction 2 and mulrotate -1 toggles the
        // direction first. The real drawable then matches and writes no direction tag. Example: an
        // hour layer counter-clockwise at multiplier 2 after a clockwise one gets the extra
        // drawable, then plain rotate and mulrotate 2.
        if (tweaks.isUseExtraLayer() && mode != AutoRotation.NONE && first.getAutoRotationDirection() != directions[mode.ordinal()] && Math.abs(first.getAutoRotationMultiplier()) > 1) {
            // this is only necessary in CLS where the rotation directions of two layers must be the same and the multiplier higher than 1
            clock_skin.println("    <drawable>");
            clock_skin.println("        <name>empty.png</name>");
            clock_skin.println("        <rotate>"+getClockskinRotationNumber(mode)+"</rotate>");
            clock_skin.println("        <direction>2</direction>");
            clock_skin.println("        <mulrotate>-1</mulrotate>");
            clock_skin.println("    </drawable>");
            // A 1×1 image of TYPE_INT_ARGB starts fully transparent, so the extra drawable shows
            // nothing; the file is rewritten each time this branch runs.
            ImageIO.write(new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB), "png", new File(selectedDir, "empty.png"));
            // Records the toggle so the following drawable does not emit its own direction tag.
            directions[mode.ordinal()] = first.getAutoRotationDirection();
        }

        // weekday and month rotations can be exported as image arrays instead
        if (mode == AutoRotation.WEEK && tweaks.isUseArrayForWeekdayRotation()) {
            WatchData data = new WatchData();
            AbstractLayer layer = (AbstractLayer)first;
            DigitalClockLayer digital = new DigitalClockLayer();
            digital.setCenter(WatchProperties.standard.middle());
            digital.setClockType(DigitalClockType.WEEKDAY);
            for(int i=0;i<7;i++) {
                // Seven consecutive days give indices 0–6 in day order; each render is cropped
                // symmetrically so it stays centered.
                data.updateData(2017, Calendar.SEPTEMBER + 1, 3 + i, 0, 0, 0, 0, false);
                digital.setValueForIndex(autoCropCentered(layer.getImage(data)), i);
            }
            exportDigitalClockToClockSkin(digital, clock_skin, numbers, selectedDir, tweaks);
        } else if (mode == AutoRotation.MONTH && tweaks.isUseArrayForMonthRotation()) {
            WatchData data = new WatchData();
            AbstractLayer layer = (AbstractLayer)first;
            DigitalClockLayer digital = new DigitalClockLayer();
            digital.setCenter(WatchProperties.standard.middle());
            digital.setClockType(DigitalClockType.MONTH);
            for(int i=0;i<12;i++) {
                // Renders the first day of months 1–12 into indices 0–11 of a MONTH array.
                data.updateData(2017, 1 + i, 1, 0, 0, 0, 0, false);
                digital.setValueForIndex(autoCropCentered(layer.getImage(data)), i);
            }
            exportDigitalClockToClockSkin(digital, clock_skin, numbers, selectedDir, tweaks);
        } else {
                    
            // Image counter index 0 is incremented only here, so the array branches above do not
            // consume image numbers.
            numbers[0]++;
            int imageNumber = numbers[0];

            clock_skin.println("    <drawable>");

            clock_skin.println("        <name>image"+imageNumber+".png</name>");
            if (mode != AutoRotation.NONE) {
                clock_skin.println("        <rotate>"+getClockskinRotationNumber(mode)+"</rotate>");
                // Emits a toggle only when this layer's direction differs from the running
                // direction for its rotation, then updates the running value so later drawables
                // compare against it.
                if (first.getAutoRotationDirection() != directions[mode.ordinal()]) {
                    clock_skin.println("        <direction>2</direction>");
                    directions[first.getAutoRotation().ordinal()] = first.getAutoRotationDirection(); 
                }
                clock_skin.println("        <mulrotate>"+first.getAutoRotationMultiplier()+"</mulrotate>");

                // use centerX/centerY when layer is alone
                if (layerGroup.size() == 1 && first instanceof AbstractLayer) {
                    AbstractLayer layer = (AbstractLayer)layerGroup.get(0);
                    // Offsets within half a designer unit of the face center are omitted, so the
                    // drawable uses the default center position.
                    if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
                        clock_skin.println("        <centerX>"+(int)Math.round((layer.getCenter().getX() - centerX)/scale)+"</centerX>");
                        clock_skin.println("        <centerY>"+(int)Math.round((layer.getCenter().getY() - centerY)/scale)+"</centerY>");
                    }
                    BufferedImage image = null;
                    // we need to add a little extra feature here to allow the center of rotation to be used...
                    if (tweaks.isUseCenterOfRotation() && (mode == AutoRotation.MONTH || mode == AutoRotation.POWER || mode == AutoRotation.WEEK)) {
                        List<Layer> layerList = new ArrayList<>();
                        layerList.add(layer);
                        if (mode == AutoRotation.WEEK) {
                            WatchData data = new WatchData();
                            data.updateData(2017, Calendar.SEPTEMBER + 1, 3, 0, 0, 0, 0, false);
                            image = watchPanel.getWatchImage(layerList, data, resolution);
                        } else {
                            image = watchPanel.getWatchImage(layerList, resolution);
                        }
                    } else {
                        image = layer.getImage(resolution);   
                    }
                    // in some occasions (centered text?), the generated image may be bigger than the resolution.
                    // this will result in the image being cropped (badly), therefore we apply a crop calculation
                    // and use the center to help us
                    BufferedImage cropped = image;
                    // Takes a centered resolution-sized window only when the image is larger in
                    // both dimensions. Example: 500×500 at resolution 400 gives the subimage at
                    // (50, 50) of size 400×400.
                    if (image.getWidth() > resolution && image.getHeight() > resolution) {
                        cropped = image.getSubimage(image.getWidth()/2 - resolution/2, image.getHeight()/2 - resolution/2, resolution, resolution);
                    }
                    ImageIO.write(autoCropCentered(cropped), "png", new File(selectedDir, "image"+imageNumber+".png"));
                    
                } else {
                    // Multi-layer rotating groups are drawn together into one face-sized image,
                    // and cropping trims it symmetrically so the rotation center stays in the
                    // middle.
                    ImageIO.write(autoCropCentered(watchPanel.getWatchImage(layerGroup, resolution)), "png", new File(selectedDir, "image"+imageNumber+".png"));
                }
            } else {
                // Static groups are likewise rendered on the full face, so their position comes
                // from the image itself and no center tags are needed.
                ImageIO.write(autoCropCentered(watchPanel.getWatchImage(layerGroup, resolution)), "png", new File(selectedDir, "image"+imageNumber+".png"));
            }
            clock_skin.println("    </drawable>");
        }
    }

    // autocrops an image symmetrically around its center, removing the transparent border
    private BufferedImage autoCropCentered(BufferedImage img) {

        // Starting values keep at least the middle two rows and columns (for even sizes) when the
        // image is fully transparent.
        int minX = img.getWidth() / 2 - 1;
        int minY = img.getHeight() / 2 - 1;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        int w = img.getWidth();
        int h = img.getHeight();
        // Only the top-left quadrant is scanned; each position also tests its three mirrored
        // pixels, so the margins found apply equally to all four sides.
        for (int x = 0; x < w/2; x++) {
            for (int y = 0; y < h/2; y++) {
                int tl = x + y * w;
                int tr = (w - x - 1) + y * w;
                int bl = x + (h - y - 1) * w;
                int br = (w - x - 1) + (h - y - 1) * w;
                // A pixel counts as content when its alpha byte is non-zero; any of the four
                // mirrored pixels being visible keeps that column and row.
                if ((pixels[tl] & 0xff000000) != 0
                        || (pixels[tr] & 0xff000000) != 0
                        || (pixels[bl] & 0xff000000) != 0
                        || (pixels[br] & 0xff000000) != 0) {

                    minX = Math.min(x, minX);
                    minY = Math.min(y, minY);
                }
            }
        }
        // Removes minX columns from each side and minY rows from top and bottom. Example: in a
        // 10×10 image whose only visible pixel is at (3, 6), minX and minY become 3 and the result
        // is the 4×4 area at (3, 3).
        return img.getSubimage(minX, minY, w - minX * 2, h - minY * 2);

    }

    // converts a digital clock layer to a ClockSkin drawable
    public void exportDigitalClockToClockSkin(DigitalClockLayer layer, PrintWriter clock_skin, int[] numbers, File folder, ClockSkinTweaks tweaks) throws IOException {
        int resolution = tweaks.getResolution();
        double scale = (double)WatchProperties.standard.getDiameter() / resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        
        // Digital array counter; the main XML refers to digitalN.xml and the array's frames are
        // named digitalN_i.png.
        numbers[1]++;
        int arrayNumber = numbers[1];
        
        // An unrotated clock is one drawable whose images the launcher lays out; a rotated clock
        // is instead split into one drawable per digit position, each with a precomputed center.
        if (AngleUtils.isEqualTo(layer.getAngle(), 0.0)) {
            clock_skin.println("    <drawable>");
            clock_skin.println("        <name>digital"+arrayNumber+".xml</name>");
            clock_skin.println("        <arraytype>"+layer.getClockType().getArrayType()+"</arraytype>");
            // Same half-unit rule as regular layers: centered clocks write no offset tags.
            if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
                clock_skin.println("        <centerX>"+(int)Math.round((layer.getCenter().getX() - centerX)/scale)+"</centerX>");
                clock_skin.println("        <centerY>"+(int)Math.round((layer.getCenter().getY() - centerY)/scale)+"</centerY>");
            }
            clock_skin.println("    </drawable>");
            File f = new File(folder, "digital"+arrayNumber+".xml");
            // The array file lists the value images in index order; a file with the same name is
            // overwritten.
            PrintWriter pw = new PrintWriter(f);
            pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            pw.println("<drawables>");
            List<BufferedImage> images = layer.getImages(resolution);
            for(int i=0;i<images.size();i++) {
                String filename = "digital"+arrayNumber+"_"+i+".png";
                pw.println("     <image>"+filename+"</image>");
                ImageIO.write(images.get(i), "png", new File(folder, filename));
            }
            pw.println("</drawables>");
            pw.close();
        } else {
            int numDigit = 0;
            List<Point2D> digitCenters = layer.getImageCenters(resolution);
            // Inverse of scale: multiplying designer units by it gives output pixels.
            double scale2 = (double)resolution / WatchProperties.standard.getDiameter();
            // Total width of all digit slots divided in half, where resolution/2 uses integer
            // division; subtracting it centers the slots on zero.
            double half = digitCenters.size()*(resolution/2);
            List<BufferedImage> images = layer.getRotatedImages(resolution);
            // Digits are emitted from the last center to the first while numDigit counts up, so
            // slot offsets run left to right in output order.
            for(int i=digitCenters.size()-1;i>=0;i--){
                Point2D digitCenter = digitCenters.get(i);
                clock_skin.println("    <drawable>");
                clock_skin.println("        <name>digital"+arrayNumber+".xml</name>");
                clock_skin.println("        <arraytype>"+layer.getClockType().getArrayType()+"</arraytype>");
                // Slot offset plus the layer's offset from the face center and the digit's own
                // center. Example: with 3 digits at resolution 400, half is 600 and the slot terms
                // are −400, 0 and 400 for numDigit 0, 1 and 2.
                double horizCenter = (resolution*numDigit) + resolution/2 - half + (layer.getCenter().getX()-WatchProperties.standard.getRadius())*scale2+digitCenter.getX();
                // A battery array of 12 images holds two digit sets, and the center is shifted
                // half a resolution to the left for it.
                if (layer.getClockType() == DigitalClockType.BATTERYLEVEL && images.size()==12) {
                    // case of battery, when there are two sets of digits
                    // it's necessary to reposition the center...
                    horizCenter -= resolution/2;
                }
                // Both center tags are always written here, even near zero, unlike the unrotated
                // branch.
                clock_skin.println("        <centerX>"+(int)Math.round(horizCenter)+"</centerX>"); 
                clock_skin.println("        <centerY>"+(int)Math.round((layer.getCenter().getY()-WatchProperties.standard.getRadius())*scale2+digitCenter.getY())+"</centerY>"); 
                clock_skin.println("    </drawable>");
                numDigit++;
            }
            // All per-digit drawables share this one array file, which holds the rotated images.
            File f = new File(folder, "digital"+arrayNumber+".xml");
            PrintWriter pw = new PrintWriter(f);
            pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            pw.println("<drawables>");
            for(int i=0;i<images.size();i++) {                
                String filename = "digital"+arrayNumber+"_"+i+".png";
                pw.println("     <image>"+filename+"</image>");
                ImageIO.write(images.get(i), "png", new File(folder, filename));
            }
            pw.println("</drawables>");
            pw.close();
        }
    }

        
    // writes a charging icon layer to a ClockSkin
    private void exportChargingIconLayerToClockSkin(WatchPanel watchPanel, List<Layer> layerGroup, PrintWriter clock_skin, int[] numbers, File selectedDir, AutoRotationDirection[] directions, ClockSkinTweaks tweaks) {
        ChargingIconLayer layer = (ChargingIconLayer)layerGroup.get(0);
        int resolution = tweaks.getResolution();
        double scale = (double)WatchProperties.standard.getDiameter() / resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        
        clock_skin.println("    <drawable>");
        // The charging icon is identified by array type 99 alone; no name tag and no image files
        // are written for it.
        clock_skin.println("        <arraytype>99</arraytype>");
        // Any color other than white is written as color 1; white omits the tag.
        if (layer.getColor() != ChargingIconColor.WHITE) {
            clock_skin.println("        <color>1</color>");
        }

        // Same centering rule as the other exporters: offsets are written only when more than half
        // a designer unit off center.
        if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
            clock_skin.println("        <centerX>"+(int)Math.round((layer.getCenter().getX() - centerX)/scale)+"</centerX>");
            clock_skin.println("        <centerY>"+(int)Math.round((layer.getCenter().getY() - centerY)/scale)+"</centerY>");
        }

        // no images are written for the charging icon
        clock_skin.println("    </drawable>");
    }
    
    // converts an animation layer to a clock skin
    private void exportAnimatedImageLayerToClockSkin(WatchPanel watchPanel, List<Layer> layerGroup, PrintWriter clock_skin, int[] numbers, File folder, AutoRotationDirection[] directions, ClockSkinTweaks tweaks) throws IOException {
        AnimatedImageLayer layer = (AnimatedImageLayer)layerGroup.get(0);
        // An animation with no frames writes nothing and does not use an animation number.
        if (layer.getFrameCount() == 0) { return; }
        int framerate = layer.getFrameRate();
        // Animation counter index 2 numbers both the array file and its frame images.
        numbers[2]++;
        int animationNumber = numbers[2];
        
        int resolution = tweaks.getResolution();
        double scale = (double)WatchProperties.standard.getDiameter() / resolution;
        double centerX = WatchProperties.standard.width / 2.0;
        double centerY = WatchProperties.standard.height / 2.0;
        AutoRotation mode = layer.getAutoRotation();
        
        clock_skin.println("    <drawable>");
        clock_skin.println("        <name>animated_image_"+animationNumber+".xml</name>");
        clock_skin.println("        <framerate>"+framerate+"</framerate>");
        if (Math.abs(centerX - layer.getCenter().getX()) > 0.5 || Math.abs(centerY - layer.getCenter().getY()) > 0.5) {
            clock_skin.println("        <centerX>"+(int)Math.round((layer.getCenter().getX() - centerX)/scale)+"</centerX>");
            clock_skin.println("        <centerY>"+(int)Math.round((layer.getCenter().getY() - centerY)/scale)+"</centerY>");
        }
        // Rotation uses the same direction toggle scheme as regular layers, so an animation can
        // rotate with the clock.
        if (mode != AutoRotation.NONE) {
            clock_skin.println("        <rotate>"+getClockskinRotationNumber(mode)+"</rotate>");
            if (layer.getAutoRotationDirection() != directions[mode.ordinal()]) {
                clock_skin.println("        <direction>2</direction>");
                directions[layer.getAutoRotation().ordinal()] = layer.getAutoRotationDirection(); 
            }
            clock_skin.println("        <mulrotate>"+layer.getAutoRotationMultiplier()+"</mulrotate>");
        }
        clock_skin.println("    </drawable>");
            
        // The array file is animated_image_N.xml while its frames are animation_N_i.png; the
        // drawable entry above refers to the array file by name.
        File f = new File(folder, "animated_image_"+animationNumber+".xml");
        PrintWriter pw = new PrintWriter(f);
        pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        pw.println("<drawables>");
        
        for(int i=0;i<layer.getFrameCount();i++) {
            String filename = "animation_"+animationNumber+"_"+i+".png";
            pw.println("     <image>"+filename+"</image>");
            // we need to rotate the frames according to the display rotation
            // the animated image layer doesn't actually do the rotation itself (to make our life easier).
            // instead it's accomplished on the renderer level...
            //  so here we need to implement this rotation
            ImageIO.write(getRotatedFrame(layer, i, resolution), "png", new File(folder, filename));
        }
        pw.println("</drawables>");
        pw.close();
    }

    // gets a rotated frame for an AnimatedImageLayer
    private BufferedImage getRotatedFrame(AnimatedImageLayer layer, int frame, int resolution) {
        // Returns the frame scaled to the export resolution and rotated by the layer's rotation,
        // cropped symmetrically around its center.
        BufferedImage original = layer.getFrame(frame);
            double scale = (double)resolution / WatchProperties.standard.getDiameter();
            int max = (int)Math.ceil(Math.max(original.getWidth(), original.getHeight()) * scale);
            // The square's side is the diagonal of the scaled longer side, so any rotation fits.
            // Example: a 300×200 frame at a resolution equal to the diameter gives 300, then
            // ceil(sqrt(180000)) = 425.
            max = (int)Math.ceil(Math.sqrt(max*max*2));
            BufferedImage rotated = new BufferedImage(max, max, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = rotated.createGraphics();
            setRenderingHints(g);

            // Offset that centers the scaled frame in the square; in the example this is 62.5
            // across and 112.5 down.
            Point2D center = new Point2D.Double((max-original.getWidth()*scale)/2.0, (max-original.getHeight()*scale)/2.0);
            AffineTransform tsft = AffineTransform.getTranslateInstance(center.getX(), center.getY());
            // Transforms apply in reverse order to the image: scale first, then rotate about the
            // scaled frame's center, then translate into the square.
            tsft.rotate(Math.toRadians(layer.getRotation()), original.getWidth()*scale/2.0, original.getHeight()*scale/2.0);
            tsft.scale(scale, scale);
            g.drawImage(original, tsft, null);
            g.dispose();
            // Cropping symmetrically removes the transparent corners left by the oversized square
            // while keeping the rotation center in the middle.
            return autoCropCentered(rotated);
    }

    // sets the rendering hints for this export
    private void setRenderingHints(Graphics2D g) {
        // Quality hints for the scaled and rotated frame drawing: antialiasing, bicubic
        // interpolation and high-quality color and alpha handling.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

}
