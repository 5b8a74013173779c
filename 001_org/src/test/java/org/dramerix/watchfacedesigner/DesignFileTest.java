/*
 * Drives the real designer window through the DesignerWindow helper to check that a design
 * survives being saved and opened. Saving goes through the Save menu and the file chooser, and
 * opening goes through Open, answering the unsaved-changes prompt when one will appear. The tests
 * compare the layer tree by class and name, the rendered pixels and the saved text or bytes. They
 * also check what an older or edited file yields: its face size, defaults for absent settings and
 * a missing-font warning. Each test keeps its window in one field that tearDown closes, and
 * WatchProperties.standard is global, so tests set the face size they need.
 */
package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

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
import org.dramerix.watchfacedesigner.layers.PatternLayer;
import org.dramerix.watchfacedesigner.layers.SimplifyLayer;
import org.dramerix.watchfacedesigner.layers.effects.BorderEffect;
import org.dramerix.watchfacedesigner.layers.effects.BrushedEffect;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.effects.SimpleEmbossEffect;
import org.dramerix.watchfacedesigner.layers.effects.SimpleFlipEffect;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The design file, written by the window's Save and read by its Open (each answered through the file dialog), and the
 * canvas image of what was read.
 */
public class DesignFileTest {

    /**
     * Each test writes its files into a fresh folder that the rule deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null in a test that never opens a window, which is why tearDown checks it before
     * closing.
     */
    private DesignerWindow window;

    @After
    public void tearDown() throws Exception {
        if (window != null) {
            window.close();
        }
    }

    /**
     * The existence check makes a save that wrote nothing fail here, before any comparison runs.
     */
    private File save(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        window.click("mnuFileSave");
        window.choose(file);
        assertTrue(file.exists());
        return file;
    }

    /** File > Open; a modified design is left unsaved ("No"). */
    private void open(File file) throws Exception {
        // The state is read before the click, because Open shows its prompt only for a modified
        // design; pressing "No" when no prompt appears would wait for a dialog that never comes.
        boolean modified = window.onEdt(window.panel::isModified);
        window.click("mnuFileOpen");
        if (modified) {
            window.press("No");
        }
        window.choose(file);
    }

