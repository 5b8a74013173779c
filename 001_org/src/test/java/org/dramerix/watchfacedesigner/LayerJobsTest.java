package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.ConcentricRingsLayer;
import org.dramerix.watchfacedesigner.layers.DigitalClockLayer;
import org.dramerix.watchfacedesigner.layers.GroupLayer;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.ImageLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.NoiseLayer;
import org.dramerix.watchfacedesigner.layers.PatternLayer;
import org.dramerix.watchfacedesigner.layers.PerspectiveTextLayer;
import org.dramerix.watchfacedesigner.layers.PolygonLayer;
import org.dramerix.watchfacedesigner.layers.RectangularLayer;
import org.dramerix.watchfacedesigner.layers.TachymeterLayer;
import org.dramerix.watchfacedesigner.layers.TextLayer;
import org.dramerix.watchfacedesigner.layers.ThreeDeeBezel;
import org.dramerix.watchfacedesigner.layers.TicksLayer;
import org.dramerix.watchfacedesigner.layers.undo.CreateGroupUndoableAction;
import org.dramerix.watchfacedesigner.layers.undo.UngroupUndoableAction;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The layer jobs of the main window (left toolbar, layer-operations bar, component export/import), driven through
 * the classes WatchFaceDesigner's handlers use, with background rendering off so images are rendered in the test thread.
 */
