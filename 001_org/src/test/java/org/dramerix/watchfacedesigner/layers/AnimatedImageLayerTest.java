package org.dramerix.watchfacedesigner.layers;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.junit.Test;

/**
 * Frames given to AnimatedImageLayer.addSourceImage (as "animated layer by light angle" does) play in turn
 * and survive a save and open.
 */
public class AnimatedImageLayerTest {

    private static final Color[] COLORS = {Color.RED, Color.BLUE};

    private static BufferedImage frame(Color color) {
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 40);
        g.dispose();
        return img;
    }

    // the layer draws frame round(millis / (1000 / frameRate)) % frames at the time it renders
    private static void assertPlaysInTurn(AnimatedImageLayer layer) {
        layer.setBackgroundRenderingAllowed(false);
        layer.getImage(); // renders the frames
        assertEquals(2, layer.getFrameCount());
        double timePerFrame = 1000.0 / layer.getFrameRate();
        Set<Integer> seen = new HashSet<>();
        while (seen.size() < 2) {
            BufferedImage canvas = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            int before = (int) (Math.round(System.currentTimeMillis() / timePerFrame) % 2);
            layer.render(g, new WatchData());
            int after = (int) (Math.round(System.currentTimeMillis() / timePerFrame) % 2);
            g.dispose();
            if (before == after) { // not rendered across a frame change
                assertEquals("frame " + before, COLORS[before].getRGB(), canvas.getRGB(200, 200));
                seen.add(before);
            }
        }
    }

    @Test(timeout = 10000)
    public void addedFramesPlayInTurnAndSurviveSaveAndOpen() {
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
        AnimatedImageLayer layer = new AnimatedImageLayer();
        layer.setFrameRate(10);
        for (Color c : COLORS) {
            layer.addSourceImage(frame(c), null);
        }
        assertPlaysInTurn(layer);

        // WatchFaceDesigner.saveCurrentFile, then openFile
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        pw.println("<WatchFaceDesign width=\"400\" height=\"400\" round=\"true\">");
        layer.writeXML(pw);
        pw.println("</WatchFaceDesign>");
        pw.close();
        Layer opened = new XMLReaderHelper(out.toString()).getElementAsXML(0).createLayers().get(0);

        assertPlaysInTurn((AnimatedImageLayer) opened);
    }
}
