package org.dramerix.watchfacedesigner;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The main window is built, with its three tabs (needs a display; .ci/run provides one).
 */
public class MainWindowTest {

    private static JTabbedPane findTabs(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTabbedPane) {
                return (JTabbedPane) child;
            }
            if (child instanceof Container) {
                JTabbedPane found = findTabs((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void mainWindowIsBuiltWithItsThreeTabs() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        WatchFaceDesigner[] window = new WatchFaceDesigner[1];
        try {
            SwingUtilities.invokeAndWait(() -> window[0] = new WatchFaceDesigner());
            JTabbedPane tabs = findTabs(window[0].getContentPane());
            assertNotNull(tabs);
            assertEquals(3, tabs.getTabCount());
            assertEquals("Design mode", tabs.getTitleAt(0));
            assertEquals("Preview Builder Mode", tabs.getTitleAt(1));
            assertEquals("Exploded View Mode", tabs.getTitleAt(2));
        } finally {
            // the window installs an error dialog as the default handler
            Thread.setDefaultUncaughtExceptionHandler(handler);
            if (window[0] != null) {
                SwingUtilities.invokeAndWait(window[0]::dispose);
            }
        }
    }
}
