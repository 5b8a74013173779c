package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.time.LocalTime;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.AutoRotationMovement;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.junit.Rule;
import org.junit.Test;

/**
 * The main window: its three tabs, the exploded view, the round-face and preview-movements toggles and the About box.
 */
public class MainWindowTest {

    @Rule
    public final DesignerWindow window = new DesignerWindow();

    private static int reddish(BufferedImage img) {
        int n = 0;
        for (int p : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
            // Counts strongly red pixels: red over 200, green and blue under 60.
            if (((p >> 16) & 255) > 200 && ((p >> 8) & 255) < 60 && (p & 255) < 60) {
                n++;
            }
        }
        return n;
    }

    /** The exploded view as it paints itself now. */
    private BufferedImage exploded() throws Exception {
        ExplodedWatchPreview view = window.field("explodedWatchPreview1");
        return window.onEdt(() -> {
            BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_ARGB);
            view.paint(img.getGraphics());
            return img;
        });
    }

    /** Clockwise degrees from 12 o'clock of the red pixels far from the centre of the panel's last image. */
    private double handAngle() throws Exception {
        BufferedImage img = window.onEdt(window.panel::getLastRenderedImage);
        double sx = 0, sy = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                // Assumes the watch is centred at 200,200. Pixels within 100 of the centre are
                // left out, so only the outer part of the hand counts.
                if (Math.hypot(x - 200, y - 200) > 100 && ((p >> 16) & 255) > 200 && ((p >> 8) & 255) < 60) {
                    sx += x - 200;
                    sy += y - 200;
                }
            }
        }
        assertTrue("the hand shows", sx != 0 || sy != 0);
        // atan2(x, -y) turns screen coordinates into clockwise degrees from up. Adding 360 before
        // the modulo maps -90 to 270.
        return (Math.toDegrees(Math.atan2(sx, -sy)) + 360) % 360;
    }

    @Test
    public void tabsExplodedViewRoundFacePreviewMovementsAndAbout() throws Exception {
        JTabbedPane tabs = window.field("tabs");
        assertEquals(3, tabs.getTabCount());
        assertEquals("Design mode", tabs.getTitleAt(0));
        assertEquals("Preview Builder Mode", tabs.getTitleAt(1));
        assertEquals("Exploded View Mode", tabs.getTitleAt(2));

        // exploded view: each top-level layer a plane of its own; the red circle, behind the same-sized green one,
        // shows only while the planes are apart and turned
        CircularLayer red = window.add("btnCircle", Color.RED);
        CircularLayer green = window.add("btnCircle", Color.GREEN);
        window.run(() -> {
            red.setOutterRadius(120);
            green.setOutterRadius(120);
        });
        window.rendered();
        window.run(() -> tabs.setSelectedIndex(2));
        int apart = reddish(exploded());
        // The turned, separated view is the baseline for the two checks below.
        assertTrue("red shows " + apart, apart > 1000);
        JSlider angle = window.field("sldAngle");
        JSlider separation = window.field("sldSeparation");
        window.run(() -> angle.setValue(0));
        // Flat, or with no separation, the green circle covers all but a twentieth of that red.
        assertTrue(reddish(exploded()) < apart / 20);
        window.run(() -> {
            angle.setValue(30);
            separation.setValue(0);
        });
        assertTrue(reddish(exploded()) < apart / 20);
        window.run(() -> tabs.setSelectedIndex(0));

        // round face: the corners of the exported image are transparent only while ticked
        window.click("chkRoundFace");
        // The box starts ticked, so this first click unticks it and the corner turns opaque.
        assertEquals(255, window.onEdt(window.panel::getWatchImage).getRGB(2, 2) >>> 24);
        window.click("chkRoundFace");
        assertEquals(0, window.onEdt(window.panel::getWatchImage).getRGB(2, 2) >>> 24);

        // preview movements: a ticking seconds hand drawn at the live clock, upright again when unticked
        window.run(() -> {
            // Only the hand may be red for handAngle to find it.
            red.setEnabled(false);
            green.setEnabled(false);
        });
        HandLayer hand = window.add("btnHandLayer", Color.RED);
        window.run(() -> {
            hand.setAutoRotation(AutoRotation.SECOND);
            hand.setAutoRotationMovement(AutoRotationMovement.TICK);
        });
        window.rendered();
        window.click("chkPreview");
        window.rendered();
        int now = LocalTime.now().getSecond();
        double degrees = handAngle();
        boolean matches = false;
        for (int s : new int[]{now, (now + 59) % 60, (now + 1) % 60}) { // the last paint may be a second off
            // The hand moves 6 degrees a second. Adding 540, taking mod 360 and subtracting 180
            // gives the signed difference: 358 degrees at second 0 yields -2, which passes.
            matches |= Math.abs(((degrees - s * 6 + 540) % 360) - 180) < 3;
        }
        assertTrue(degrees + " degrees at second " + now, matches);
        window.click("chkPreview");
        window.rendered();
        double upright = handAngle();
        // Upright means within 3 degrees either side of 12 o'clock, across the 0/360 wrap.
        assertTrue(upright + " degrees", upright < 3 || upright > 357);

        // About names the program and its version
        window.click("mnuHelpAbout");
        JLabel version = window.find(JLabel.class, l -> l.getText().contains(ApplicationInfo.version));
        assertTrue(SwingUtilities.getWindowAncestor(version) instanceof AboutDialog);
        window.find(JLabel.class, l -> l.getText().equals(ApplicationInfo._translate("WATCHFACE DESIGNER")));
        window.press(ApplicationInfo._translate("CLOSE"));
        assertFalse(SwingUtilities.getWindowAncestor(version).isShowing());
    }
}
