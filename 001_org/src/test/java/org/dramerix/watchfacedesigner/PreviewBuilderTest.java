/*
 * Drives the Preview Builder tab through its own buttons and checks what reaches disk or the
 * screen. Buttons are read by reflection from PreviewViewPanel's fields and clicked later on the
 * event queue, followed by window.sync(). File and option dialogs are answered through the window
 * rule. The GIF test decodes the written file and finds the red seconds hand in each frame by its
 * pixel centroid. The template test compares preview pixels before saving and after loading. The
 * fixed-data test checks that the main panel draws the hand from the preview data dialog rather
 * than the clock.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.dramerix.watchfacedesigner.layers.AutoRotation;
import org.dramerix.watchfacedesigner.layers.HandLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.madgag.gif.fmsware.GifDecoder;

/**
 * The Preview Builder tab of the main window (its .watchpreview templates and its GIF export) and the window's fixed
 * preview data, each run through its own button.
 */
public class PreviewBuilderTest {

    /**
     * Holds the background image, the GIF and the saved template for one test only.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public final DesignerWindow window = new DesignerWindow();

    /** A red seconds hand added by the left toolbar. */
    private void addSecondsHand() throws Exception {
        // Red keeps the hand inside handAngle's colour filter, and SECOND ties its angle to the
        // seconds of the time shown.
        HandLayer hand = window.add("btnHandLayer", Color.red);
        window.run(() -> hand.setAutoRotation(AutoRotation.SECOND));
        window.rendered();
    }

    /** Selects the Preview Builder tab, whose listener builds a PreviewViewPanel, and returns that panel. */
    private PreviewViewPanel openPreviewBuilder() throws Exception {
        JTabbedPane tabs = window.field("tabs");
        // Selecting index 1 triggers the tab's listener, so previewTab's first child is read only
        // after the switch.
        window.run(() -> tabs.setSelectedIndex(1));
        JPanel previewTab = window.field("previewTab");
        return window.onEdt(() -> (PreviewViewPanel) previewTab.getComponent(0));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Clicks a button of the Preview Builder, named by its field in PreviewViewPanel. */
    private void click(PreviewViewPanel preview, String buttonField) throws Exception {
        AbstractButton button = field(preview, buttonField);
        // invokeLater returns at once, so a modal dialog opened by the button does not block the
        // test thread, which can then answer it.
        SwingUtilities.invokeLater(button::doClick);
        window.sync();
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    // angle in degrees, clockwise from 12 o'clock, of the red pixels' centroid around the watch centre
    private static double handAngle(BufferedImage img) {
        double sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                Color c = new Color(img.getRGB(x, y), true);
                if (c.getAlpha() > 200 && c.getRed() > 200 && c.getGreen() < 80) {
                    // The offsets are taken from the image centre, so the result is only
                    // meaningful when the watch is centred in the image.
                    sx += x - img.getWidth() / 2.0;
                    sy += y - img.getHeight() / 2.0;
                    n++;
                }
            }
        }
        // More than 100 red pixels are required so that a stray red pixel cannot pass for the
        // hand.
        assertTrue("hand drawn", n > 100);
        // The y sum is negated because image y grows downward; a hand pointing right gives
        // atan2(+, 0) = 90.
        return Math.toDegrees(Math.atan2(sx, -sy));
    }

    private static void assertHandAt(String what, double degrees, BufferedImage img) {
        // The tolerance is 1 degree after folding into -180..180. The hand moves 6 degrees a
        // second, so a frame one second off fails.
        assertEquals(what + ": seconds hand at " + degrees + " degrees", 0, Math.IEEEremainder(handAngle(img) - degrees, 360), 1);
    }

    @Test
    public void gifHasDurationTimesFpsFramesOneStepApartAndLeavesThePreviewTime() throws Exception {
        addSecondsHand();
        PreviewViewPanel preview = openPreviewBuilder();
        click(preview, "btnNewTemplate"); // no background: each frame is the watch itself

        click(preview, "btnSaveGif");
        // The two spinners are told apart only by their model maximums: 20 for the duration and 30
        // for the frame rate.
        JSpinner duration = window.find(JSpinner.class, s -> ((SpinnerNumberModel) s.getModel()).getMaximum().equals(20));
        JSpinner fps = window.find(JSpinner.class, s -> ((SpinnerNumberModel) s.getModel()).getMaximum().equals(30));
        window.run(() -> {
            duration.setValue(3);
            // Three seconds at 2 frames a second should give 6 frames, each 1000 / 2 = 500 ms
            // long.
            fps.setValue(2);
        });
        window.press(ApplicationInfo._translate("SAVE"));
        File gif = new File(tmp.getRoot(), "preview.gif");
        window.choose(gif);

        GifDecoder decoder = new GifDecoder();
        try (InputStream in = new FileInputStream(gif)) {
            assertEquals(GifDecoder.STATUS_OK, decoder.read(in));
        }
        assertEquals(6, decoder.getFrameCount());
        // the preview starts at 22:09:34 (hand at 204 degrees); each frame half a second later, 3 degrees further
        for (int i = 0; i < 6; i++) {
            assertEquals(500, decoder.getDelay(i));
            // Frame 5 is expected at 204 + 15 = 219 degrees, two and a half seconds after 34 s.
            assertHandAt("frame " + i, 204 + 3 * i, decoder.getFrame(i));
        }

        // the GIF dialog, opened again, still starts at the preview's time
        click(preview, "btnSaveGif");
        // Matches text of the form hh:mm:ss followed by a space and more, which is how the
        // start-time button is found.
        JButton startTime = window.find(JButton.class, b -> b.getText() != null && b.getText().matches("\\d\\d:\\d\\d:\\d\\d .*"));
        assertEquals("22:09:34 2017/04/10", startTime.getText());
        window.press(ApplicationInfo._translate("CANCEL"));
    }

