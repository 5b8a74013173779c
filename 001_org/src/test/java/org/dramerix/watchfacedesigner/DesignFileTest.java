package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationMovement;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.DigitalIndicatorLayer;
import org.dramerix.watchfacedesigner.layers.GroupLayer;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.HatchedLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.ParallelLinesLayer;
import org.dramerix.watchfacedesigner.layers.SimplifyLayer;
import org.dramerix.watchfacedesigner.layers.TextLayer;
import org.dramerix.watchfacedesigner.layers.TicksLayer;
import org.dramerix.watchfacedesigner.layers.effects.SimpleFlipEffect;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.properties.Property;
import org.junit.Before;
import org.junit.Test;

/**
 * The design file (as WatchFaceDesigner saves and opens it), the canvas image and the property editors' undo.
 */
public class DesignFileTest {

    private final WatchData threePm = new WatchData();

    @Before
    public void setUp() {
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
        threePm.updateData(2017, 4, 10, 15, 0, 0, 75, false);
    }

    // like WatchFaceDesigner.saveCurrentFile
    private static String save(List<Layer> layers) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        pw.println("<WatchFaceDesign width=\"400\" height=\"400\" round=\"true\">");
        for (Layer layer : layers) {
            layer.writeXML(pw);
        }
        pw.println("</WatchFaceDesign>");
        pw.close();
        return out.toString();
    }

    // a panel holding only these layers, rendered synchronously
    private static WatchPanel panelWith(List<Layer> layers) {
        WatchPanel panel = new WatchPanel();
        panel.clear();
        for (Layer l : layers) {
            ((AbstractLayer) l).setBackgroundRenderingAllowed(false);
            panel.addLayer(l);
        }
        return panel;
    }

    private static HandLayer hourHand() {
        HandLayer hand = new HandLayer();
        hand.setAutoRotation(AutoRotation.HOUR);
        hand.setName("Hour hand");
        return hand;
    }

    @Test
    public void savedDesignOpensWithSameLayersPropertiesAndImage() {
        List<Layer> design = new ArrayList<>();
        CircularLayer dial = new CircularLayer(new Color(20, 40, 90));
        dial.setName("Dial <1> & \"é\"");
        design.add(dial);
        TicksLayer ticks = new TicksLayer();
        ticks.setName("Ticks");
        design.add(ticks);
        TextLayer numbers = new TextLayer();
        numbers.setName("Numbers");
        design.add(numbers);
        CircularLayer cap = new CircularLayer(Color.ORANGE);
        cap.setOutterRadius(30);
        cap.setName("Cap");
        GroupLayer group = new GroupLayer(List.of(cap));
        group.setName("Group");
        design.add(group);
        design.add(hourHand());
        String xml = save(design);

        XMLReaderHelper base = new XMLReaderHelper(new StringReader(xml));
        assertEquals("400", base.getAttribute(0, "width"));
        assertEquals("true", base.getAttribute(0, "round"));
        List<Layer> opened = base.getElementAsXML(0).createLayers();

        assertEquals(design.size(), opened.size());
        for (int i = 0; i < design.size(); i++) {
            assertSame(design.get(i).getClass(), opened.get(i).getClass());
            assertEquals(design.get(i).getName(), opened.get(i).getName());
        }
        assertEquals("Cap", ((GroupLayer) opened.get(3)).getLayers().get(0).getName());
        // rendered first: a group sets its middle from its rendered image
        BufferedImage expected = panelWith(design).getWatchImage(threePm);
        BufferedImage actual = panelWith(opened).getWatchImage(threePm);
        assertEquals("every property comes back", save(design), save(opened));
        assertArrayEquals(expected.getRGB(0, 0, 400, 400, null, 0, 400), actual.getRGB(0, 0, 400, 400, null, 0, 400));
    }

    @Test
    public void layersOnlyAFileHoldsOpenDrawAndSaveAgain() {
        HatchedLayer hatched = new HatchedLayer();
        hatched.addEffect(new SimpleFlipEffect());
        ParallelLinesLayer lines = new ParallelLinesLayer(WatchProperties.standard.middle());
        lines.setAngle(30);
        CircularLayer dot = new CircularLayer(Color.RED);
        dot.setOutterRadius(30);
        List<Layer> design = List.of(hatched, lines, new DigitalIndicatorLayer(),
                new SimplifyLayer(WatchProperties.standard.middle(), List.of(dot)));
        String xml = save(design);

        List<Layer> opened = new XMLReaderHelper(xml).getElementAsXML(0).createLayers();
        assertEquals(design.size(), opened.size());
        BufferedImage expected = panelWith(design).getWatchImage(threePm);
        BufferedImage actual = panelWith(opened).getWatchImage(threePm);
        assertArrayEquals(expected.getRGB(0, 0, 400, 400, null, 0, 400), actual.getRGB(0, 0, 400, 400, null, 0, 400));
        assertEquals(Color.RED.getRGB(), actual.getRGB(200, 200));
        assertEquals(save(design), save(opened));
    }

    @Test
    public void hourHandPointsAtTheHour() {
        CircularLayer dial = new CircularLayer(Color.BLACK);
        BufferedImage image = panelWith(List.of(dial, hourHand())).getWatchImage(threePm);
        // the hand is 180 px long and white; at 15:00 it lies along the 3 o'clock axis
        assertEquals(Color.WHITE.getRGB(), image.getRGB(200 + 150, 200));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(200, 200 - 150));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(200, 200 + 150));
    }

    @Test
    public void olderFileWithoutNewerElementsGetsDefaults() {
        String xml = save(List.of(new CircularLayer(Color.RED)))
                .replaceAll("<(opacity|enabled|autoRotationMovement)>.*</\\1>\\R", "");
        assertFalse(xml.contains("<enabled>"));
        AbstractLayer layer = (AbstractLayer) new XMLReaderHelper(xml).getElementAsXML(0).createLayers().get(0);
        assertTrue(layer.isEnabled());
        assertEquals(1f, layer.getOpacity(), 0);
        assertEquals(AutoRotationMovement.SMOOTH, layer.getAutoRotationMovement());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void propertyChangeIsUndoneAndRedone() {
        CircularLayer dial = new CircularLayer(Color.RED);
        WatchPanel panel = panelWith(List.of(dial));
        Property fillColor = dial.getProperties().stream().filter(p -> p.getPriority() == 351).findFirst().get();
        // as PropertiesPanel.changeTo does for the editor
        fillColor.createComponent();
        fillColor.setWatchPanel(panel);

        fillColor.setValue(Color.BLUE);
        assertEquals(Color.BLUE.getRGB(), panel.getWatchImage().getRGB(200, 200));
        panel.undo();
        assertEquals(Color.RED.getRGB(), panel.getWatchImage().getRGB(200, 200));
        panel.redo();
        assertEquals(Color.BLUE.getRGB(), panel.getWatchImage().getRGB(200, 200));
    }
}
