/*
 * Each test gets a fresh window from the DesignerWindow rule, builds a design with addCircle, and
 * starts a job with click. It then answers the dialogs in the order the program shows them: press
 * for a question, type and press for a size prompt, choose for a file dialog. Finally it checks
 * WatchProperties.standard, the panel's layers, or the PNG read back from the temporary folder.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File-menu jobs of the main window (new design, change watch size, export as image, export selected layers),
 * each run through its own button or menu item with its dialogs answered as a user answers them.
 */
public class FileJobsTest {

    /**
     * The accept button is found by its shown text, so the label is taken through the program's
     * own translation rather than written out.
     */
    private static final String ACCEPT = ApplicationInfo._translate("ACCEPT");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The rule sets the watch back to 400 by 400 after each test, so the sizes these tests change
     * do not carry into the next test.
     */
    @Rule
    public final DesignerWindow window = new DesignerWindow();

    /**
     * Fill and stroke get one colour, and the radius is set through run, which waits for the event
     * thread before the test reads the layer.
     */
    private CircularLayer addCircle(Color color, int radius) throws Exception {
        CircularLayer circle = window.add("btnCircle", color);
        window.run(() -> circle.setOutterRadius(radius));
        return circle;
    }

    @Test
    public void newDesignAsksToSaveThenTakesTheChosenSizeAndCancelKeepsTheDesign() throws Exception {
        addCircle(Color.RED, 50);
        // The new circle marks the design as modified, which is why New asks about saving before
        // it asks for a size.
        assertTrue(window.panel.isModified());

        window.click("mnuFileNew");
        window.press("No"); // don't save
        window.type("300");
        // Cancelling the size prompt must leave the width at 400 and keep both layers, the
        // starting layer and the circle.
        window.press(ApplicationInfo._translate("CANCEL"));
        assertEquals(400, WatchProperties.standard.getWidth());
        assertEquals(2, window.panel.getLayers().size());

        window.click("btnNew");
        window.press("No");
        window.type("300"); // the width; "perfect circle" keeps the height equal
        window.press(ACCEPT);
        assertEquals(300, WatchProperties.standard.getWidth());
        assertEquals(300, WatchProperties.standard.getHeight());
        assertTrue(window.panel.getLayers().isEmpty());
        assertFalse(window.panel.isModified());
        BufferedImage img = window.onEdt(window.panel::getWatchImage);
        assertEquals(300, img.getWidth());
        assertEquals(300, img.getHeight());
    }

    @Test
    public void changeWatchSizeRescalesTheDesign() throws Exception {
        // At 400 px the circle is centred at (200, 200). Scaling to 200 px halves everything,
        // giving radius 50 and centre (100, 100), as asserted below.
        CircularLayer circle = addCircle(Color.RED, 100);
        window.click("btnChangeResolution");
        window.type("200");
        window.press(ACCEPT);

        assertEquals(200, WatchProperties.standard.getWidth());
        assertEquals(200, WatchProperties.standard.getHeight());
        assertEquals(50, circle.getOutterRadius());
        assertEquals(100, circle.getCenter().getX(), 1e-9);
        assertEquals(100, circle.getCenter().getY(), 1e-9);
        window.rendered();
        BufferedImage img = window.watchImage();
        assertEquals(200, img.getWidth());
        assertEquals(200, img.getHeight());
        // Here y is 55, which is 45 px from the centre and inside radius 50. The next check uses y
        // 45, which is 55 px away and outside the circle.
        assertEquals(Color.RED.getRGB(), img.getRGB(100, 100 - 45));
        // outside the circle the rescaled black background
        assertEquals(Color.BLACK.getRGB(), img.getRGB(100, 100 - 55));
    }

    @Test
    public void exportAsImageAndExportSelectedLayersWriteTheirPngs() throws Exception {
        Layer base = window.panel.getLayers().get(0);
        CircularLayer red = addCircle(Color.RED, 50);
        CircularLayer green = addCircle(Color.GREEN, 30);
        window.run(() -> green.translate(100, 0)); // centre (300, 200)
        window.rendered();

        window.click("mnuFileExportImage");
        window.choose(new File(tmp.getRoot(), "watch")); // the chooser adds .png
        BufferedImage watch = ImageIO.read(new File(tmp.getRoot(), "watch.png"));
        assertEquals(400, watch.getWidth());
        assertEquals(400, watch.getHeight());
        assertEquals(Color.RED.getRGB(), watch.getRGB(200, 200));
        assertEquals(Color.GREEN.getRGB(), watch.getRGB(300, 200));
        // The corner pixel has alpha 0, so the export keeps the round face's transparent outside.
        assertEquals(0, watch.getRGB(2, 2) >>> 24); // round face

        // one layer: its own, layer-sized image
        window.select(red);
        window.rendered();
        window.click("mnuLayerExportSelected");
        window.choose(new File(tmp.getRoot(), "one"));
        BufferedImage one = ImageIO.read(new File(tmp.getRoot(), "one.png"));
        // The red circle is 100 px across. The export may add a margin of under 20 px but stays
        // square.
        assertTrue("width " + one.getWidth(), one.getWidth() >= 100 && one.getWidth() < 120);
        assertEquals(one.getWidth(), one.getHeight());
        assertEquals(Color.RED.getRGB(), one.getRGB(one.getWidth() / 2, one.getHeight() / 2));

        // two layers: the watch-size image of only those two
        window.select(base, green);
        window.rendered();
        window.click("mnuLayerExportSelected");
        window.choose(new File(tmp.getRoot(), "two"));
        BufferedImage two = ImageIO.read(new File(tmp.getRoot(), "two.png"));
        assertEquals(400, two.getWidth());
        // The centre is black because only the base and green layers are exported and red is left
        // out.
        assertEquals(Color.BLACK.getRGB(), two.getRGB(200, 200));
        assertEquals(Color.GREEN.getRGB(), two.getRGB(300, 200));
    }
}
