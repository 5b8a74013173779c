/*
 * Edits a Color with a 25 by 25 swatch and a picker button. Clicking the swatch opens the colour
 * chooser from ApplicationInfo. The button puts a PickColorOperator on the watch panel, and the
 * colour it reports becomes the value, after which that operator is removed.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.PickColorOperator;

public class ColorProperty extends AbstractProperty<Color> {
    
    private JPanel pnlColor;
    
    public ColorProperty(String name, int priority, Color curValue, PropertyListener<Color> list) {
        super(name, priority, curValue, list);
    }
    
    @Override
    public JComponent createComponent() {
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        // A ColorPanel is used so translucent colours show over a checkerboard.
        pnlColor = new ColorPanel();
        pnlColor.setAlignmentY(JPanel.CENTER_ALIGNMENT);
        Dimension colorSize = new Dimension(25, 25);
        pnlColor.setMinimumSize(colorSize);
        pnlColor.setMaximumSize(colorSize);
        pnlColor.setPreferredSize(colorSize);
        pnlColor.setBackground(value);
        pnlColor.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Color newColor = ApplicationInfo.chooseColor(pnlColor, value);
                // A null result from the chooser leaves the value unchanged.
                if (newColor != null)
                    setValue(newColor);
            }
        });
        
        JButton pickButton = new JButton("");
        pickButton.setIcon(new ImageIcon(getClass().getResource("/org/dramerix/watchfacedesigner/icons/colorPicker.png")));
        pickButton.addActionListener((e) -> {
            // If a pick operator is already on top, it is removed first, so pressing the button
            // again does not stack a second one.
            if (watchPanel.getOperator() instanceof PickColorOperator)
                watchPanel.popOperator();
            watchPanel.pushOperator(new PickColorOperator((color) -> {
                // The callback sets the value and then pops its own operator, so one press picks
                // exactly one colour.
                setValue(color);
                watchPanel.popOperator();
            }));
        });
        
        basePanel.add(pnlColor, BorderLayout.CENTER);
        basePanel.add(pickButton, BorderLayout.EAST);
        
        return createBasePanel(basePanel);
    }
    
    @Override
    protected void updateUI() {
        // Repainting the swatch with the new colour is all the UI needs.
        pnlColor.setBackground(value);
    }
}
