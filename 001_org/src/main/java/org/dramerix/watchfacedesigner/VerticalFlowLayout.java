/*
 * Stacks a container's visible children from top to bottom at the left inset, with gap pixels
 * between neighbours and hidden children skipped. The preferred and minimum sizes both come from
 * layoutSize: the widest child, the summed heights, the gaps and the insets. layoutContainer gives
 * each child its preferred height and either the full inner width (fill) or its preferred width
 * capped at that inner width. Every entry point holds the AWT tree lock while it reads the
 * children.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components from top to bottom, left aligned, separated
 * by a vertical gap. If fill is set, every component takes the whole width of
 * the container; otherwise it keeps its preferred width.
 */
public class VerticalFlowLayout implements LayoutManager {

    /**
     * Pixels between two consecutive visible children; none is added above the first or below the
     * last.
     */
    private final int gap;
    private final boolean fill;

    public VerticalFlowLayout(int gap, boolean fill) {
        this.gap = gap;
        this.fill = fill;
    }

    /**
     * No per-component constraints are kept, because the children are read from
     * parent.getComponents() on every call, so adding and removing need no bookkeeping.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return layoutSize(parent, true);
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return layoutSize(parent, false);
        }
    }

    /**
     * Example: visible children of 100x20 and 60x30 with gap 5 and zero insets give width 100 and
     * height 20+30+5 = 55.
     */
    private Dimension layoutSize(Container parent, boolean preferred) {
        int width = 0;
        int height = 0;
        int visible = 0;
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible()) {
                continue;
            }
            Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            width = Math.max(width, d.width);
            height += d.height;
            visible++;
        }
        // n visible children have n-1 gaps between them; an empty container or one with a single
        // child gets no gap, only its insets.
        if (visible > 1) {
            height += gap * (visible - 1);
        }
        Insets insets = parent.getInsets();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int available = parent.getWidth() - insets.left - insets.right;
            int y = insets.top;
            for (Component comp : parent.getComponents()) {
                if (!comp.isVisible()) {
                    continue;
                }
                // Layout always uses preferred heights, even when the container is shorter than
                // that, so lower children can end up beyond its bottom edge.
                Dimension d = comp.getPreferredSize();
                // Without fill, a child wider than the inner width is narrowed to it rather than
                // running past the right inset.
                int width = fill ? available : Math.min(d.width, available);
                comp.setBounds(insets.left, y, width, d.height);
                y += d.height + gap;
            }
        }
    }
}