public class LayerJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final WatchData noon = new WatchData();

    @Before
    public void setUp() {
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
        noon.updateData(2017, 4, 10, 12, 0, 0, 75, false);
    }

    @After
    public void tearDown() {
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
    }

    private static WatchPanel emptyPanel() {
        WatchPanel panel = new WatchPanel();
        panel.clear();
        return panel;
    }

    private static <T extends Layer> T sync(T layer) {
        ((AbstractLayer) layer).setBackgroundRenderingAllowed(false);
        return layer;
    }

    private static int paintedPixels(BufferedImage img) {
        int n = 0;
        for (int p : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
            if ((p >>> 24) != 0) {
                n++;
            }
        }
        return n;
    }

    private static BufferedImage square(Color color) {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 60, 60);
        g.dispose();
        return img;
    }

    @Test
    public void everyLayerButtonAddsALayerThatDraws() throws Exception {
        // the classes of WatchFaceDesigner.populateLeftToolbar, in its order; each button creates its layer by reflection
        Class<?>[] buttons = {CircularLayer.class, RectangularLayer.class, PolygonLayer.class, ThreeDeeBezel.class,
            HandLayer.class, ImageLayer.class, AnimatedImageLayer.class, ConcentricRingsLayer.class, PatternLayer.class,
            NoiseLayer.class, TicksLayer.class, TextLayer.class, PerspectiveTextLayer.class, TachymeterLayer.class,
            DigitalClockLayer.class, ChargingIconLayer.class};
        File png = tmp.newFile("picture.png");
        ImageIO.write(square(Color.RED), "png", png);
        File gif = tmp.newFile("picture.gif");
        ImageIO.write(square(Color.BLUE), "gif", gif);

        for (Class<?> buttonClass : buttons) {
            Layer layer = sync((Layer) buttonClass.getDeclaredConstructor().newInstance());
            WatchPanel panel = emptyPanel();
            assertTrue(buttonClass.getSimpleName(), panel.addLayer(layer));
            assertEquals(List.of(layer), panel.getLayers());
            if (layer instanceof ChargingIconLayer) {
                continue; // its icons are blank placeholders: nothing to see
            }
            // the image layers show what the user then picks with their file property
            if (layer instanceof ImageLayer) {
                ((ImageLayer) layer).setImageFile(png.getPath());
            } else if (layer instanceof AnimatedImageLayer) {
                ((AnimatedImageLayer) layer).setImageFile(gif.getPath());
                layer.getImage();
            }
            assertTrue(buttonClass.getSimpleName() + " draws", paintedPixels(panel.getWatchImage(noon)) > 0);
        }
    }

    @Test
    public void duplicateLandsAtItsIndexAndASecondChargingIconIsRefused() {
        WatchPanel panel = emptyPanel();
        CircularLayer a = new CircularLayer(Color.RED);
        CircularLayer b = new CircularLayer(Color.GREEN);
        ChargingIconLayer charging = new ChargingIconLayer();
        panel.addLayer(a);
        panel.addLayer(b);
        assertTrue(panel.addLayer(charging));

        Layer copy = a.duplicate();
        assertTrue(panel.addLayer(copy, 1));
        assertEquals(List.of(a, copy, b, charging), panel.getLayers());

        assertFalse(panel.addLayer(charging.duplicate(), 1));
        assertFalse(panel.addLayer(new ChargingIconLayer()));
        assertEquals(List.of(a, copy, b, charging), panel.getLayers());
    }

    @Test
    public void groupThenUngroupLeavesTheLayersWhereTheyWere() {
        WatchPanel panel = emptyPanel();
        CircularLayer dial = sync(new CircularLayer(Color.BLACK));
        RectangularLayer box = sync(new RectangularLayer(new java.awt.geom.Point2D.Double(150, 200), Color.RED));
        box.setWidth(60);
        box.setHeight(60);
        HandLayer hand = sync(new HandLayer());
        CircularLayer cap = sync(new CircularLayer(Color.ORANGE));
        cap.setOutterRadius(20);
        for (Layer l : List.of(dial, box, hand, cap)) {
            panel.addLayer(l);
        }
        BufferedImage before = panel.getWatchImage(noon);

        // WatchFaceDesigner.createGroup on the selected box and hand
        List<Layer> selected = List.of(box, hand);
        List<Integer> indexes = new ArrayList<>();
        for (Layer l : selected) {
            indexes.add(panel.indexOf(l));
        }
        GroupLayer group = sync(new GroupLayer(WatchProperties.standard.middle(), selected));
        int index = panel.indexOf(box);
        selected.forEach(panel::removeLayer);
        panel.insertLayer(group, index);
        panel.addUndoableAction(new CreateGroupUndoableAction(panel, group, indexes, index));
        assertEquals(List.of(dial, group, cap), panel.getLayers());
        group.translate(30, 10); // dragged on the canvas
        BufferedImage grouped = panel.getWatchImage(noon);

        // the ungroup button's handler
        List<Layer> subLayers = new ArrayList<>(group.getLayers());
        java.util.Collections.reverse(subLayers);
        for (Layer sub : subLayers) {
            group.removeLayer(sub);
            sub.translate(group.getCenter().getX() - WatchProperties.standard.middleX(), group.getCenter().getY() - WatchProperties.standard.middleY());
            panel.insertLayer(sub, index);
        }
        panel.removeLayer(group);
        java.util.Collections.reverse(subLayers);
        panel.addUndoableAction(new UngroupUndoableAction(panel, group, index, subLayers));

        assertEquals(List.of(dial, box, hand, cap), panel.getLayers());
        assertEquals(180, box.getCenter().getX(), 1e-9);
        assertEquals(210, hand.getCenter().getY(), 1e-9);
        assertArrayEquals(grouped.getRGB(0, 0, 400, 400, null, 0, 400), panel.getWatchImage(noon).getRGB(0, 0, 400, 400, null, 0, 400));

        panel.undo();
        assertEquals(List.of(dial, group, cap), panel.getLayers());
        assertEquals(List.of(box, hand), group.getLayers());
        panel.undo();
        assertEquals(List.of(dial, box, hand, cap), panel.getLayers());
        assertArrayEquals(before.getRGB(0, 0, 400, 400, null, 0, 400), panel.getWatchImage(noon).getRGB(0, 0, 400, 400, null, 0, 400));
    }

    @Test
    public void componentImportedAtAnotherSizeIsRescaled() {
        CircularLayer spot = sync(new CircularLayer(Color.RED));
        spot.setOutterRadius(40);
        spot.translate(100, 0); // centre (300, 200) of the 400 px watch

        // WatchFaceDesigner.saveComponentLayers
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        pw.println("<WatchFaceDesign width=\"" + WatchProperties.standard.getWidth() + "\" height=\"" + WatchProperties.standard.getHeight() + "\" round=\"true\">");
        spot.writeXML(pw);
        pw.println("</WatchFaceDesign>");
        pw.close();

        // a new 200 px design, then WatchFaceDesigner.openComponentLayers
        WatchProperties.standard.width = 200;
        WatchProperties.standard.height = 200;
        WatchPanel panel = emptyPanel();
        XMLReaderHelper base = new XMLReaderHelper(out.toString());
        double scale = Math.min(WatchProperties.standard.width / Double.parseDouble(base.getAttribute(0, "width")),
                WatchProperties.standard.height / Double.parseDouble(base.getAttribute(0, "height")));
        for (Layer layer : base.getElementAsXML(0).createLayers()) {
            layer.rescale(scale);
            panel.addLayer(sync(layer));
        }

        CircularLayer imported = (CircularLayer) panel.getLayers().get(0);
        assertEquals(150, imported.getCenter().getX(), 1e-9);
        assertEquals(100, imported.getCenter().getY(), 1e-9);
        assertEquals(20, imported.getOutterRadius());
        BufferedImage img = panel.getWatchImage(noon);
        assertEquals(200, img.getWidth());
        assertEquals(Color.RED.getRGB(), img.getRGB(150, 100));
        assertEquals(0, img.getRGB(150 - 25, 100) >>> 24);
    }
}
