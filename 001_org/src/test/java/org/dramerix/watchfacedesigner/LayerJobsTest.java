/*
 * Drives the designer's main window through its toolbar buttons and menu items, then checks the
 * layer list, the undo stack and rendered pixels after each job. Each test gets a fresh
 * DesignerWindow from the rule. Its layer list already holds one layer at index 0, so added layers
 * start at index 1. Helpers add circles of a chosen colour and radius, count painted pixels and
 * build a solid test picture. Most tests act, assert, undo and assert again, so each job's undo
 * step is checked as well as its result.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.dramerix.watchfacedesigner.layers.AnimatedImageLayer;
import org.dramerix.watchfacedesigner.layers.ChargingIconLayer;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.GroupLayer;
import org.dramerix.watchfacedesigner.layers.ImageLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.BlurEffect;
import org.dramerix.watchfacedesigner.layers.effects.ShadowEffect;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The layer jobs of the main window (left toolbar, layer-operations bar, layer popup, component export and import),
 * each run through its own button or menu item.
 */
public class LayerJobsTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the written
     * pictures and exported components stay within one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Applied as a rule, so every test works on its own window instance.
     */
    @Rule
    public final DesignerWindow window = new DesignerWindow();

    /**
     * Adds a circle of the given colour through btnCircle, then sets its outer radius inside
     * window.run rather than on the test thread. It returns the layer typed as Layer so it can go
     * straight into list comparisons.
     */
    private Layer addCircle(Color color, int radius) throws Exception {
        CircularLayer circle = window.add("btnCircle", color);
        window.run(() -> circle.setOutterRadius(radius));
        return circle;
    }

    /**
     * Counts pixels whose alpha is non-zero. The unsigned shift >>> 24 leaves only the alpha byte:
     * 0x80FF0000 gives 128, while a signed >> would give a negative number for any alpha above
     * 127. A fully transparent image gives 0.
     */
    private static int paintedPixels(BufferedImage img) {
        int n = 0;
        for (int p : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
            if ((p >>> 24) != 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds a 60 x 60 ARGB image filled with one opaque colour, which the test writes to disk as
     * the picture the image layers load. The graphics context is disposed before the image is
     * returned.
     */
    private static BufferedImage square(Color color) {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 60, 60);
        g.dispose();
        return img;
    }

    @Test
    public void everyLayerButtonAddsALayerThatDrawsAndASecondChargingIconLeavesNoUndoStep() throws Exception {
        File png = tmp.newFile("picture.png");
        ImageIO.write(square(Color.RED), "png", png);
        // a capital letter in the path, as in /home/User/...
        File gif = new File(tmp.newFolder("Anim"), "Picture.gif");
        ImageIO.write(square(Color.BLUE), "gif", gif);

        // Only visible JButtons count. Any other component, or a hidden button, is skipped, and
        // the total must come to exactly 15.
        JToolBar toolbar = window.field("leftToolbar");
        int buttons = 0;
        for (Component c : toolbar.getComponents()) {
            if (!(c instanceof JButton) || !c.isVisible()) {
                continue;
            }
            buttons++;
            // The undo size is taken before each click, because every button must add exactly one
            // step.
            int undos = window.panel.getUndoSize();
            // doClick runs inside onEdt. The block returns null because onEdt takes a
            // value-returning lambda.
            window.onEdt(() -> {
                ((JButton) c).doClick();
                return null;
            });
            // The new layer is expected at the end of the list.
            Layer layer = window.layers().get(window.layers().size() - 1);
            assertEquals(undos + 1, window.panel.getUndoSize());
            if (layer instanceof ChargingIconLayer) {
                // its icons are blank placeholders: nothing to see; a second one is refused with no undo step
                window.onEdt(() -> {
                    ((JButton) c).doClick();
                    return null;
                });
                // assertSame together with the unchanged undo size shows that the second click
                // added nothing and recorded nothing.
                assertSame(layer, window.layers().get(window.layers().size() - 1));
                assertEquals(undos + 1, window.panel.getUndoSize());
                continue;
            }
            // the image layers show what the user then picks with their file property
            if (layer instanceof ImageLayer) {
                ((ImageLayer) layer).setImageFile(png.getPath());
            } else if (layer instanceof AnimatedImageLayer) {
                ((AnimatedImageLayer) layer).setImageFile(gif.getPath());
                // ImageIO wrote the GIF from a single image, so exactly one frame is expected.
                assertEquals("frames of " + gif, 1, ((AnimatedImageLayer) layer).getFrameCount());
            }
            window.rendered();
            // The layer is drawn alone through getWatchImage(List.of(layer)), so the base layer's
            // pixels cannot make this check pass.
            assertTrue(layer.getClass().getSimpleName() + " draws", paintedPixels(window.onEdt(() -> window.panel.getWatchImage(List.of(layer)))) > 0);
        }
        assertEquals(15, buttons);
    }

    @Test
    public void duplicateLandsAfterTheSelection() throws Exception {
        Layer a = addCircle(Color.RED, 50);
        Layer b = addCircle(Color.GREEN, 40);
        window.click("btnChargingIconLayer");
        Layer charging = window.layers().get(3);
        window.select(a, charging);
        // With a and the charging icon selected, only a is copied, and the copy goes after the
        // last selected layer, at index 4.
        window.click("btnDuplicate");
        // the copy of a after the last selected; the second charging icon refused
        List<Layer> now = window.layers();
        assertEquals(5, now.size());
        assertEquals(List.of(a, b, charging), now.subList(1, 4));
        assertTrue(now.get(4) instanceof CircularLayer && now.get(4) != a);
        window.click("btnUndo");
        // One undo takes the list from 5 back to 4 layers, so the whole duplicate is a single undo
        // step.
        assertEquals(4, window.layers().size());
    }

    @Test
    public void moveDeleteEnableAndCopyPasteOfStyleAndEffects() throws Exception {
        Layer base = window.layers().get(0);
        Layer a = addCircle(Color.RED, 180);
        Layer b = addCircle(Color.GREEN, 140);
        Layer c = addCircle(Color.BLUE, 100);
        Layer d = addCircle(Color.YELLOW, 60);

        window.select(b);
        // Move up takes b from index 2 to index 1, ahead of a.
        window.click("btnMoveUp");
        assertEquals(List.of(base, b, a, c, d), window.layers());
        window.select(a, c);
        // Both selected layers move one place later. From base, b, a, c, d, a goes from 2 to 3 and
        // c from 3 to 4, so d ends up at 2 ahead of them.
        window.click("btnMoveDown");
        assertEquals(List.of(base, b, d, a, c), window.layers());
        window.click("btnUndo");
        // Two undos, one for each move, restore the order of the adds.
        window.click("btnUndo");
        assertEquals(List.of(base, a, b, c, d), window.layers());

        // several rows deleted come back where they were
        window.select(a, c);
        // The undo that follows puts a and c back at indices 1 and 3, not at the end of the list.
        window.click("btnDelete");
        assertEquals(List.of(base, b, d), window.layers());
        window.click("btnUndo");
        assertEquals(List.of(base, a, b, c, d), window.layers());
        window.click("btnRedo");
        assertEquals(List.of(base, b, d), window.layers());
        window.click("btnUndo");

        window.select(b, c);
        // One click disables both selected layers, and one undo later enables both again.
        window.click("mnuEnableItem");
        assertFalse(b.isEnabled() || c.isEnabled());
        window.rendered();
        // Pixel (200, 80) is 120 px above the centre. It lies inside a (radius 180) and b (140)
        // but outside c (100) and d (60), so with b disabled a's red shows through.
        assertEquals(Color.RED.getRGB(), window.watchImage().getRGB(200, 200 - 120));
        window.click("btnUndo");
        assertTrue(b.isEnabled() && c.isEnabled());

        // style and effects copied from d, pasted onto a and b
        window.run(() -> {
            d.addEffect(new ShadowEffect());
            d.addEffect(new BlurEffect());
        });
        window.select(d);
        window.click("mnuCopyColors");
        window.click("mnuCopyEffects");
        window.select(a, b);
        window.click("mnuPasteColors");
        window.click("mnuPasteEffects");
        for (Layer target : List.of(a, b)) {
            // Every target takes d's yellow fill.
            assertEquals(Color.YELLOW, target.getStyleCopy().getFill().getColor());
            assertEquals(2, target.getEffects().size());
            assertTrue(target.getEffects().get(0) instanceof ShadowEffect && target.getEffects().get(1) instanceof BlurEffect);
            assertNotSame(d.getEffects().get(0), target.getEffects().get(0));
        }
    }

    @Test
    public void groupThenUngroupLeavesTheLayersWhereTheyWere() throws Exception {
        Layer base = window.layers().get(0);
        Layer box = addCircle(Color.RED, 30);
        Layer hand = addCircle(Color.GREEN, 10);
        Layer cap = addCircle(Color.ORANGE, 5);
        // The box moves 50 px left of the shared centre. The whole 400 x 400 image is then saved
        // so that the final undo can be compared pixel for pixel.
        window.run(() -> box.translate(-50, 0));
        window.rendered();
        int[] before = window.watchImage().getRGB(0, 0, 400, 400, null, 0, 400);

        // The selection is made in the order hand, box, yet the group is expected to hold box then
        // hand, the order of the layer list.
        window.select(hand, box);
        window.click("btnGroup");
        // The group takes the place of the first grouped layer, index 1.
        GroupLayer group = (GroupLayer) window.layers().get(1);
        assertEquals(List.of(base, group, cap), window.layers());
        assertEquals(List.of(box, hand), group.getLayers());
        window.rendered();
        window.run(() -> group.translate(30, 10)); // dragged on the canvas

        window.select(group);
        window.click("btnUngroup");
        assertEquals(List.of(base, box, hand, cap), window.layers());
        // Ungrouping keeps the group's move: box x is 200 - 50 + 30 = 180 and hand y is 200 + 10 =
        // 210.
        assertEquals(180, box.getCenter().getX(), 1e-9);
        assertEquals(210, hand.getCenter().getY(), 1e-9);

        // The first undo brings the group back with its two children.
        window.click("btnUndo");
        assertEquals(List.of(base, group, cap), window.layers());
        assertEquals(List.of(box, hand), group.getLayers());
        // The second undo restores the list from before grouping, and the image matches the saved
        // one, so the group's move does not survive it.
        window.click("btnUndo");
        assertEquals(List.of(base, box, hand, cap), window.layers());
        window.rendered();
        assertArrayEquals(before, window.watchImage().getRGB(0, 0, 400, 400, null, 0, 400));
    }

    @Test
    public void layersDraggedOntoALayerAreGroupedWithItWhereItWasAndNeverIntoThemselves() throws Exception {
        Layer base = window.layers().get(0);
        Layer a = addCircle(Color.RED, 50);
        Layer b = addCircle(Color.GREEN, 40);
        Layer c = addCircle(Color.BLUE, 30);
        Layer d = addCircle(Color.YELLOW, 20);
        window.select(c, d);
        // Dragging c onto a groups the selection c, d with a at a's place. The list becomes base,
        // group, b, and the group holds three layers.
        window.drag(c, a);
        List<Layer> now = window.layers();
        assertEquals(3, now.size());
        assertSame(b, now.get(2));
        GroupLayer group = (GroupLayer) now.get(1);
        assertEquals(3, group.getLayers().size());
        window.click("btnUndo");
        // A single undo restores all five top-level layers.
        assertEquals(List.of(base, a, b, c, d), window.layers());

        // a selection holding a group, dropped onto that group, changes nothing
        window.select(a, b);
        window.click("btnGroup");
        GroupLayer ab = (GroupLayer) window.layers().get(1);
        window.select(ab, c);
        // The selection holds ab itself and the drop target is ab, so nothing moves and no group
        // is put into itself.
        window.drag(c, ab);
        assertEquals(List.of(base, ab, c, d), window.layers());
        assertEquals(List.of(a, b), ab.getLayers());

        // all the other layers of a group, dropped onto its last one, stay in the design
        window.select(a);
        // a and b are both inside ab, so they become an inner group at ab's index 0 and the
        // top-level list stays as it was.
        window.drag(a, b);
        GroupLayer inner = (GroupLayer) ab.getLayers().get(0);
        assertEquals(List.of(base, ab, c, d), window.layers());
        assertEquals(2, inner.getLayers().size());
    }

    @Test
    public void aTurnedGroupIsAsSeeThroughAsAnUnturnedOne() throws Exception {
        Layer disc = addCircle(Color.RED, 40);
        Layer cap = addCircle(Color.GREEN, 10);
        window.select(disc, cap);
        window.click("btnGroup");
        GroupLayer group = (GroupLayer) window.layers().get(1);
        // Opacity 0.5 gives 0.5 * 255 = 127.5, so 128 within 2 is expected.
        window.run(() -> group.setOpacity(0.5f));
        window.rendered();
        // Pixel (225, 200) is 25 px right of the centre, inside the disc (radius 40) and outside
        // the cap (radius 10), so it reads the disc through the group's opacity.
        int flat = window.onEdt(() -> window.panel.getWatchImage(List.of(group))).getRGB(225, 200) >>> 24;
        window.run(() -> group.setAngle(30));
        window.rendered();
        // Turning the group by 30 degrees must leave that alpha within 2 of the unturned value.
        int turned = window.onEdt(() -> window.panel.getWatchImage(List.of(group))).getRGB(225, 200) >>> 24;
        assertEquals(128, flat, 2);
        assertEquals(flat, turned, 2);
    }

    @Test
    public void componentImportedAtAnotherSizeIsRescaled() throws Exception {
        Layer spot = addCircle(Color.RED, 40);
        window.run(() -> spot.translate(100, 0)); // centre (300, 200) of the 400 px watch
        window.select(spot);
        File component = new File(tmp.getRoot(), "spot");
        // The export's file chooser is given "spot", and the import then reads spot.xml, so the
        // export adds the .xml extension.
        window.click("mnuLayerExportSelectedAsComponent");
        window.choose(component);

        // a 200 px design, then the component imported into it
        window.run(() -> {
            // WatchProperties.standard is static, shared state. It is changed inside window.run,
            // before the panel is cleared.
            WatchProperties.standard.width = 200;
            WatchProperties.standard.height = 200;
            window.panel.clear();
        });
        window.click("mnuLayerImportComponent");
        window.choose(new File(tmp.getRoot(), "spot.xml"));

        CircularLayer imported = (CircularLayer) window.layers().get(0);
        // Going from a 400 px to a 200 px design halves every length: centre (300, 200) becomes
        // (150, 100) and radius 40 becomes 20.
        assertEquals(150, imported.getCenter().getX(), 1e-9);
        assertEquals(100, imported.getCenter().getY(), 1e-9);
        assertEquals(20, imported.getOutterRadius());
        window.rendered();
        BufferedImage img = window.watchImage();
        assertEquals(200, img.getWidth());
        assertEquals(Color.RED.getRGB(), img.getRGB(150, 100));
        // Pixel (125, 100) is 25 px from the new centre, beyond radius 20, so it must be fully
        // transparent.
        assertEquals(0, img.getRGB(150 - 25, 100) >>> 24);
    }
}
