/*
 * Runs the three ClockSkin jobs end to end on one fixed design built in setUp, then checks what
 * lands on disk. The helpers read clock_skin.xml and the image array files back through
 * XMLReaderHelper, so the assertions are on the rotate, arraytype, name and centre tags of each
 * drawable and on the image files those tags name. The import test also reads
 * WatchProperties.standard, a static object shared by every layer and test, so it sets the face
 * size itself before importing.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationDirection;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ClockSkin jobs of the main window (export standard ClockSkin, export tweaked ClockSkin, import ClockSkin folder),
 * each run through its File-menu item with its dialogs answered as a user answers them.
 */
public class ClockSkinIOTest {

    /**
     * Every export and import target of a test lives under this per-test folder, which JUnit
     * deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final DesignerWindow window = new DesignerWindow();

    // over the window's black background: a static circle and dot, hour/minute/second hands, a weekday hand 90 px below
    // the centre, two counter-clockwise minute shadows in a row, a digital clock and a charging icon
    @Before
    public void setUp() throws Exception {
        // The order of these add calls is the layer order that the rotate and arraytype arrays of
        // the first test are checked against.
        window.run(() -> {
            add(sync(new CircularLayer(Color.blue)));
            CircularLayer dot = sync(new CircularLayer(Color.red));
            dot.rescale(0.1);
            dot.setCenter(new Point2D.Double(200, 200));
            add(dot);
            add(hand(AutoRotation.HOUR, 0.5, 200, 200));
            add(hand(AutoRotation.MINUTE, 0.9, 200, 200));
            add(hand(AutoRotation.SECOND, 1, 200, 200));
            add(hand(AutoRotation.WEEK, 0.3, 200, 290));
            // Both minute shadows share one centre and turn counter-clockwise; the first test
            // expects them as two separate drawables, each with rotate 9.
            add(hand(AutoRotation.MINUTE_SHADOW, 0.4, 120, 200)).setAutoRotationDirection(AutoRotationDirection.COUNTER_CLOCKWISE);
            add(hand(AutoRotation.MINUTE_SHADOW, 0.3, 120, 200)).setAutoRotationDirection(AutoRotationDirection.COUNTER_CLOCKWISE);
            DigitalClockLayer digital = sync(new DigitalClockLayer());
            digital.setCenter(new Point2D.Double(200, 110));
            add(digital);
            ChargingIconLayer charging = sync(new ChargingIconLayer());
            charging.setCenter(new Point2D.Double(290, 200));
            add(charging);
        });
        window.startFolder(2, tmp.getRoot());
    }

    /**
     * Places the hand in face pixels, where (200, 200) is the middle of the 400 px face; the auto
     * rotation is set after scaling and placing.
     */
    private static HandLayer hand(AutoRotation rotation, double size, double x, double y) {
        HandLayer hand = sync(new HandLayer());
        hand.rescale(size);
        hand.setCenter(new Point2D.Double(x, y));
        hand.setAutoRotation(rotation);
        return hand;
    }

    // rendered synchronously, before any change could queue it for the background renderer
    private static <T extends AbstractLayer> T sync(T layer) {
        layer.setBackgroundRenderingAllowed(false);
        return layer;
    }

    private AbstractLayer add(AbstractLayer layer) {
        window.panel.addLayer(layer);
        return layer;
    }

    /**
     * The first element of clock_skin.xml is the container; each of its child elements is one
     * drawable, kept in document order so that indexes line up with the expected arrays.
     */
    private static List<XMLReaderHelper> drawables(File dir) {
        XMLReaderHelper skin = new XMLReaderHelper(new File(dir, "clock_skin.xml")).getElementAsXML(0);
        List<XMLReaderHelper> result = new ArrayList<>();
        for (int i = 0; i < skin.getNumberOfElements(); i++) {
            result.add(skin.getElementAsXML(i));
        }
        return result;
    }