    private static void mouse(Component panel, int id, int x, int y) {
        // Dispatched with click count 1, no popup trigger and button 1; the caller runs these
        // calls inside window.run.
        panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void templateSavedAndLoadedGivesTheSamePreview() throws Exception {
        // The left half is blue and the right half green, so moving the placements changes which
        // colour shows around them.
        BufferedImage background = new BufferedImage(600, 500, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = background.createGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 600, 500);
        g.setColor(Color.blue);
        g.fillRect(0, 0, 300, 500);
        g.dispose();
        File backgroundFile = tmp.newFile("shop.png");
        ImageIO.write(background, "png", backgroundFile);
        window.click("btnCircle"); // a red dot on the watch
        Layer dot = window.panel.getLayers().get(1);
        // The dot is filled and stroked in red with a stroke width of 0.
        window.run(() -> dot.setStyle(new Style(new PaintStyleHelper(Color.red), new PaintStyleHelper(Color.red), 0f)));
        window.rendered();

        PreviewViewPanel preview = openPreviewBuilder();
        PreviewPanel previewPanel = field(preview, "previewPanel1");
        click(preview, "btnNewTemplate");
        click(preview, "btnSelectBackground");
        window.choose(backgroundFile);
        click(preview, "btnAddTransparentArea");
        click(preview, "btnAddWatchFace");
        // the placements' centre dragged 30 right, 10 down
        window.run(() -> {
            int x = previewPanel.getWidth() / 2, y = previewPanel.getHeight() / 2;
            mouse(previewPanel, MouseEvent.MOUSE_PRESSED, x, y);
            mouse(previewPanel, MouseEvent.MOUSE_DRAGGED, x + 30, y + 10);
            mouse(previewPanel, MouseEvent.MOUSE_RELEASED, x + 30, y + 10);
        });
        // Reference pixels are taken before saving, after the drag has moved the placements.
        int[] made = pixels(window.onEdt(previewPanel::getPreviewImage));

        File template = new File(tmp.newFolder("templates"), "shop.watchpreview");
        click(preview, "btnSaveTemplate");
        window.choose(template);
        click(preview, "btnNewTemplate");
        // The new template must change the preview; otherwise the equality after loading could
        // hold just by leaving the preview untouched.
        assertFalse(Arrays.equals(made, pixels(window.onEdt(previewPanel::getPreviewImage))));

        click(preview, "btnLoadTemplate");
        window.choose(template);
        JComboBox<String> templates = field(preview, "cbTemplates");
        // The combo shows the template's file name without the .watchpreview extension.
        assertEquals("shop", window.onEdt(templates::getSelectedItem));
        assertArrayEquals(made, pixels(window.onEdt(previewPanel::getPreviewImage)));
    }

    @Test
    public void fixedPreviewDataIsDrawnInsteadOfTheClock() throws Exception {
        addSecondsHand();
        window.click("chkPreviewFixed");
        // the preview data dialog (not modal, opened at 22:09:34) set 30 s away from the clock, whose hand would be
        // half a turn off, and away from 34 s
        int now = Calendar.getInstance().get(Calendar.SECOND);
        // If now = 10, then 40 is not within 5 of 34, so second is 40. If now = 5, then 35 is
        // within 5 of 34, so second is (5 + 20) % 60 = 25.
        int second = Math.abs((now + 30) % 60 - 34) < 5 ? (now + 20) % 60 : (now + 30) % 60;
        Object dialog = window.field("dlg");
        JSpinner seconds = field(dialog, "spSecond");
        window.run(() -> seconds.setValue(second));

        // The panel is painted into a throwaway canvas, but what is measured is the panel's last
        // rendered image, read in the same event-thread call.
        BufferedImage shown = window.onEdt(() -> {
            BufferedImage canvas = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            window.panel.paintComponent(g);
            g.dispose();
            return window.panel.getLastRenderedImage();
        });
        // The dialog's second times 6 degrees, e.g. 40 s puts the hand at 240 degrees.
        assertHandAt("fixed preview", second * 6, shown);
    }
}
