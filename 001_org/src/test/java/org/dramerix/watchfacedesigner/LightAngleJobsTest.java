/*
 * Checks two Layer-menu jobs that step a shadow effect's light angle: one exports a PNG per step,
 * and the other builds an animated layer from the steps. Each test builds its scene through the
 * DesignerWindow rule. It then measures the shadow's direction from the centroids of the red
 * circle's pixels and the dark shadow's pixels. Each output image must lie a whole number of
 * quarter turns from the starting direction. The animation test also samples live renders to see
 * each frame shown in turn, and saves and reopens the design to compare the reloaded frames pixel
 * for pixel.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.ShadowEffect;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two light-angle jobs of the Layer menu: export images by light angle, and the animated layer by light angle,
 * run on a red circle whose shadow effect has its light at 45 degrees.
 */
public class LightAngleJobsTest {

    /**
     * A fresh folder per test that the file choosers are pointed at; the no-effect test checks
     * that it stays empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a test instance per test, so each test gets its own DesignerWindow applied as
     * a rule.
     */
    @Rule
    public final DesignerWindow window = new DesignerWindow();

    private CircularLayer addCircle() throws Exception {
        CircularLayer circle = window.add("btnCircle", Color.RED);
        // A radius of 60 gives about pi * 60 * 60, roughly 11300 red pixels, well above the 1000
        // that shadowDirection demands.
        window.run(() -> circle.setOutterRadius(60));
        return circle;
    }

    /** A red circle with a shadow effect (light at 45 degrees) added by the effects bar, then selected. */
    private CircularLayer addShadowedCircle() throws Exception {
        CircularLayer circle = addCircle();
        // The circle is selected again after the effect button so that the menu jobs that follow
        // act on it.
        window.select(circle);
        window.click("btnAddShadowEffect");
        window.select(circle);
        return circle;
    }

    private static double shadowAngle(Layer layer) {
        // Reads only the first effect, which relies on the shadow being the layer's first effect,
        // as addShadowedCircle leaves it.
        return ((ShadowEffect) layer.getEffects().get(0)).getShadowAngle();
    }

