package org.dramerix.watchfacedesigner;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.junit.Assume;
import org.junit.rules.ExternalResource;

/**
 * Test helper: the main window as WatchFaceDesigner.main shows it (needs a display; .ci/run provides one), driven as a
 * user drives it. A click runs its handler on the event thread and returns once the handler is done or waits in a
 * modal dialog, which the test then answers: a file chosen, a text typed, a button pressed. An exception on the event
 * thread fails the test instead of showing the program's error dialog. As a rule it opens the window before each test
 * and closes it after, putting back the file dialogs' folders that the test changed, in the preferences too.
 */
public class DesignerWindow extends ExternalResource implements AutoCloseable {

    public WatchFaceDesigner frame;
    public WatchPanel panel;
    private Thread.UncaughtExceptionHandler previousHandler;
    private final List<Throwable> errors = new ArrayList<>();
    private File[] folders;
    private File[] savedFolders;

    @Override
    protected void before() throws Throwable {
        open();
    }

    @Override
    protected void after() {
        try {
            close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DesignerWindow open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
        Field f = ApplicationInfo.class.getDeclaredField("folders");
        f.setAccessible(true);
        folders = (File[]) f.get(null);
        savedFolders = folders.clone();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        frame = onEdt(WatchFaceDesigner::new);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        onEdt(() -> {
            frame.setVisible(true);
            return null;
        });
        panel = field("watchPanel1");
        return this;
    }

    @Override
    public void close() throws Exception {
        if (frame == null) {
            return;
        }
        closeDialogs();
        onEdt(() -> {
            frame.dispose();
            return null;
        });
        frame = null;
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        WatchProperties.standard.width = 400;
        WatchProperties.standard.height = 400;
        System.arraycopy(savedFolders, 0, folders, 0, folders.length);
        Method save = ApplicationInfo.class.getDeclaredMethod("saveProperties");
        save.setAccessible(true);
        save.invoke(null);
        sync();
    }

    /** Starts the file dialogs of this ApplicationInfo chooser type in the folder (where chooseFolderToSave first makes a folder named after the design). */
    public void startFolder(int type, File folder) {
        folders[type] = folder;
    }

    public List<Layer> layers() {
        return new ArrayList<>(panel.getLayers());
    }

    /** Clicks a layer button of the left toolbar and returns the layer it added, the last one. */
    @SuppressWarnings("unchecked")
    public <T extends Layer> T add(String button) throws Exception {
        click(button);
        List<Layer> layers = layers();
        return (T) layers.get(layers.size() - 1);
    }

    /** Adds a layer by its button, then gives it one colour for fill and stroke. */
    public <T extends Layer> T add(String button, Color color) throws Exception {
        T layer = add(button);
        run(() -> layer.setStyle(new Style(new PaintStyleHelper(color), new PaintStyleHelper(color), 0f)));
        return layer;
    }

    /** Runs on the event thread and returns its result. */
    public <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Runs on the event thread, as the program changes its layers. */
    public void run(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
        sync();
    }

    /** The watch image at the window's preview data, read on the event thread as the program's exports read it. */
    public BufferedImage watchImage() throws Exception {
        return onEdt(() -> panel.getWatchImage(frame.getDefaultPreviewData()));
    }

    /** Waits until the event thread has run what was queued before, or runs a modal dialog's loop. */
    public void sync() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        if (!errors.isEmpty()) {
            throw new AssertionError("exception on the event thread", errors.get(0));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T field(String name) throws Exception {
        Field f = WatchFaceDesigner.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(frame);
    }

    /** Clicks a button, menu item or check box of the window, named by its field. */
    public void click(String buttonField) throws Exception {
        AbstractButton button = field(buttonField);
        SwingUtilities.invokeLater(button::doClick);
        sync();
    }

    /** Runs a handler method of the window, named as in WatchFaceDesigner, as its menu item or button runs it. */
    public void call(String handler, Object... args) throws Exception {
        for (Method m : WatchFaceDesigner.class.getDeclaredMethods()) {
            boolean actionEvent = args.length == 0 && m.getParameterCount() == 1 && m.getParameterTypes()[0] == ActionEvent.class;
            if (m.getName().equals(handler) && (m.getParameterCount() == args.length || actionEvent)) {
                m.setAccessible(true);
                SwingUtilities.invokeLater(() -> {
                    try {
                        m.invoke(frame, actionEvent ? new Object[1] : args);
                    } catch (ReflectiveOperationException e) {
                        errors.add(e.getCause() != null ? e.getCause() : e);
                    }
                });
                sync();
                return;
            }
        }
        fail("no handler " + handler);
    }

    /** Selects these layers in the layers tree, as a click (with Ctrl for more than one) does. */
    public void select(Layer... layers) throws Exception {
        onEdt(() -> {
            JTree tree = field("layersTree");
            List<TreePath> paths = new ArrayList<>();
            for (Layer layer : layers) {
                int row = row(tree, layer);
                if (row >= 0) {
                    paths.add(tree.getPathForRow(row));
                }
            }
            tree.setSelectionPaths(paths.toArray(new TreePath[0]));
            return null;
        });
        sync();
    }

    /** Drags the selected rows with the mouse (groups opened), from the row of one layer onto the middle of the row of another, as a user moves them, and waits for the drop. */
    public void drag(Layer from, Layer onto) throws Exception {
        JTree tree = field("layersTree");
        Point[] points = onEdt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row); // the rows inside groups shown
            }
            return new Point[] { rowCentre(tree, from), rowCentre(tree, onto) };
        });
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.waitForIdle();
        robot.mouseMove(points[0].x, points[0].y);
        robot.delay(300);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(points[0].x + i, points[0].y); // past the drag threshold, then a pause for the drag to start
        }
        robot.delay(300);
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(points[0].x + (points[1].x - points[0].x) * i / 20, points[0].y + (points[1].y - points[0].y) * i / 20);
        }
        robot.delay(300);
        int undos = panel.getUndoSize();
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 0; i < 30 && panel.getUndoSize() == undos; i++) {
            Thread.sleep(100); // the drop arrives later; a refused one leaves no undo step
            sync();
        }
    }

    private static Point rowCentre(JTree tree, Layer layer) {
        int row = row(tree, layer);
        if (row < 0) {
            throw new AssertionError("no row for " + layer);
        }
        Rectangle r = tree.getRowBounds(row);
        Point p = tree.getLocationOnScreen();
        return new Point(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
    }

    /** The shown row of the layer itself (not of one of its effects) in the layers tree, or -1. */
    private static int row(JTree tree, Layer layer) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object info = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (info instanceof LayerInfo && ((LayerInfo) info).layer == layer && !((LayerInfo) info).isEffect()) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Waits until the layers are rendered and the selection flash has faded. A shown top-level layer rendered in the
     * background that still requires a re-render (a change that landed while it rendered) shows its previous image
     * until the next paint starts the re-render; the watch image is asked for on the event thread, as a repaint would.
     */
    public void rendered() throws Exception {
        Field flash = WatchPanel.class.getDeclaredField("selectionStrength");
        flash.setAccessible(true);
        Layer stale = null;
        for (int quiet = 0, waits = 0; quiet < 3; waits++) {
            if (waits == 600) {
                fail(stale != null ? stale + " still requires a re-render" : "the layers are still rendering");
            }
            Thread.sleep(100);
            sync();
            stale = onEdt(() -> {
                for (Layer l : panel.getLayers()) {
                    if (l.isEnabled() && l.isBackgroundRenderingAllowed() && l instanceof AbstractLayer && ((AbstractLayer) l).requiresRerender()) {
                        panel.getWatchImage();
                        return l;
                    }
                }
                return null;
            });
            quiet = stale != null || Renderer.isRendering() || flash.getDouble(panel) > 0 ? 0 : quiet + 1;
        }
    }

    /** Waits for a showing dialog holding a component of this kind that passes the test, and returns that component. */
    public <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            T found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing()) {
                        T c = find(w, type, test);
                        if (c != null) {
                            return c;
                        }
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        fail("no dialog shows a " + type.getSimpleName());
        return null;
    }

    private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the file dialog with this file or folder. */
    public void choose(File file) throws Exception {
        JFileChooser chooser = find(JFileChooser.class, c -> true);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        sync();
    }

    /** Types into the first text field of the dialog (the answer of an input dialog). */
    public void type(String text) throws Exception {
        JTextComponent field = find(JTextComponent.class, c -> c.isEditable());
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Presses the dialog button with this text. */
    public void press(String text) throws Exception {
        AbstractButton button = find(AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
        sync();
    }

    private void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
            return null;
        });
    }
}
