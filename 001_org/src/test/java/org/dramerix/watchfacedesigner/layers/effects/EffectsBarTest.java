/*
 * Checks each effect by rendering a circle of radius 40 with and without it, then comparing alpha,
 * the colour at the centre, the edges and the image size. render builds a fresh layer on every
 * call, so effects never pile up from one check to the next. Only the emboss-button test opens a
 * DesignerWindow, and try-with-resources closes it; the other tests run without a window. Small
 * helpers read whole ARGB arrays, single alphas and alpha sums over rectangles.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.dramerix.watchfacedesigner.DesignerWindow;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.junit.Test;

/**
 * The effects of the effects bar: one button run on the main window, then each effect added to a circle layer through
 * Layer.addEffect, as the bar's handler adds it, and rendered synchronously (background rendering off, so getImage()
 * renders the layer and its effects in the calling thread).
 */
public class EffectsBarTest {

    private static final Color ORANGE = new Color(255, 153, 51); // brightness 0.67, above the glow threshold

    /**
     * Each call renders a new layer. A null effect gives the plain reference image.
     */
    private static BufferedImage render(Color color, LayerEffect effect) {
        CircularLayer layer = new CircularLayer(color);
        layer.setBackgroundRenderingAllowed(false);
        layer.setOutterRadius(40);
        if (effect != null) {
            layer.addEffect(effect);
        }
        return layer.getImage();
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /**
     * Images are equal only if both sizes and every ARGB pixel match, so an effect that grows the
     * image never matches the plain one.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight() && Arrays.equals(pixels(a), pixels(b));
    }

    private static int alpha(BufferedImage img, int x, int y) {
        return img.getRGB(x, y) >>> 24;
    }

    /**
     * Sums alpha over a w x h rectangle starting at (x0, y0), so 0 means fully transparent there.
     * For example, 5 opaque columns of a 100 px high image give 5 * 100 * 255 = 127500.
     */
    private static int alphaSum(BufferedImage img, int x0, int y0, int w, int h) {
        int sum = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                sum += alpha(img, x, y);
            }
        }
        return sum;
    }

    @Test
    public void quickEmbossButtonEmbossesEachSelectedLayerInOneUndoStep() throws Exception {
        try (DesignerWindow window = new DesignerWindow().open()) {
            window.click("btnCircle");
            window.click("btnCircle");
            // The two added circles sit at indices 1 and 2, after the window's first layer.
            List<Layer> circles = window.panel.getLayers().subList(1, 3);
            window.rendered();
            // The image is taken before the emboss, as the reference for the changed rendering.
            BufferedImage plain = window.onEdt(circles.get(0)::getImage);
            window.select(circles.toArray(new Layer[0]));
            window.click("btnAddQuickEmboss");
            for (Layer circle : circles) {
                // One button press adds exactly one SimpleEmbossEffect to each selected circle.
                assertEquals(1, circle.getEffects().size());
                assertTrue(circle.getEffects().get(0) instanceof SimpleEmbossEffect);
            }
            window.rendered();
            assertFalse(same(plain, window.onEdt(circles.get(0)::getImage)));
            window.click("btnUndo");
            // A single undo removes the effect from both circles.
            assertTrue(circles.get(0).getEffects().isEmpty() && circles.get(1).getEffects().isEmpty());
        }
    }

    @Test
    public void brightnessLightensKeepingHueAndAlpha() {
        BufferedImage plain = render(ORANGE, null);
        BufferedImage lighter = render(ORANGE, new BrightnessAdjustmentEffect(0.5f));
        BufferedImage darker = render(ORANGE, new BrightnessAdjustmentEffect(-0.5f));
        int[] p = pixels(plain), l = pixels(lighter), d = pixels(darker);
        assertEquals(p.length, l.length);
        // Equal alpha at every pixel shows that the shape and its edge antialiasing are untouched
        // by either adjustment.
        for (int i = 0; i < p.length; i++) {
            assertEquals(p[i] >>> 24, l[i] >>> 24);
            assertEquals(p[i] >>> 24, d[i] >>> 24);
        }
        // orange is hue 30, saturation 1, lightness 0.6: +0.5 moves the lightness half way to white (0.8),
        // -0.5 half way to black (0.3), both with the same hue and saturation
        assertColor(new Color(255, 204, 153), lighter.getRGB(plain.getWidth() / 2, plain.getHeight() / 2));
        assertColor(new Color(153, 77, 0), darker.getRGB(plain.getWidth() / 2, plain.getHeight() / 2));
    }

    /**
     * Compares RGB only, allowing 1 per channel for rounding in the hue and lightness conversion.
     * new Color(rgb) without the alpha flag ignores the alpha byte.
     */
    private static void assertColor(Color expected, int rgb) {
        Color c = new Color(rgb);
        assertEquals(expected.getRed(), c.getRed(), 1);
        assertEquals(expected.getGreen(), c.getGreen(), 1);
        assertEquals(expected.getBlue(), c.getBlue(), 1);
    }

    @Test
    public void shadowFallsAwayFromTheLightFastAndExact() {
        BufferedImage fastShadow = null;
        // fast = true runs first, so the fast image at 90 degrees is stored before the exact one
        // is compared with it.
        for (boolean fast : new boolean[] {true, false}) {
            ShadowEffect right = new ShadowEffect(); // light from the right: shadow on the left
            right.setFast(fast);
            right.setShadowAngle(0);
            BufferedImage img = render(ORANGE, right);
            // Width and height are read again for every render, because the two renders may differ
            // in size.
            int w = img.getWidth(), h = img.getHeight();
            // At angle 0 the 5 leftmost columns must hold shadow and the 5 rightmost must be
            // empty.
            assertTrue(alphaSum(img, 0, 0, 5, h) > 0);
            assertEquals(0, alphaSum(img, w - 5, 0, 5, h));

            ShadowEffect below = new ShadowEffect(); // light from below: shadow on top
            below.setFast(fast);
            below.setShadowAngle(90);
            img = render(ORANGE, below);
            w = img.getWidth();
            h = img.getHeight();
            // At angle 90 the top 5 rows must hold shadow and the bottom 5 must be empty.
            assertTrue(alphaSum(img, 0, 0, w, 5) > 0);
            assertEquals(0, alphaSum(img, 0, h - 5, w, 5));
            if (fast) {
                fastShadow = img;
            } else {
                assertFalse("Fast must blur the shadow its own way", same(fastShadow, img));
            }
        }
    }

    @Test
    public void embossNormalMethodsGiveDifferentImages() {
        BufferedImage[] images = new BufferedImage[3];
        // At least three values are needed in NormalCalculationMethod, or methods[i] throws.
        EmbossEffect.NormalCalculationMethod[] methods = EmbossEffect.NormalCalculationMethod.values();
        for (int i = 0; i < 3; i++) {
            EmbossEffect emboss = new EmbossEffect();
            // Every run uses EXPERIMENTAL, so only the normal method changes between the three
            // images.
            emboss.setBumpMethod(EmbossEffect.BumpMethod.EXPERIMENTAL);
            emboss.setNormalMethod(methods[i]);
            images[i] = render(ORANGE, emboss);
        }
        assertFalse(same(images[0], images[1]));
        assertFalse(same(images[0], images[2]));
        assertFalse(same(images[1], images[2]));
    }

    @Test
    public void blurSpreadsTheEdgeAndKeepsTheMiddle() {
        BufferedImage plain = render(ORANGE, null);
        BufferedImage blurred = render(ORANGE, new BlurEffect());
        // Blur adds a margin on each side. For example, an image 20 px wider gives outside = 10.
        assertTrue(blurred.getWidth() > plain.getWidth());
        int y = blurred.getHeight() / 2;
        int outside = (blurred.getWidth() - plain.getWidth()) / 2; // first column right of the plain image's left edge
        boolean soft = false;
        // Along the middle row, some pixel between column 0 and just inside the plain edge must be
        // partly transparent.
        for (int x = 0; x <= outside + 2; x++) {
            int a = alpha(blurred, x, y);
            soft |= a > 0 && a < 255;
        }
        assertTrue(soft);
        // The centre, far from the edge, stays exactly orange.
        assertEquals(ORANGE.getRGB(), blurred.getRGB(blurred.getWidth() / 2, y));
    }

    @Test
    public void colorizeGivesTheEffectColourWithThePixelBrightness() {
        BufferedImage img = render(ORANGE, new SingleColorEffect(Color.white, true));
        Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2), true);
        // The grey level expected from orange (255, 153, 51) is 0.299 * 255 + 0.587 * 153 + 0.114
        // * 51 = 171.87, which rounds to 172. All three channels must equal it, and alpha stays
        // 255.
        int bright = Math.round(0.299f * 255 + 0.587f * 153 + 0.114f * 51);
        assertEquals(bright, c.getRed(), 1);
        assertEquals(c.getRed(), c.getGreen());
        assertEquals(c.getRed(), c.getBlue());
        assertEquals(255, c.getAlpha());
    }

    @Test
    public void glowSpreadsOnlyFromBrightPixels() {
        BufferedImage bright = render(ORANGE, new GlowEffect());
        assertTrue(bright.getWidth() > render(ORANGE, null).getWidth());
        int y = bright.getHeight() / 2;
        // A point 42 px left of the centre lies 2 px outside the circle's edge.
        int halo = bright.getWidth() / 2 - 42; // just outside the circle of radius 40
        assertTrue(alpha(bright, halo, y) > 0);
        Color c = new Color(bright.getRGB(halo, y));
        // Orange has red > green > blue, so the halo must keep that order.
        assertTrue("glow takes the colour of the layer", c.getRed() > c.getGreen() && c.getGreen() > c.getBlue());

        Color navy = new Color(20, 20, 120); // brightness 0.12, under the 0.5 threshold
        BufferedImage dark = render(navy, new GlowEffect());
        // A dark layer gives an image identical to the plain one, down to its size.
        assertTrue(same(render(navy, null), dark));
    }

    @Test
    public void borderOutlinesOutsideInItsColour() {
        BufferedImage plain = render(ORANGE, null);
        BufferedImage img = render(ORANGE, new BorderEffect());
        assertTrue(img.getWidth() > plain.getWidth());
        int y = img.getHeight() / 2;
        int x = img.getWidth() / 2 - 42;
        // With default settings, a point 2 px outside the circle must be yellow, while the centre
        // keeps the layer's orange.
        assertEquals(Color.YELLOW.getRGB(), img.getRGB(x, y));
        assertEquals(ORANGE.getRGB(), img.getRGB(img.getWidth() / 2, y));
    }

    @Test
    public void lensMagnifiesOrShrinksByItsStrength() {
        int plain = render(ORANGE, null).getWidth();
        BubbleEffect magnify = new BubbleEffect();
        magnify.setStrength(0.5);
        BubbleEffect shrink = new BubbleEffect();
        shrink.setStrength(-0.5);
        // Image width serves as the measure: positive strength widens the image and negative
        // strength narrows it.
        assertTrue(render(ORANGE, magnify).getWidth() > plain);
        assertTrue(render(ORANGE, shrink).getWidth() < plain);
    }

    @Test
    public void perspectiveForeshortensAlongItsAxis() {
        BufferedImage plain = render(ORANGE, null);
        BufferedImage img = render(ORANGE, new SimplePerspectiveEffect()); // tilted 30 degrees about the X axis
        // The height must shrink by more than 5 px while the width stays within 4 px of the plain
        // one.
        assertTrue(img.getHeight() < plain.getHeight() - 5);
        assertEquals(plain.getWidth(), img.getWidth(), 4);
    }

    @Test
    public void flipTurnsAboutTheChosenSide() {
        for (SimpleFlipEffect.Side side : List.of(SimpleFlipEffect.Side.LEFT, SimpleFlipEffect.Side.RIGHT)) {
            SimpleFlipEffect flip = new SimpleFlipEffect(); // tilted 30 degrees
            flip.setSide(side);
            BufferedImage img = render(ORANGE, flip);
            int w = img.getWidth() / 4, h = img.getHeight();
            // Alpha sums over the outer quarter of each side: the side on the axis must keep
            // paint, and the opposite quarter must be empty.
            int leftQuarter = alphaSum(img, 0, 0, w, h), rightQuarter = alphaSum(img, img.getWidth() - w, 0, w, h);
            // the side on the axis stays where it is, and the image is foreshortened towards it
            assertTrue(side + " left", side == SimpleFlipEffect.Side.LEFT ? leftQuarter > 0 : leftQuarter == 0);
            assertTrue(side + " right", side == SimpleFlipEffect.Side.RIGHT ? rightQuarter > 0 : rightQuarter == 0);
        }
    }

    @Test
    public void brushedTexturesTheLayerKeepingItsShape() {
        BufferedImage plain = render(ORANGE, null);
        BufferedImage img = render(ORANGE, new BrushedEffect());
        int[] p = pixels(plain), b = pixels(img);
        assertEquals(p.length, b.length);
        long[] sum = new long[3];
        int opaque = 0;
        for (int i = 0; i < p.length; i++) {
            // Every pixel keeps its alpha, so the shape is unchanged.
            assertEquals(p[i] >>> 24, b[i] >>> 24);
            if (b[i] >>> 24 == 255) {
                opaque++;
                sum[0] += (b[i] >> 16) & 0xff;
                sum[1] += (b[i] >> 8) & 0xff;
                sum[2] += b[i] & 0xff;
            }
        }
        assertTrue(Arrays.stream(b).filter(c -> c >>> 24 == 255).distinct().count() > 50);
        // the brush lightens and darkens around mid grey, so on average the layer keeps its colour
        assertEquals(ORANGE.getRed(), sum[0] / opaque, 12);
        assertEquals(ORANGE.getGreen(), sum[1] / opaque, 12);
        assertEquals(ORANGE.getBlue(), sum[2] / opaque, 12);
    }
}
