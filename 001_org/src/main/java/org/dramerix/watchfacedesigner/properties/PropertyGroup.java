/*
 * Bundles several properties of the same type so that they act as one entry, with the first member
 * supplying name, priority, value, focus handling and modes. Outside listeners attach only to that
 * first member. The group listens to every member, and when any of them reports a change it writes
 * that value into all of them, keeping them in step. clear detaches the group from its members and
 * should run before the group is discarded.
 */
package org.dramerix.watchfacedesigner.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.dramerix.watchfacedesigner.WatchPanel;

public class PropertyGroup<T> implements Property<T>, PropertyListener<T> {

    private ArrayList<Property<T>> list;
    private Property<T> first;

    public PropertyGroup(Property<T> prop) {
        list = new ArrayList<>();
        first = prop;
        add(prop);
    }

    public PropertyGroup(List<Property<T>> prop) {
        list = new ArrayList<>();
        // An empty list makes get(0) throw, so a group always has a first member.
        first = prop.get(0);
        for (Property<T> p : prop) add(p);
    }

    public void add(Property<T> prop) {
        list.add(prop);
        // Registering the group on each member is what drives valueChanged below.
        prop.addListener(this);
    }

    @Override
    public void addListener(PropertyListener<T> listener) {
        first.addListener(listener);
    }

    @Override
    public void removeListener(PropertyListener<T> listener) {
        first.removeListener(listener);
    }

    @Override
    public String getName() {
        return first.getName();
    }

    @Override
    public JComponent createComponent() {
        // A component is built for every member, but only the last one is returned to the caller.
        JComponent component = null;
        for (Property<T> prop : list) {
            component = prop.createComponent();
        }
        return component;
    }

    @Override
    public void setValue(T value) {
        first.setValue(value);
    }

    @Override
    public void setValue(T value, boolean broadcast) {
        first.setValue(value, broadcast);
    }

    @Override
    public void restoreValue(T value) {
        first.restoreValue(value);
    }

    @Override
    public T getValue() {
        return first.getValue();
    }

    @Override
    public int getPriority() {
        return first.getPriority();
    }

    @Override
    public void valueChanged(T value) {
        // Also sets the value on the member that reported the change.
        for (Property<T> prop : list) {
            prop.setValue(value);
        }
    }

    @Override
    public boolean hasFocus() {
        // Always false, so PropertiesPanel.storeCurrentFocus never records a group as the focused
        // property.
        return false;
    }

    @Override
    public void restoreFocusInfo() {
        first.restoreFocusInfo();
    }

    @Override
    public void storeFocusInfo() {
        first.storeFocusInfo();
    }

    @Override
    public void setWatchPanel(WatchPanel panel) {
        for (Property<T> prop : list) {
            prop.setWatchPanel(panel);
        }
    }

    public void clear() {
        // Recurses into nested groups so their own member listeners are removed too.
        for (Property p : list) {
            p.removeListener(this);
            if (p instanceof PropertyGroup) {
                ((PropertyGroup) p).clear();
            }
        }
    }

    /**
     * Does nothing; the group's modes come from its first member alone.
     */
    @Override
    public void setApplicationMode(ApplicationMode mode) {

    }

    @Override
    public void addApplicationMode(ApplicationMode mode) {

    }

    @Override
    public boolean containsApplicationMode(ApplicationMode mode) {
        return first.containsApplicationMode(mode);
    }

    @Override
    public boolean containAnyApplicationMode(ApplicationMode... mode) {
        return first.containAnyApplicationMode(mode);
    }

    @Override
    public boolean containAnyApplicationMode(Set<ApplicationMode> mode) {
        return first.containAnyApplicationMode(mode);
    }
}
