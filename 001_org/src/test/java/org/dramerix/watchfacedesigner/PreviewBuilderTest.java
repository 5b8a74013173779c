package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.junit.Before;
import org.junit.Test;

/**
 * The Preview Builder tab: .watchpreview templates, the GIF export's time steps and the fixed preview data.
 */
public class PreviewBuilderTest {

    @Before
    public void setUp() {
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
    }

    // like PreviewViewPanel.btnSaveTemplateActionPerformed
    private static String saveTemplate(PreviewPanel panel) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        pw.println("<WatchFacePreview>");
        panel.saveToXML(new XMLWriterHelper(pw));
        pw.println("</WatchFacePreview>");
        pw.close();
        return out.toString();
    }

    private static void mouse(PreviewPanel panel, int id, int x, int y, int modifiers) {
        panel.dispatchEvent(new MouseEvent(panel, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test
    public void templateSavedAndLoadedGivesTheSamePreview() {
        BufferedImage watch = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = watch.createGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 40, 20);
        g.dispose();
        BufferedImage background = new BufferedImage(120, 100, BufferedImage.TYPE_INT_ARGB);
        g = background.createGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 120, 100);
        g.setColor(Color.blue);
        g.fillRect(0, 0, 60, 100);
        g.dispose();

        PreviewPanel panel = new PreviewPanel(watch);
        panel.setSize(200, 200);
        panel.setBackground(background);
        panel.addTransparentArea();
        panel.addWatchFace();
        // the watch placement's centre (panel centre) dragged 30 right, 10 down; then a corner dragged with Ctrl (perspective)
        mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 100, 0);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 130, 110, 0);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 130, 110, 0);
        mouse(panel, MouseEvent.MOUSE_PRESSED, 150, 130, 0);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 145, 122, InputEvent.CTRL_DOWN_MASK);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 145, 122, InputEvent.CTRL_DOWN_MASK);

        String xml = saveTemplate(panel);
        assertTrue(xml, xml.contains("<background>") && xml.contains("<transparentArea>") && xml.contains("<watchPlacement>"));
        assertTrue("moved and distorted placement", xml.contains("<point2>45.0; 22.0</point2>"));

        // like PreviewViewPanel.loadTemplate
        PreviewPanel loaded = new PreviewPanel(watch);
        loaded.setSize(200, 200);
        loaded.loadFromXML(new XMLReaderHelper(new StringReader(xml)).getElementAsXML(0));

        assertEquals(xml, saveTemplate(loaded));
        assertArrayEquals(pixels(panel.getPreviewImage()), pixels(loaded.getPreviewImage()));
    }

    // a panel with a red seconds hand, rendered synchronously
    private static WatchPanel panelWithSecondsHand() {
        HandLayer hand = new HandLayer();
        hand.setBackgroundRenderingAllowed(false);
        hand.setAutoRotation(AutoRotation.SECOND);
        hand.setStyle(new Style(new PaintStyleHelper(Color.red), new PaintStyleHelper(Color.red), 0f));
        WatchPanel panel = new WatchPanel();
        panel.clear();
        panel.addLayer(hand);
        return panel;
    }

    // angle in degrees, clockwise from 12 o'clock, of the red pixels' centroid
    private static double handAngle(BufferedImage img) {
        double sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                Color c = new Color(img.getRGB(x, y), true);
                if (c.getAlpha() > 200 && c.getRed() > 200 && c.getGreen() < 80) {
                    sx += x - 200;
                    sy += y - 200;
                    n++;
                }
            }
        }
        assertTrue("hand drawn", n > 100);
        return Math.toDegrees(Math.atan2(sx, -sy));
    }

    private static void assertHandAt(double degrees, BufferedImage img) {
        double off = Math.IEEEremainder(handAngle(img) - degrees, 360);
        assertEquals("seconds hand at " + degrees + " degrees", 0, off, 1);
    }

    @Test
    public void gifFramesMoveTheSecondsHandByTheFrameStep() {
        WatchPanel panel = panelWithSecondsHand();
        WatchData data = new WatchData();
        data.updateData(2017, 4, 10, 10, 10, 0, 75, false);
        assertHandAt(0, panel.getWatchPreview(data));

        // like PreviewViewPanel.btnSaveGifActionPerformed at 4 frames per second: 30 frames are 7.5 s, 45 degrees
        int step = 1000 / 4;
        Calendar calendar = new GregorianCalendar(data.getYear(), data.getMonth() - 1, data.getDay(), data.getHour24(), data.getMinute(), data.getSecond());
        for (int i = 0; i < 30; i++) {
            calendar.add(Calendar.MILLISECOND, step);
            data.updateData(calendar);
        }
        assertHandAt(45, panel.getWatchPreview(data));
    }

    @Test
    public void fixedPreviewDataIsDrawnInsteadOfTheClock() {
        WatchPanel panel = panelWithSecondsHand();
        panel.setSize(400, 400);
        // 30 s away from the clock's second, so the clock's hand would be about 180 degrees off
        int second = (Calendar.getInstance().get(Calendar.SECOND) + 30) % 60;
        WatchData data = new WatchData();
        data.updateData(2017, 4, 10, 10, 10, second, 75, false);

        panel.setPreviewEnabled(true, data);
        BufferedImage canvas = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        panel.paintComponent(g);
        g.dispose();

        assertHandAt(second * 6, panel.getLastRenderedImage());
    }
}