    /** Direction in degrees (clockwise from up) from the red circle's centroid to its dark shadow's centroid. */
    private static double shadowDirection(BufferedImage img) {
        double rx = 0, ry = 0, dx = 0, dy = 0;
        int reds = 0, darks = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                Color c = new Color(img.getRGB(x, y), true);
                // Strong, opaque red counts as circle, and any other faintly opaque pixel low in
                // red counts as shadow. Anti-aliased edge pixels with red between 60 and 200 fall
                // in neither group.
                if (c.getAlpha() > 200 && c.getRed() > 200 && c.getGreen() < 80) {
                    rx += x;
                    ry += y;
                    reds++;
                } else if (c.getAlpha() > 30 && c.getRed() < 60) {
                    dx += x;
                    dy += y;
                    darks++;
                }
            }
        }
        assertTrue("circle and shadow drawn", reds > 1000 && darks > 50);
        // The y offset is negated because image y grows downward. A shadow straight right of the
        // circle gives atan2(+, 0) = 90, and one straight below gives atan2(0, -) = 180.
        return Math.toDegrees(Math.atan2(dx / darks - rx / reds, -(dy / darks - ry / reds)));
    }

    private static void assertAngle(String what, double expected, double actual) {
        // IEEEremainder folds the difference into -180..180, so 358 against an expected 2 counts
        // as -4, inside the 10-degree tolerance.
        assertEquals(what, 0, Math.IEEEremainder(actual - expected, 360), 10);
    }

    /** The shadow of image i lies a quarter turn further (in the light's turning sense) than that of image i-1. */
    private static void assertShadowTurnsByQuarters(double start, List<BufferedImage> images) {
        // The sign of step comes from the first image, so either turning sense passes, but the
        // step must stay constant. With start 135 and a first image at 45, step is -90, and image
        // 2 must then be at 135 - 270 = -135, that is 225.
        double step = Math.IEEEremainder(shadowDirection(images.get(0)) - start, 360);
        assertEquals("first shadow a quarter turn from the layer's", 90, Math.abs(step), 10);
        for (int i = 0; i < images.size(); i++) {
            // Image i is expected at start + (i + 1) * step, so image 0 is already one step past
            // the layer's own shadow, and the fourth of four lands back on start + 360.
            assertAngle("shadow of image " + i, start + (i + 1) * step, shadowDirection(images.get(i)));
        }
    }

    private static boolean noDialogShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void exportByLightWritesOneImagePerQuarterTurnAndLeavesTheLightWhereItWas() throws Exception {
        // The starting direction is measured from the layer's own image before any job touches the
        // light.
        CircularLayer circle = addShadowedCircle();
        window.rendered();
        double start = shadowDirection(window.onEdt(circle::getImage));

        window.click("mnuLayerExportSelectedImagesByLight");
        window.type("4");
        window.press("OK");
        window.choose(new File(tmp.getRoot(), "light.png"));

        List<BufferedImage> images = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The %03d pattern gives light000.png through light003.png, derived from the chosen
            // name light.png.
            images.add(ImageIO.read(new File(tmp.getRoot(), String.format("light%03d.png", i))));
        }
        // There is no fifth file, so the typed count is the exact number of images written.
        assertFalse(new File(tmp.getRoot(), "light004.png").exists());
        assertShadowTurnsByQuarters(start, images);
        assertEquals("light back where it was", 45, shadowAngle(circle), 1e-6);
    }

    @Test
    public void withoutALightAngleEffectTheLightJobsDoNothing() throws Exception {
        CircularLayer circle = addCircle();
        window.select(circle);
        window.click("mnuLayerExportSelectedImagesByLight");
        // The check runs after each menu click, so neither job opened its count question for a
        // layer without a light-angle effect.
        assertTrue("no question asked", window.onEdt(LightAngleJobsTest::noDialogShowing));
        window.click("mnuLayerCreateAnimationLayerByLight");
        assertTrue("no question asked", window.onEdt(LightAngleJobsTest::noDialogShowing));
        // Two layers means the layer at index 0 plus the circle, so no animated layer was added.
        assertEquals(2, window.layers().size());
        assertEquals(0, tmp.getRoot().list().length);
    }

    private List<BufferedImage> frames(AnimatedImageLayer layer) throws Exception {
        window.rendered();
        // The frame count and every frame are read in one onEdt call, after a getImage call whose
        // result is dropped.
        return window.onEdt(() -> {
            layer.getImage();
            List<BufferedImage> frames = new ArrayList<>();
            for (int i = 0; i < layer.getFrameCount(); i++) {
                frames.add(layer.getFrame(i));
            }
            return frames;
        });
    }

    // the layer draws frame round(millis / (1000 / frameRate)) % frames at the time it renders
    private void assertPlaysInTurn(AnimatedImageLayer layer, List<BufferedImage> frames) throws Exception {
        // For example, a frame rate of 4 gives 250 ms per frame.
        double timePerFrame = 1000.0 / layer.getFrameRate();
        int n = frames.size();
        Set<Integer> seen = new HashSet<>();
        // The loop has no exit of its own until every index 0..n-1 has been seen; the caller's
        // 120000 ms timeout bounds it.
        while (seen.size() < n) {
            BufferedImage canvas = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            // At 250 ms per frame and 10130 ms, round(40.52) = 41 and 41 % 4 = 1, so frame 1 is
            // expected.
            int before = (int) (Math.round(System.currentTimeMillis() / timePerFrame) % n);
            window.run(() -> layer.render(g, new WatchData()));
            int after = (int) (Math.round(System.currentTimeMillis() / timePerFrame) % n);
            g.dispose();
            if (before == after) { // not rendered across a frame change
                // Shadow directions are compared rather than pixels, since the 400x400 canvas and
                // the frame differ in size and offset but centroid offsets do not depend on
                // position.
                assertAngle("frame " + before + " shown", shadowDirection(frames.get(before)), shadowDirection(canvas));
                seen.add(before);
            }
        }
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test(timeout = 120000)
    public void animatedLayerByLightPlaysQuarterTurnsLeavesTheLightAndSurvivesSaveAndOpen() throws Exception {
        CircularLayer circle = addShadowedCircle();
        window.rendered();
        double start = shadowDirection(window.onEdt(circle::getImage));

        window.click("mnuLayerCreateAnimationLayerByLight");
        window.type("4");
        window.press("OK");

        // The new animated layer is appended after the circle, which stays at index 1.
        assertEquals(3, window.layers().size());
        assertSame(circle, window.layers().get(1));
        AnimatedImageLayer animation = (AnimatedImageLayer) window.layers().get(2);
        assertEquals("light back where it was", 45, shadowAngle(circle), 1e-6);
        List<BufferedImage> frames = frames(animation);
        assertEquals(4, frames.size());
        assertShadowTurnsByQuarters(start, frames);
        assertPlaysInTurn(animation, frames);

        // The test saves, deletes the animation, then reopens the saved file, so the layer at
        // index 2 can only come back from the file.
        File design = new File(tmp.getRoot(), "design.xml");
        window.click("mnuFileSave");
        window.choose(design);
        window.select(animation);
        window.click("btnDelete");
        window.click("mnuFileOpen");
        window.press("No"); // the deletion is not saved
        window.choose(design);

        AnimatedImageLayer opened = (AnimatedImageLayer) window.layers().get(2);
        // A different instance proves the layer was rebuilt from the file, so the pixel equality
        // below checks the saved frames.
        assertNotSame(animation, opened);
        List<BufferedImage> openedFrames = frames(opened);
        assertEquals(4, openedFrames.size());
        for (int i = 0; i < 4; i++) {
            assertArrayEquals("frame " + i, pixels(frames.get(i)), pixels(openedFrames.get(i)));
        }
        assertPlaysInTurn(opened, openedFrames);
    }
}
