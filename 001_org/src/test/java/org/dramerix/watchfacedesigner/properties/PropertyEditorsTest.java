/*
 * Edits a layer through the properties panel's own editors and through the modal dialogs they
 * open, then checks the layer's values, the rendered image, or undo and redo. Editors are found by
 * walking the Swing tree from the label of their row. Buttons that open modal dialogs are clicked
 * through invokeLater, so the test thread can go on to fill the dialog through window.find and
 * close it with window.press. Layers are added with toolbar buttons, and the tests rely on the
 * newly added layer being the one the panel shows.
 */
package org.dramerix.watchfacedesigner.properties;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.dramerix.watchfacedesigner.DesignerWindow;
import org.dramerix.watchfacedesigner.PickColorOperator;
import org.dramerix.watchfacedesigner.layers.CircularLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.TachymeterLayer;
import org.dramerix.watchfacedesigner.layers.effects.EmbossEffect;
import org.dramerix.watchfacedesigner.layers.effects.EmbossEffect.BumpMethod;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.PaintStyle;
import org.junit.Rule;
import org.junit.Test;

/**
 * Editing a selected layer's properties in the window's properties panel, through the editors the panel shows and the
 * dialogs they open, and the undo of those edits.
 */
public class PropertyEditorsTest {

    @Rule
    public final DesignerWindow window = new DesignerWindow();

    /** The editor of this kind in the properties panel's row labelled so. */
    private <T extends Component> T editor(String label, Class<T> type) throws Exception {
        // The search runs inside onEdt. An empty result fails the test, naming the row and the
        // type, so callers never get null.
        PropertiesPanel properties = window.field("propertiesPanel");
        T found = window.onEdt(() -> editorIn(properties, label, type));
        assertNotNull("no " + type.getSimpleName() + " in the row " + label, found);
        return found;
    }

