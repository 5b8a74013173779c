/*
 * Exports watch designs through WatchMakerIO into temporary folders and inspects the resulting
 * .watch zip. The checks cover watch.xml parsed with DOM, the two previews, the script and the
 * image each layer names. design() builds a fixed set of layers on a WatchPanel, export() writes
 * the zip, and read() unzips it into a map of entry names to bytes, which layers(), fileOf() and
 * image() then query. The static WatchProperties.standard size is set to 512 before each test and
 * restored after, since other tests share it. One test goes through the File menu in a
 * DesignerWindow: the size question, the exporter combo and the brightness slider.
 */
package org.dramerix.watchfacedesigner.watchmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.DesignerWindow;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationDirection;
import org.dramerix.watchfacedesigner.layers.AutoRotationMovement;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer.DigitalClockType;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WatchMakerExportTest {

    // WatchMakerIO's exporters: AsIsNoSeconds, AsIs and Darker write the layers in the three ways there are
    private static final int AS_IS_NO_SECONDS = 2, AS_IS = 3, DARKER = 8;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the size found before the test, so the restore puts back whatever another test had
     * set.
     */
    private double width, height;

    @Before
    public void watchOf512() {
        width = WatchProperties.standard.width;
        height = WatchProperties.standard.height;
        WatchProperties.standard.width = 512;
        WatchProperties.standard.height = 512;
    }

    @After
    public void restoreWatchSize() {
        WatchProperties.standard.width = width;
        WatchProperties.standard.height = height;
    }

    @Test
    public void everyExporterZipsWatchXmlPreviewsScriptAndEveryFileWatchXmlNames() throws Exception {
        WatchPanel panel = design(new WatchPanel(), false);
        // Runs every exporter index below getAvailableExporters().length, each at brightness -0.5.
        for (int mode = 0; mode < new WatchMakerIO().getAvailableExporters().length; mode++) {
            Map<String, byte[]> files = export(panel, mode, -0.5f);
            assertEquals(512, image(files, "preview.jpg").getWidth());
            assertEquals(512, image(files, "preview_dim.jpg").getWidth());
            if (mode != AS_IS_NO_SECONDS) { // the older exporter writes no script
                assertNotNull(files.get("scripts/script.txt"));
            }
            Set<String> types = new HashSet<>();
            for (Element layer : layers(files)) {
                types.add(layer.getAttribute("type"));
                // Every layer's file must be in the zip: a bitmap-font PNG for text layers, or a
                // file under images/ for the rest.
                assertNotNull("mode " + mode + ": " + fileOf(layer), image(files, fileOf(layer)));
            }
            // The design must produce exactly these three layer types, no more and no fewer.
            assertEquals(new HashSet<>(Arrays.asList("image", "text", "image_cond")), types);
        }
    }

    @Test
    public void handsCarryTheirRotationExpressionReversedCounterClockwise() throws Exception {
        WatchPanel panel = design(new WatchPanel(), false);
        for (int mode : new int[]{AS_IS_NO_SECONDS, AS_IS, DARKER}) {
            Set<String> rotations = new HashSet<>();
            for (Element layer : layers(export(panel, mode, 0))) {
                // Image layers with a non-zero rotation are the three hands. The counter-clockwise
                // hour hand's expression is the clockwise one negated.
                if (layer.getAttribute("type").equals("image") && !layer.getAttribute("rotation").equals("0")) {
                    rotations.add(layer.getAttribute("rotation"));
                }
            }
            assertEquals("mode " + mode, new HashSet<>(Arrays.asList("{drh}", "-({drh})", "({dm}*6)")), rotations);
        }
    }

    @Test
    public void aFullSizeLayerMovedOffTheCentreIsExportedWhereItIs() throws Exception {
        WatchPanel panel = new WatchPanel();
        panel.clear();
        CircularLayer dial = new CircularLayer(Color.RED);
        // Moves the disc 20 right of and 10 below the 512 watch's centre at 256.
        dial.setCenter(new Point2D.Double(256 + 20, 256 + 10));
        add(panel, dial);
        for (int mode : new int[]{AS_IS_NO_SECONDS, AS_IS, DARKER}) {
            Map<String, byte[]> files = export(panel, mode, 0);
            for (Element layer : layers(files)) {
                // the centre of the drawn disc, placed by the layer's offset from the watch centre
                BufferedImage image = image(files, fileOf(layer));
                int minX = image.getWidth(), maxX = 0, minY = image.getHeight(), maxY = 0;
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        // Pixels with alpha above 128 count as drawn, and their bounding box
                        // locates the disc inside the layer image.
                        if (image.getRGB(x, y) >>> 24 > 128) {
                            minX = Math.min(minX, x);
                            maxX = Math.max(maxX, x);
                            minY = Math.min(minY, y);
                            maxY = Math.max(maxY, y);
                        }
                    }
                }
                // The disc's centre relative to the image centre is (minX+maxX+1-width)/2. For
                // example, minX 156, maxX 355 and width 512 give 0, so the x attribute alone must
                // be 20, within 2.
                assertEquals("mode " + mode, 20, Integer.parseInt(layer.getAttribute("x")) + (minX + maxX + 1 - image.getWidth()) / 2.0, 2);
                assertEquals("mode " + mode, 10, Integer.parseInt(layer.getAttribute("y")) + (minY + maxY + 1 - image.getHeight()) / 2.0, 2);
            }
        }
    }

    @Test
    public void chargingIconExportsWithItsWarning() throws Exception {
        // The warning is a real modal JOptionPane, so the test needs a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        List<String> warnings = new ArrayList<>();
        // answers the warning from inside its modal loop, keeping its text
        Timer closer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                        if (c instanceof JOptionPane) {
                            warnings.add(String.valueOf(((JOptionPane) c).getMessage()));
                            ((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
                        }
                    }
                }
            }
        });
        // A Swing Timer fires on the event thread, so it still runs while that thread is inside
        // the warning's nested modal loop.
        closer.start();
        WatchPanel panel = design(new WatchPanel(), true);
        try {
            for (int mode : new int[]{AS_IS_NO_SECONDS, AS_IS, DARKER}) {
                // exported from the event thread as the window does
                FutureTask<Map<String, byte[]>> export = new FutureTask<>(() -> export(panel, mode, 0));
                // invokeAndWait blocks the test thread until the export returns, while the timer
                // answers the warning in the meantime.
                SwingUtilities.invokeAndWait(export);
                assertNotNull(export.get().get("watch.xml"));
                // Exactly one warning per export; removing it lets the next mode start from an
                // empty list.
                assertEquals(1, warnings.size());
                assertTrue(warnings.remove(0).contains("CHARGING ICON IS NOT YET SUPPORTED"));
            }
        } finally {
            closer.stop();
        }
    }

    @Test
    public void exportWatchMakerAsksAboutTheSizeThenWritesTheWatchWithTheDialogsExporterAndBrightness() throws Exception {
        try (DesignerWindow window = new DesignerWindow().open()) { // a watch of 400 px
            window.run(() -> design(window.panel, false));
            window.startFolder(5, tmp.getRoot());

            window.click("mnuFileExportWatchMaker");
            // Answering No ends the export: no dialog is left showing and nothing is written to
            // the folder.
            window.press("No"); // not 512 px: don't export
            assertFalse(window.onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing())));
            assertEquals(0, tmp.getRoot().list().length);

            window.click("mnuFileExportWatchMaker");
            window.press("Yes");
            JComboBox<?> exporter = window.find(JComboBox.class, c -> true);
            JSlider brightness = window.find(JSlider.class, s -> true);
            // Returns null to use the callable form of onEdt; both changes happen on the event
            // thread before the export button is pressed.
            window.onEdt(() -> {
                exporter.setSelectedIndex(DARKER);
                brightness.setValue(25);
                return null;
            });
            window.press(ApplicationInfo._translate("EXPORT WATCHMAKER"));
            window.choose(new File(tmp.getRoot(), "face"));

            // As in export(), the zip inside the chosen folder is named after the folder:
            // face/face.watch.
            Map<String, byte[]> files = read(new File(tmp.getRoot(), "face/face.watch"));
            List<Element> bright = new ArrayList<>(), dim = new ArrayList<>();
            for (Element layer : layers(files)) {
                (layer.getAttribute("display").equals("b") ? bright : dim).add(layer);
            }
            // everything darker: each dim layer at the brightness the preview showed, (25 - 50) / 50
            assertEquals(-0.5f, ((AbstractWatchMakerExporter) exporter.getSelectedItem()).brightness, 0);
            assertEquals(bright.size(), dim.size());
            for (int i = 0; i < bright.size(); i++) {
                // Pairs the i-th dim layer with the i-th bright one, so both lists must come out
                // of watch.xml in the same order. Brightness -0.5 should halve the summed
                // lightness, giving a ratio of 0.5 within 0.02.
                double ratio = lightness(image(files, fileOf(dim.get(i)))) / lightness(image(files, fileOf(bright.get(i))));
                assertEquals(fileOf(dim.get(i)), 0.5, ratio, 0.02);
            }
        }
    }

    // hands, a digital clock, a weather and a moon phase layer over a background, rendered without the background renderer
    private static WatchPanel design(WatchPanel panel, boolean chargingIcon) {
        // Clears the panel first, so only these layers are exported. The panel is returned so
        // callers can pass it straight on.
        panel.clear();
        add(panel, new CircularLayer(new Color(40, 80, 160)));
        add(panel, new DigitalClockLayer());
        for (DigitalClockType type : new DigitalClockType[]{DigitalClockType.WEATHER, DigitalClockType.MOONPHASE}) {
            DigitalClockLayer layer = new DigitalClockLayer();
            layer.setClockType(type);
            add(panel, layer);
        }
        add(panel, hand(AutoRotation.HOUR, AutoRotationDirection.CLOCKWISE, AutoRotationMovement.SMOOTH));
        add(panel, hand(AutoRotation.HOUR, AutoRotationDirection.COUNTER_CLOCKWISE, AutoRotationMovement.SMOOTH));
        add(panel, hand(AutoRotation.MINUTE, AutoRotationDirection.CLOCKWISE, AutoRotationMovement.TICK));
        if (chargingIcon) {
            add(panel, new ChargingIconLayer());
        }
        return panel;
    }

    private static HandLayer hand(AutoRotation rotation, AutoRotationDirection direction, AutoRotationMovement movement) {
        HandLayer hand = new HandLayer();
        hand.setAutoRotation(rotation);
        hand.setAutoRotationDirection(direction);
        hand.setAutoRotationMovement(movement);
        return hand;
    }

    private static void add(WatchPanel panel, AbstractLayer layer) {
        layer.setBackgroundRenderingAllowed(false);
        panel.addLayer(layer);
    }

    // exports through WatchMakerIO as the window does, and reads back the files of the .watch zip
    private Map<String, byte[]> export(WatchPanel panel, int mode, float brightness) throws Exception {
        // Each export gets a fresh folder, and WatchMakerIO names the zip after that folder.
        File dir = tmp.newFolder();
        new WatchMakerIO().exportWatchMaker(panel, dir, mode, brightness);
        return read(new File(dir, dir.getName() + ".watch"));
    }

    // the files of a .watch zip
    private static Map<String, byte[]> read(File watch) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(watch))) {
            // Each entry's name becomes its key, and readAllBytes reads only the current entry, up
            // to its end.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                files.put(entry.getName(), zip.readAllBytes());
            }
        }
        return files;
    }

    private static List<Element> layers(Map<String, byte[]> files) throws Exception {
        // Collects every Layer element of watch.xml in document order, however deeply nested.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(files.get("watch.xml"))).getElementsByTagName("Layer");
        List<Element> layers = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            layers.add((Element) nodes.item(i));
        }
        return layers;
    }

    // the image a layer of watch.xml names: its bitmap font for a text, else its path
    private static String fileOf(Element layer) {
        // Strips the "bm:" prefix from the font attribute to get the PNG name under fonts_bm/.
        return layer.getAttribute("type").equals("text")
                ? "fonts_bm/" + layer.getAttribute("font").substring("bm:".length()) + ".png"
                : "images/" + layer.getAttribute("path");
    }

    private static BufferedImage image(Map<String, byte[]> files, String name) throws Exception {
        byte[] bytes = files.get(name);
        // Returns null when the zip has no such entry, so callers' assertNotNull reports the
        // missing file.
        return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }

    // the brightest channel of each pixel, weighted by its alpha: HSL lightness scales it for grays and for darker colours
    private static double lightness(BufferedImage image) {
        double sum = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // Each pixel adds alpha times its largest channel, so an opaque gray of 100 adds
                // 255·100, and a transparent pixel adds nothing.
                sum += (argb >>> 24) * Math.max(argb >> 16 & 255, Math.max(argb >> 8 & 255, argb & 255));
            }
        }
        return sum;
    }
}