    private static List<String> arrayImages(File dir, String arrayFile) {
        XMLReaderHelper array = new XMLReaderHelper(new File(dir, arrayFile)).getElementAsXML(0);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.getNumberOfElements(); i++) {
            result.add(array.getElementAsString(i));
        }
        return result;
    }

    private static List<String> rotations(List<Layer> layers) {
        // Charging icons are dropped on both sides, so only the auto rotation name and direction
        // of the other layers must survive the round trip.
        return layers.stream().filter(l -> !(l instanceof ChargingIconLayer))
                .map(l -> l.getAutoRotation().name() + " " + l.getAutoRotationDirection()).collect(Collectors.toList());
    }

    @Test
    public void standardExportWritesOneDrawablePerGroupWithItsRotateNumberAndImages() throws Exception {
        File dir = new File(tmp.getRoot(), "skin");
        window.click("mnuFileExportClockSkin");
        window.choose(dir);

        List<XMLReaderHelper> drawables = drawables(dir);
        // The ten layers of setUp give nine entries, so the static circle and dot are expected to
        // share the first drawable, with rotate 0.
        assertEquals(window.panel.getSimplifiedLayers().size(), drawables.size());
        // Index by index: static pair 0, hour 1, minute 2, second 3, weekday hand 5, the two
        // shadows 9, and then the digital clock and charging icon 0. A missing tag reads as 0.
        assertArrayEquals(new int[] {0, 1, 2, 3, 5, 9, 9, 0, 0}, drawables.stream().mapToInt(d -> d.getElementAsInt("rotate", 0)).toArray());
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 6, 99}, drawables.stream().mapToInt(d -> d.getElementAsInt("arraytype", 0)).toArray());
        for (XMLReaderHelper d : drawables) {
            String name = d.getElementAsString("name", "");
            // A name ending in .xml is an array file listing images, an empty name points at no
            // file, and any other name is a single image.
            List<String> files = name.endsWith(".xml") ? arrayImages(dir, name) : name.isEmpty() ? List.of() : List.of(name);
            for (String f : files) {
                assertTrue(f, new File(dir, f).length() > 0);
            }
        }
        assertEquals(400, ImageIO.read(new File(dir, "clock_skin_model.png")).getWidth());
    }

    @Test
    public void tweakedExportScalesImagesAndOffsetsToItsResolutionAndWritesTheWeekdayAsSevenImages() throws Exception {
        window.run(() -> {
            DigitalClockLayer angled = sync(new DigitalClockLayer());
            angled.setCenter(new Point2D.Double(200, 300));
            angled.setAngle(30);
            add(angled);
        });
        // at 400 px with the weekday array, for comparison
        File full = tmp.newFolder();
        // The reference export bypasses the menu and dialog and writes into its own folder, for
        // the half-size comparison.
        new ClockSkinIO().exportClockSkin(window.panel, full, new ClockSkinTweaks(400, false, false, true, false, false));

        window.click("mnuFileExportTweakedClockskin");
        // The predicate accepts any JSpinner, so the first one found is taken as the resolution
        // field.
        JSpinner resolution = window.find(JSpinner.class, s -> true);
        JCheckBox weekdayArray = window.find(JCheckBox.class,
                c -> c.getText().equals(ApplicationInfo._translate("EXPORT THE WEEKDAY ROTATION AS AN ARRAY OF 7 IMAGES")));
        // window.onEdt takes a block that returns a value, hence the return null; doClick toggles
        // the checkbox, which must end up on for the seven weekday images checked later.
        window.onEdt(() -> {
            resolution.setValue(200);
            weekdayArray.doClick();
            return null;
        });
        window.press(ApplicationInfo._translate("OK"));
        File half = new File(tmp.getRoot(), "half");
        window.choose(half);

        // Each PNG of the 400 px export must reappear in the 200 px one at half its size, within 2
        // px. For example, a 61 px wide image may become 29 to 32 px.
        for (File f : full.listFiles((d, n) -> n.endsWith(".png"))) {
            BufferedImage big = ImageIO.read(f);
            BufferedImage small = ImageIO.read(new File(half, f.getName()));
            assertEquals(f.getName(), big.getWidth() / 2.0, small.getWidth(), 2);
            assertEquals(f.getName(), big.getHeight() / 2.0, small.getHeight(), 2);
        }
        List<XMLReaderHelper> fullDrawables = drawables(full);
        List<XMLReaderHelper> halfDrawables = drawables(half);
        assertEquals(fullDrawables.size(), halfDrawables.size());
        for (int i = 0; i < fullDrawables.size(); i++) {
            for (String tag : new String[] {"centerX", "centerY"}) {
                // The centre tags are ints, so a full value of 91 halves to 45.5, while the half
                // export may hold 45 or 46; that is why the tolerance is 1.5.
                assertEquals(tag + " " + i, fullDrawables.get(i).getElementAsInt(tag, 0) / 2.0, halfDrawables.get(i).getElementAsInt(tag, 0), 1.5);
            }
        }

        XMLReaderHelper weekday = halfDrawables.stream().filter(d -> d.getElementAsInt("arraytype", 0) == 5).findFirst().get();
        List<String> days = arrayImages(half, weekday.getElementAsString("name", ""));
        assertEquals(7, days.size());
        // Monday (index 1) shows the hand upright: its pivot (lowest opaque row) lands 90 * 200/400 px below the centre
        BufferedImage monday = ImageIO.read(new File(half, days.get(1)));
        int lowest = 0;
        for (int y = 0; y < monday.getHeight(); y++) {
            for (int x = 0; x < monday.getWidth(); x++) {
                // lowest ends as the last row whose alpha is above 0x80.
                if ((monday.getRGB(x, y) >>> 24) > 0x80) {
                    lowest = y;
                }
            }
        }
        // centerY puts the image centre relative to the face centre, so centerY minus half the
        // height plus lowest gives the pivot's offset. The hand sits at y 290 on the 400 px face,
        // 90 px below centre, which is 45 px at 200 px.
        assertEquals(45, weekday.getElementAsInt("centerY", 0) - monday.getHeight() / 2.0 + lowest, 2);
    }

    @Test
    public void importReplacesTheDesignWithLayersOfTheSameAutoRotationsAndAFolderWithoutClockSkinXmlChangesNothing() throws Exception {
        File dir = tmp.newFolder("skin");
        // groups keeps the first layer of each simplified group, the layers that the import is
        // expected to rebuild.
        new ClockSkinIO().exportClockSkin(window.panel, dir, new ClockSkinTweaks());
        List<Layer> groups = window.panel.getSimplifiedLayers().stream().map(g -> g.get(0)).collect(Collectors.toList());
        window.click("btnCircle"); // an unsaved change
        List<Layer> design = new ArrayList<>(window.panel.getLayers());
        // A size the skin does not have, so the checks after each import show whether the face
        // size came from the folder.
        WatchProperties.standard.width = 512;
        WatchProperties.standard.height = 512;

        window.click("mnuFileImportClockSkin");
        window.press("No"); // don't save the changes
        // A folder without clock_skin.xml: neither the layers nor the 512 px size may change.
        window.choose(tmp.newFolder("empty"));
        assertEquals(design, window.panel.getLayers());
        assertEquals(512, WatchProperties.standard.getWidth());

        window.click("mnuFileImportClockSkin");
        window.press("No");
        window.choose(dir);
        assertEquals(400, WatchProperties.standard.getWidth());
        assertEquals(400, WatchProperties.standard.getHeight());
        assertEquals(rotations(groups), rotations(window.panel.getLayers()));
    }
}