    /**
     * getRGB returns the pixels row by row, so pixel (x, y) sits at y * width + x; on a 400 px
     * face the centre (200, 200) is index 200 * 400 + 200.
     */
    private int[] pixels() throws Exception {
        window.rendered();
        BufferedImage img = window.watchImage();
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /**
     * Recurses into groups, so a group holding a layer named Cap gives
     * "GroupLayer:name[CircularLayer:Cap;];". Only class and name are compared, so two designs
     * match when their tree shape and names match, even if their objects differ.
     */
    private static String describe(List<Layer> layers) {
        StringBuilder s = new StringBuilder();
        for (Layer l : layers) {
            s.append(l.getClass().getSimpleName()).append(':').append(l.getName());
            if (l instanceof GroupLayer) {
                s.append(describe(((GroupLayer) l).getLayers()));
            }
            s.append(';');
        }
        return "[" + s + "]";
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Any showing dialog counts, which covers the missing-font warning that Open may raise.
     */
    private static boolean dialogShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedDesignOpensInAFreshWindowWithTheSameLayersAndImageAndSavesToTheSameBytes() throws Exception {
        window = new DesignerWindow().open();
        CircularLayer dial = window.add("btnCircle");
        AbstractLayer ticks = window.add("btnTicks");
        AbstractLayer text = window.add("btnText");
        CircularLayer cap = window.add("btnCircle");
        window.run(() -> {
            // The markup characters, quotes and the accented letter check that names are escaped
            // and encoded so they read back unchanged.
            dial.setName("Dial <1> & \"é\"");
            ticks.setName("Ticks");
            text.setName("Numbers");
            cap.setOutterRadius(30);
            cap.setName("Cap");
        });
        window.select(cap);
        // Only cap is selected, so the group holds cap alone, as the "[CircularLayer:Cap;]" check
        // confirms.
        window.click("btnGroup");
        HandLayer hand = window.add("btnHandLayer");
        window.run(() -> {
            hand.setAutoRotation(AutoRotation.HOUR);
            hand.setName("Hour hand");
        });
        // rendered first: a group sets its middle from its rendered image
        int[] image = pixels();
        String names = describe(window.layers());
        assertTrue(names, names.contains("GroupLayer:") && names.contains("[CircularLayer:Cap;]"));
        File first = save("design.xml");

        // A fresh window ensures that nothing in memory from the first design helps the second one
        // open it.
        window.close();
        window = new DesignerWindow().open();
        open(first);
        assertFalse("no missing-font report", dialogShowing());
        assertEquals(names, describe(window.layers()));
        assertArrayEquals(image, pixels());
        File second = save("again.xml");
        // The file written after opening must equal the first file byte for byte, so reading
        // followed by writing loses or reorders nothing.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath()));
    }

    @Test
    public void openTakesSizeAndRoundFaceFromTheFileClearsTheHistoryAndGivesAnOlderFileDefaults() throws Exception {
        window = new DesignerWindow().open();
        // a 300 px square face
        window.run(() -> WatchProperties.standard.width = WatchProperties.standard.height = 300);
        // The first click turns the round face off; the second click below turns it back on, so
        // the file alone must restore the off state.
        window.click("chkRoundFace");
        AbstractLayer circle = window.add("btnCircle");
        window.run(() -> {
            circle.setEnabled(false);
            circle.setOpacity(0.5f);
            circle.setAutoRotationMovement(AutoRotationMovement.TICK);
        });
        File file = save("old.xml");
        // as written before opacity, enabled and the rotation movement were saved
        String xml = read(file).replaceAll("<(opacity|enabled|autoRotationMovement)>.*</\\1>\\R", "");
        assertFalse(xml.contains("<enabled>") || xml.contains("<opacity>") || xml.contains("<autoRotationMovement>"));
        write(file, xml);
        // back to a 400 px round face, with a change not saved
        window.run(() -> WatchProperties.standard.width = WatchProperties.standard.height = 400);
        window.click("chkRoundFace");
        // The added circle leaves the design modified, so open answers the unsaved-changes prompt.
        window.add("btnCircle");

        open(file);
        assertEquals(300, WatchProperties.standard.getWidth());
        assertEquals(300, WatchProperties.standard.getHeight());
        assertFalse(((JCheckBox) window.field("chkRoundFace")).isSelected());
        // the black background fills the corner: no round mask
        int[] img = pixels();
        assertEquals(300 * 300, img.length);
        // With no round mask, the top-left corner keeps the black background.
        assertEquals(Color.BLACK.getRGB(), img[0]);
        assertTrue(window.frame.getTitle(), window.frame.getTitle().contains("old.xml"));
        // Opening starts a new history, with no undo steps and nothing modified.
        assertEquals(0, window.panel.getUndoSize());
        assertFalse(window.panel.isModified());

        AbstractLayer read = (AbstractLayer) window.layers().get(1);
        assertEquals(2, window.layers().size());
        assertTrue(read instanceof CircularLayer && read != circle);
        // The three removed elements come back as enabled, full opacity and SMOOTH movement, not
        // as the values that were set before saving.
        assertTrue(read.isEnabled());
        assertEquals(1f, read.getOpacity(), 0);
        assertEquals(AutoRotationMovement.SMOOTH, read.getAutoRotationMovement());
    }

    @Test
    public void openReportsAFontThatIsNotInstalled() throws Exception {
        window = new DesignerWindow().open();
        window.add("btnText");
        File file = save("fonts.xml");
        // written on a machine that has this font
        String xml = read(file);
        assertTrue(xml.contains("<font>"));
        // [^;<]* matches only the family, from <font> to its first ';', so size and style stay
        // intact while every font names a family that is not installed.
        write(file, xml.replaceAll("<font>[^;<]*;", "<font>No Such Font 4711;"));

        open(file);
        // The report lists each missing family as an HTML list item.
        JOptionPane report = window.find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains("<li>No Such Font 4711</li>"));
        assertEquals(JOptionPane.WARNING_MESSAGE, report.getMessageType());
        window.press("OK");
        assertFalse(dialogShowing());
    }

    @Test
    public void layersOnlyAFileHoldsOpenDrawAndSaveAgain() throws Exception {
        window = new DesignerWindow().open();
        window.run(() -> {
            HatchedLayer hatched = new HatchedLayer();
            hatched.addEffect(new SimpleFlipEffect());
            ParallelLinesLayer lines = new ParallelLinesLayer(WatchProperties.standard.middle());
            lines.setAngle(30);
            CircularLayer dot = new CircularLayer(Color.RED);
            dot.setOutterRadius(30);
            window.panel.clear();
            for (Layer l : List.of(hatched, lines, new DigitalIndicatorLayer(),
                    new SimplifyLayer(WatchProperties.standard.middle(), List.of(dot)))) {
                window.panel.addLayer(l);
            }
        });
        List<Layer> design = window.layers();
        int[] image = pixels();
        File first = save("only-in-a-file.xml");

        open(first);
        assertEquals(describe(design), describe(window.layers()));
        // The opened design holds new objects, so matching pixels show that the file carried the
        // settings rather than reusing the old objects.
        assertNotSame(design.get(3), window.layers().get(3));
        int[] opened = pixels();
        assertArrayEquals(image, opened);
        // The centre pixel comes from the red dot of radius 30 inside the SimplifyLayer.
        assertEquals(Color.RED.getRGB(), opened[200 * 400 + 200]);
        assertEquals(read(first), read(save("again.xml")));
    }

    @Test
    public void aSaveThatCannotBeWrittenLeavesTheDesignModified() throws Exception {
        window = new DesignerWindow().open();
        window.add("btnCircle");
        String title = window.frame.getTitle();
        window.click("mnuFileSave");
        // On Linux every write to /dev/full fails with no space left.
        window.choose(new File("/dev/full")); // every write fails: the disk is full
        // A failed write keeps the modified flag and the old title, so the design is not marked as
        // saved to that file.
        assertTrue(window.onEdt(window.panel::isModified));
        assertEquals(title, window.frame.getTitle());
    }

    @Test
    public void patternSizeAndEffectSettingsSurviveSaveAndOpen() throws Exception {
        window = new DesignerWindow().open();
        window.run(() -> {
            PatternLayer pattern = new PatternLayer();
            pattern.setWidth(120);
            pattern.setHeight(80);
            BorderEffect border = new BorderEffect();
            border.setTransparencyThreshold(0.5);
            BrushedEffect brushed = new BrushedEffect();
            brushed.setContrast(2f);
            SimpleEmbossEffect emboss = new SimpleEmbossEffect();
            emboss.setMaintainColors(false);
            SimpleFlipEffect flip = new SimpleFlipEffect();
            flip.setSide(SimpleFlipEffect.Side.LEFT);
            flip.setBottomEffect(0.4);
            for (LayerEffect effect : List.of(border, brushed, emboss, flip)) {
                pattern.addEffect(effect);
            }
            window.panel.clear();
            window.panel.addLayer(pattern);
        });
        // Saving clears the modified state, so this open shows no prompt and reads back the file
        // just written.
        open(save("settings.xml"));

        PatternLayer read = (PatternLayer) window.layers().get(0);
        assertEquals(120, read.getWidth(), 0);
        assertEquals(80, read.getHeight(), 0);
        List<LayerEffect> effects = read.getEffects();
        assertEquals(0.5, ((BorderEffect) effects.get(0)).getTransparencyThreshold(), 0);
        assertEquals(2f, ((BrushedEffect) effects.get(1)).getContrast(), 0);
        assertFalse(((SimpleEmbossEffect) effects.get(2)).isMaintainColors());
        assertEquals(SimpleFlipEffect.Side.LEFT, ((SimpleFlipEffect) effects.get(3)).getSide());
        assertEquals(0.4, ((SimpleFlipEffect) effects.get(3)).getBottomEffect(), 0);
    }

    @Test
    public void hourHandPointsAtTheHour() {
        // No window is opened here, so tearDown has nothing to close and the face size is set
        // directly.
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
        WatchData threePm = new WatchData();
        // The hour, minute and second are 15, 0 and 0.
        threePm.updateData(2017, 4, 10, 15, 0, 0, 75, false);
        HandLayer hand = new HandLayer();
        hand.setAutoRotation(AutoRotation.HOUR);
        WatchPanel panel = new WatchPanel();
        panel.clear();
        for (AbstractLayer l : List.of(new CircularLayer(Color.BLACK), hand)) {
            // With background rendering off, each layer is drawn while getWatchImage runs, so the
            // image is complete when it returns.
            l.setBackgroundRenderingAllowed(false);
            panel.addLayer(l);
        }
        BufferedImage image = panel.getWatchImage(threePm);
        // the hand is 180 px long and white; at 15:00 it lies along the 3 o'clock axis
        assertEquals(Color.WHITE.getRGB(), image.getRGB(200 + 150, 200));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(200, 200 - 150));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(200, 200 + 150));
    }
}
