/*
 * Stacks a container's components top to bottom in the order they were first added, each stretched
 * to the container's full width. The preferred size is the widest preferred width by the sum of
 * preferred heights. It is cached until invalidateLayout and is also returned as the minimum and
 * maximum size. At layout time components get their preferred heights if the container is at least
 * that tall, and their minimum heights otherwise.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleVerticalLayout implements LayoutManager2 {

    private HashMap<Component, Object> constraintsMap = new HashMap<Component, Object>();
    /**
     * Insertion order is the stacking order; a component added again keeps its first position.
     */
    private List<Component> components = new ArrayList<Component>();
    private Dimension preferredSize;
    private Dimension minimumSize;
    private Dimension maximumSize;

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (!components.contains(comp)) {
            components.add(comp);
        }
        // Constraints are stored per component, and a repeated add replaces the earlier value.
        constraintsMap.put(comp, constraints);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {

        // The maximum reuses the cached preferred size, so the layout never reports room beyond
        // the stacked content.
        if (preferredSize == null) {
            calculatePreferredSize();
        }

        return preferredSize;
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.0f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.0f;
    }

    @Override
    public void invalidateLayout(Container target) {
        // Clearing the caches makes the next size query or layout re-read every component's
        // current sizes.
        preferredSize = null;
        minimumSize = null;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        if (!components.contains(comp)) {
            components.add(comp);
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        components.remove(comp);
        constraintsMap.remove(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {

        if (preferredSize == null) {
            calculatePreferredSize();
        }

        return preferredSize;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {

        if (minimumSize == null) {
            calculateMinimumSize();
        }

        return minimumSize;
    }

    @Override
    public void layoutContainer(Container parent) {

        Dimension parentSize = parent.getSize();
        if (preferredSize == null) {
            calculatePreferredSize();
        }
        if (minimumSize == null) {
            calculateMinimumSize();
        }

        // Example: components with preferred heights 30 and 50 need 80 pixels. In a parent at
        // least 80 tall they sit at y 0 and 30; in a 70-pixel parent each gets its minimum height
        // instead.
        if (parentSize.getHeight() < preferredSize.getHeight()) {
            int y = 0;
            for (Component comp : components) {
                Dimension minimum = comp.getMinimumSize();
                comp.setBounds(0, y, parentSize.width, minimum.height);
                y += minimum.height;
            }
        } else {
            int y = 0;
            for (Component comp : components) {
                Dimension preferred = comp.getPreferredSize();
                comp.setBounds(0, y, parentSize.width, preferred.height);
                y += preferred.height;
            }
        }
    }

    private void calculatePreferredSize() {

        int minimumWidth = 0;
        int y = 0;
        for (Component comp : components) {
            Dimension minimum = comp.getPreferredSize();
            minimumWidth = Math.max(minimumWidth, minimum.width);
            y += minimum.height;
        }
        preferredSize = new Dimension(minimumWidth, y);
    }

    private void calculateMinimumSize() {
        // Recomputes the preferred size and uses that same Dimension object as the minimum, so the
        // two are always equal.
        calculatePreferredSize();
        minimumSize = preferredSize;
    }
}
