/*
 * Places the visible components in columns from top to bottom, starting a new column to the right
 * whenever the next component would push the current one past the usable height (container height
 * minus insets and a vgap above and below). The preferred and minimum sizes come from the same
 * column walk as the layout, so changes to the wrapping rule must be made in both places. Before
 * the target has a height, the size walk borrows the height of the nearest ancestor that has one.
 * The layout walk collects a column, then hands it to placeColumn with its unused height for
 * vertical alignment.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out top to bottom, like a vertical FlowLayout, and wraps them into a further
 * column to the right when the container is too short. The preferred size accounts for the columns
 * needed at the container's current height.
 */
public class VerticalWrapLayout implements LayoutManager {

    /**
     * Values for align; any other value is placed like TOP, since placeColumn only tests for
     * CENTER and BOTTOM.
     */
    public static final int TOP = 0;
    public static final int CENTER = 1;
    public static final int BOTTOM = 2;

    private final int align;
    private final int hgap;
    private final int vgap;

    public VerticalWrapLayout(int align, int hgap, int vgap) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            // Before the container has been given a height, take that of the nearest ancestor that has one
            Container container = target;
            while (container.getHeight() == 0 && container.getParent() != null) {
                container = container.getParent();
            }
            Insets insets = target.getInsets();
            // With no sized ancestor, every component fits in a single column.
            int maxHeight = container.getHeight() == 0 ? Integer.MAX_VALUE : container.getHeight() - insets.top - insets.bottom - vgap * 2;

            Dimension dim = new Dimension(0, 0);
            int columnWidth = 0;
            int columnHeight = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // The columnHeight > 0 test lets a component taller than maxHeight still start a
                // column alone, so no empty columns appear. Example: maxHeight 100, vgap 5,
                // heights 60 then 50: 60 + 5 + 50 = 115 > 100, so the 50 wraps.
                if (columnHeight > 0 && columnHeight + vgap + d.height > maxHeight) {
                    dim.width += columnWidth + hgap;
                    dim.height = Math.max(dim.height, columnHeight);
                    columnWidth = 0;
                    columnHeight = 0;
                }
                columnHeight += (columnHeight > 0 ? vgap : 0) + d.height;
                columnWidth = Math.max(columnWidth, d.width);
            }
            // Adds the last, still-open column plus an hgap at each outer edge; gaps between
            // columns were added at each wrap.
            dim.width += columnWidth + insets.left + insets.right + hgap * 2;
            dim.height = Math.max(dim.height, columnHeight) + insets.top + insets.bottom + vgap * 2;
            return dim;
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Uses the target's own height, unlike layoutSize, so the wrapping follows the real
            // size once it is set.
            int maxHeight = target.getHeight() - insets.top - insets.bottom - vgap * 2;
            int x = insets.left + hgap;
            int start = 0;
            int columnWidth = 0;
            int columnHeight = 0;
            int n = target.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = target.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                // The size is set first because placeColumn reads getWidth and getHeight to centre
                // and stack the components.
                c.setSize(d);
                if (columnHeight > 0 && columnHeight + vgap + d.height > maxHeight) {
                    // End is i, so the component that did not fit becomes the first of the next
                    // column.
                    placeColumn(target, x, columnWidth, maxHeight - columnHeight, start, i);
                    x += columnWidth + hgap;
                    start = i;
                    columnWidth = 0;
                    columnHeight = 0;
                }
                columnHeight += (columnHeight > 0 ? vgap : 0) + d.height;
                columnWidth = Math.max(columnWidth, d.width);
            }
            placeColumn(target, x, columnWidth, maxHeight - columnHeight, start, n);
        }
    }

    // places the visible components start..end-1 as one column at x, centred in its width
    private void placeColumn(Container target, int x, int width, int freeHeight, int start, int end) {
        int y = target.getInsets().top + vgap;
        if (align == CENTER) {
            // Free height is negative when one component is taller than the column, and the max
            // keeps it at the top. Example: maxHeight 100, column 60 gives a 20 pixel offset.
            y += Math.max(0, freeHeight / 2);
        } else if (align == BOTTOM) {
            y += Math.max(0, freeHeight);
        }
        for (int i = start; i < end; i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
                // Centres horizontally: column width 80 and component width 50 give x + 15.
                c.setLocation(x + (width - c.getWidth()) / 2, y);
                y += c.getHeight() + vgap;
            }
        }
    }
}
