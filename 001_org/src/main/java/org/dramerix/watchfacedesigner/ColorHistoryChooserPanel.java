/*
 * Keeps a most-recent-first list of at most 20 colors and shows it as a 10-column grid of swatches
 * in a color chooser tab. addRecentColor moves a color to the front, dropping its duplicate and
 * any overflow, then refreshes the swatches. buildChooser creates the swatch panels when the
 * chooser installs the tab. Clicking a filled swatch sets the chooser's selected color.
 */
package org.dramerix.watchfacedesigner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Color chooser tab that lists the most recently chosen colors. Clicking a
 * swatch selects its color in the chooser.
 */
public class ColorHistoryChooserPanel extends AbstractColorChooserPanel {

    /**
     * Equal to the swatch count, so each kept color has exactly one swatch.
     */
    private static final int MAX_RECENT_COLORS = 20;
    private static final int COLUMNS = 10;

    private final LinkedList<Color> recentColors = new LinkedList<>();
    private final JPanel[] swatches = new JPanel[MAX_RECENT_COLORS];

    public ColorHistoryChooserPanel() {
    }

    public void addRecentColor(Color color) {
        // Removing by equals first keeps one entry per color: re-adding the color at position 5
        // moves it to position 0 instead of listing it twice.
        recentColors.remove(color);
        recentColors.addFirst(color);
        while (recentColors.size() > MAX_RECENT_COLORS) {
            recentColors.removeLast();
        }
        updateSwatches();
    }

    @Override
    protected void buildChooser() {
        removeAll();
        JPanel grid = new JPanel(new GridLayout(0, COLUMNS, 2, 2));
        for (int i = 0; i < swatches.length; i++) {
            final int index = i;
            JPanel swatch = new JPanel();
            swatch.setPreferredSize(new Dimension(20, 20));
            swatch.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Swatches past the end of the list are empty and ignore clicks.
                    if (index < recentColors.size()) {
                        getColorSelectionModel().setSelectedColor(recentColors.get(index));
                    }
                }
            });
            swatches[i] = swatch;
            grid.add(swatch);
        }
        setLayout(new FlowLayout(FlowLayout.CENTER));
        add(grid);
        updateSwatches();
    }

    private void updateSwatches() {
        for (int i = 0; i < swatches.length; i++) {
            JPanel swatch = swatches[i];
            // Swatches are null until buildChooser runs, so earlier calls only update the list;
            // buildChooser calls this again once the swatches exist.
            if (swatch == null) {
                return;
            }
            if (i < recentColors.size()) {
                Color c = recentColors.get(i);
                swatch.setOpaque(true);
                // Rebuilt from the packed RGB without the alpha flag, the background is opaque;
                // the tooltip still reports the alpha.
                swatch.setBackground(new Color(c.getRGB()));
                swatch.setBorder(BorderFactory.createLineBorder(Color.BLACK));
                swatch.setToolTipText(c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ", " + c.getAlpha());
            } else {
                swatch.setOpaque(false);
                swatch.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                swatch.setToolTipText(null);
            }
        }
        repaint();
    }

    @Override
    public void updateChooser() {
    }

    @Override
    public String getDisplayName() {
        return ApplicationInfo._translate("RECENT COLORS");
    }

    @Override
    public Icon getSmallDisplayIcon() {
        return null;
    }

    @Override
    public Icon getLargeDisplayIcon() {
        return null;
    }
}
