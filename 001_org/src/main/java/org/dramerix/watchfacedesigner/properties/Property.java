/*
 * Defines one editable watch-face setting: it builds its own Swing component, holds a typed value,
 * notifies listeners, saves and restores its focus, and carries application modes that
 * PropertiesPanel uses to decide whether to show it.
 */
package org.dramerix.watchfacedesigner.properties;

import java.util.Set;

import javax.swing.JComponent;

import org.dramerix.watchfacedesigner.WatchPanel;

public interface Property<TSel>  {

    void addListener(PropertyListener<TSel> listener);
    void removeListener(PropertyListener<TSel> listener);

    String getName();

    int getPriority();

    JComponent createComponent();
    boolean hasFocus();
    void storeFocusInfo();
    void restoreFocusInfo();

    void setValue(TSel value);
    void setValue(TSel value, boolean broadcast);
    void restoreValue(TSel value);
    TSel getValue();

    void setWatchPanel(WatchPanel panel);

    void setApplicationMode(ApplicationMode mode);
    void addApplicationMode(ApplicationMode mode);
    boolean containsApplicationMode(ApplicationMode mode);
    boolean containAnyApplicationMode(ApplicationMode... mode);
    boolean containAnyApplicationMode(Set<ApplicationMode> mode);
}
