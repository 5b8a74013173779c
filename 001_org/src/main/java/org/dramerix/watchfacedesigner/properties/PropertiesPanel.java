/*
 * Shows a vertical stack of editor components for a list of properties, filtered by application
 * mode, and repaints the attached watch panel whenever a shown property reports a change. changeTo
 * first detaches itself from the previous set and empties the panel, then sorts the new list and
 * adds the component of each property whose modes fit. storeCurrentFocus and restoreFocus are
 * meant to bracket a rebuild: the first remembers the focused property, the second restores its
 * focus only if that same property is still shown.
 */
package org.dramerix.watchfacedesigner.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;
import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchPanel;

public class PropertiesPanel extends JPanel implements PropertyListener {

    private WatchPanel watchPanel;
    private List<Property> properties;

    private Property focusedProperty;

    public PropertiesPanel() {
        setLayout(new VerticalLayout(5));
        setBorder(new EmptyBorder(0, 5, 5, 5));
        watchPanel = null;
    }

    public void setWatchPanel(WatchPanel panelToRepaint) {
        watchPanel = panelToRepaint;
    }

    public void changeTo(List<Property> properties) {
        clearProperties();

        // Sorts the caller's list in place, by ascending priority and then by case-insensitive
        // name, so priority 1 comes before 2, and "alpha" before "Beta" at equal priority.
        Collections.sort(properties, (a, b) -> {
            int res = a.getPriority() - b.getPriority();
            if (res != 0) {
                return res;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        });

        this.properties = new ArrayList<Property>();

        // Basic is always added, so properties tagged only Basic appear in every mode.
        Set<ApplicationMode> validModes = new HashSet<>(ApplicationInfo.getApplicationMode());
        validModes.add(ApplicationMode.Basic);

        for (Property prop : properties) {
            // A property tagged Debug passes only when Debug is a current mode; the next check
            // still requires at least one shared mode.
            if ((prop.containsApplicationMode(ApplicationMode.Debug) && validModes.contains(ApplicationMode.Debug)) || !prop.containsApplicationMode(ApplicationMode.Debug)) {
                if (prop.containAnyApplicationMode(validModes)) {
                    add(prop.createComponent());
                    // Hands over whatever panel was set, which is null until setWatchPanel has
                    // been called.
                    prop.setWatchPanel(watchPanel);
                    prop.addListener(this);
                    this.properties.add(prop);
                }
            }
        }
    }

    @Override
    public void valueChanged(Object value) {
        if (watchPanel != null) {
            watchPanel.repaint();
        }
    }

    /**
     * If several properties report focus, the last one wins; if none does, the earlier
     * focusedProperty is kept.
     */
    public void storeCurrentFocus() {
        if (properties != null) {
            for (Property p : properties) {
                if (p.hasFocus()) {
                    p.storeFocusInfo();
                    focusedProperty = p;
                }
            }

        }
    }

    public void restoreFocus() {
        if (focusedProperty != null) {
            if (properties.contains(focusedProperty)) {
                focusedProperty.restoreFocusInfo();
            }
        }
    }

    /**
     * Nested groups are cleared so they also stop listening to their members.
     */
    private void clearProperties() {
        if (properties != null) {
            for (Property p : properties) {
                p.removeListener(this);
                if (p instanceof PropertyGroup) {
                    ((PropertyGroup) p).clear();
                }
            }
            properties.clear();
        }
        removeAll();
    }
}