    /**
     * Depth-first search. A container that directly holds a JLabel with exactly this text is the
     * row, and the first component of the type inside it is returned. If the row has no such
     * component, the result is null and no other container is searched. Otherwise each child
     * container is searched in order, and the first hit wins.
     */
    private static <T extends Component> T editorIn(Container parent, String label, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JLabel && label.equals(((JLabel) c).getText())) {
                return first(parent, type);
            }
        }
        for (Component c : parent.getComponents()) {
            T found = c instanceof Container ? editorIn((Container) c, label, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches children in component order. A child of the type is returned before any of its own
     * children are looked at.
     */
    private static <T extends Component> T first(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? first((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A click whose handler opens a modal dialog: returns while the dialog shows. */
    private void clickLater(AbstractButton button) throws Exception {
        // invokeLater returns at once, so the test thread is not held while the dialog runs its
        // modal loop.
        SwingUtilities.invokeLater(button::doClick);
        window.sync();
    }

    private void typeInto(String label, String text) throws Exception {
        JTextField field = editor(label, JTextField.class);
        // The tests read the layer right after this call, so setText alone is expected to commit
        // the value.
        window.run(() -> field.setText(text));
    }

    private static Color fill(Layer layer) {
        return layer.getStyleCopy().getFill().getColor();
    }

    @Test
    public void fillColourAndCentreEditsAreUndoneAndRedone() throws Exception {
        Layer dial = window.add("btnCircle");
        Color chosen = new Color(200, 30, 60);
        ColorPanel swatch = editor("FILL_COLOR", ColorPanel.class);
        // The click is posted through invokeLater because the swatch opens a modal colour chooser.
        // It is a single left click at (5, 5) inside the swatch.
        SwingUtilities.invokeLater(() -> swatch.dispatchEvent(new MouseEvent(swatch, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        window.sync();
        JColorChooser chooser = window.find(JColorChooser.class, c -> true);
        window.run(() -> chooser.setColor(chosen));
        window.press("OK");
        assertEquals(chosen, fill(dial));
        window.click("btnUndo");
        // Undo brings back the circle's default black fill.
        assertEquals(Color.BLACK, fill(dial));
        window.click("btnRedo");
        assertEquals(chosen, fill(dial));

        // the centre typed into CENTER X goes back where it was (the property must not share the layer's point)
        typeInto("CENTERX", "250");
        // 250 replaces x only, and y stays at the default 200.
        assertEquals(new Point2D.Double(250, 200), dial.getCenter());
        window.click("btnUndo");
        assertEquals(new Point2D.Double(200, 200), dial.getCenter());
        window.click("btnRedo");
        assertEquals(new Point2D.Double(250, 200), dial.getCenter());
    }

    @Test
    public void anAngleShownInMinutesKeepsItsDegrees() throws Exception {
        CircularLayer dial = window.add("btnCircle");
        typeInto("START ANGLE", "10");
        typeInto("ANGLE SPAN", "100");
        // 10 and 100 degrees are 1.667 and 16.667 minutes, shown rounded
        for (String row : new String[]{"START ANGLE", "ANGLE SPAN"}) {
            JCheckBox inMinutes = editor(row, JCheckBox.class);
            window.run(inMinutes::doClick);
        }
        // A delta of 0 means that a rounded minute value turned back into degrees, such as 1.67
        // giving 10.02, would fail.
        assertEquals(10, dial.getStartAngle(), 0);
        assertEquals(100, dial.getAngleSpan(), 0);
    }

    @Test
    public void wholeTextLiesAlongTheRadiusTurnedByItsSlant() throws Exception {
        Layer text = window.add("btnText");
        typeInto("TEXT", "88888");
        JComboBox<?> style = editor("ROTATION STYLE", JComboBox.class);
        // The "88888" layer is drawn alone, and its painted bounding box must be more than twice
        // as tall as it is wide.
        window.run(() -> style.setSelectedIndex(5)); // WHOLE_TEXT, the text at 12 o'clock
        Rectangle along = painted(text);
        assertTrue("along the radius " + along, along.height > 2 * along.width);
        typeInto("TEXT_SLANT", "90");
        Rectangle across = painted(text);
        // A slant of 90 must turn the box so it is more than twice as wide as it is tall.
        assertTrue("turned by the slant " + across, across.width > 2 * across.height);
    }

    /**
     * Returns the bounding box of every non-transparent pixel of the layer drawn alone, or null if
     * nothing is painted.
     */
    private Rectangle painted(Layer layer) throws Exception {
        window.rendered();
        BufferedImage img = window.onEdt(() -> window.panel.getWatchImage(List.of(layer)));
        Rectangle painted = null;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if (img.getRGB(x, y) >>> 24 != 0) {
                    painted = painted == null ? new Rectangle(x, y, 1, 1) : painted.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return painted;
    }

    @Test
    public void pickedColourConicalGradientFontAndMappingFunctionEditors() throws Exception {
        window.add("btnCircle", Color.RED);
        CircularLayer hub = window.add("btnCircle");
        window.run(() -> hub.setOutterRadius(100));
        window.rendered();

        // the picker of the hub's fill, then a click on the dial outside the hub
        JButton picker = editor("FILL_COLOR", JButton.class);
        window.run(picker::doClick);
        // Clicking the picker button switches the panel's operator to PickColorOperator.
        assertTrue(window.panel.getOperator() instanceof PickColorOperator);
        window.rendered();
        // Watch point (200.5, 40.5) is 159.5 px above the centre, outside the hub of radius 100,
        // so the press lands on the red circle. It is converted with watchToScreen because the
        // mouse event needs panel coordinates.
        Point2D at = window.panel.watchToScreen(200.5, 40.5);
        window.run(() -> window.panel.dispatchEvent(new MouseEvent(window.panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, (int) at.getX(), (int) at.getY(), 1, false, MouseEvent.BUTTON1)));
        assertEquals(Color.RED, fill(hub));
        // After one pick the operator is no longer the picker.
        assertFalse(window.panel.getOperator() instanceof PickColorOperator);

        // conical from red (12 o'clock) clockwise to black: the colour follows the angle, not the radius
        JComboBox<?> fillStyle = editor("FILL_STYLE", JComboBox.class);
        window.run(() -> fillStyle.setSelectedItem(PaintStyle.CONICAL_GRADIENT));
        window.rendered();
        BufferedImage img = window.watchImage();
        // Red falls with the angle from 255 at 12 o'clock: 3 o'clock gives 255 * 0.75 = 191, 6
        // o'clock 127.5 (so 128), and 9 o'clock 64, each within 3. Checking at radius 20 and 90
        // shows that the colour does not depend on the radius.
        for (int r : new int[]{20, 90}) {
            assertEquals("3 o'clock at radius " + r, 191, new Color(img.getRGB(200 + r, 200)).getRed(), 3);
            assertEquals("6 o'clock at radius " + r, 128, new Color(img.getRGB(200, 200 + r)).getRed(), 3);
            assertEquals("9 o'clock at radius " + r, 64, new Color(img.getRGB(200 - r, 200)).getRed(), 3);
        }

        // the font chooser of a tachymeter
        TachymeterLayer tachymeter = window.add("btnTachymeter");
        clickLater(editor("FONT", JButton.class));
        // The lists are told apart by size: the style list has exactly 4 entries and the family
        // list more than 4.
        JList<?> families = window.find(JList.class, l -> l.getModel().getSize() > 4);
        JList<?> styles = window.find(JList.class, l -> l.getModel().getSize() == 4);
        JSpinner size = window.find(JSpinner.class, s -> true);
        window.run(() -> {
            families.setSelectedValue(Font.SERIF, true);
            // Font.ITALIC, which is 2, is used as an index into the style list.
            styles.setSelectedIndex(Font.ITALIC);
            size.setValue(37.0);
        });
        window.press("OK");
        assertEquals(Font.SERIF, tachymeter.getFont().getFamily());
        assertEquals(Font.ITALIC, tachymeter.getFont().getStyle());
        assertEquals(37f, tachymeter.getFont().getSize2D(), 0);

        // the mapping function of an experimental emboss: Invert then Ok inverts it, Cancel leaves it
        window.click("btnAddEmbossEffect");
        // The emboss goes to the selected tachymeter and is its first effect.
        EmbossEffect emboss = (EmbossEffect) tachymeter.getEffects().get(0);
        JComboBox<?> method = editor("EMBOSS_METHOD", JComboBox.class);
        // EXPERIMENTAL is set before the MappingFunction editor is looked up.
        window.run(() -> method.setSelectedItem(BumpMethod.EXPERIMENTAL));
        clickLater(editor("MappingFunction", JButton.class));
        window.press("Invert");
        window.press("Ok");
        List<Point2D> inverted = List.of(new Point2D.Double(0, 1), new Point2D.Double(1, 0));
        // After Invert and Ok the points are (0, 1) and (1, 0).
        assertEquals(inverted, emboss.getMappingFunction().getPoints());
        clickLater(editor("MappingFunction", JButton.class));
        window.press("Invert");
        window.press("Cancel");
        // A second Invert followed by Cancel leaves the points that Ok stored.
        assertEquals(inverted, emboss.getMappingFunction().getPoints());
    }
}
