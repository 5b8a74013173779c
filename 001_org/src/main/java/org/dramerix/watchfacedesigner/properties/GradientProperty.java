/*
 * Wraps a GradientPanel as an editable property holding a list of colour stops. The type number
 * picks the panel's gradient type. Panel edits flow into setValue, and updateUI pushes the stored
 * value back into the panel.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class GradientProperty extends AbstractProperty<List<ColorPoint>>{

    private GradientPanel pnlColor;
    private int type;
    
    public GradientProperty(int type, String name, int priority, List<ColorPoint> curValue, PropertyListener<List<ColorPoint>> list) {
        super(name, priority, curValue, list);
        // Each stop is copied so later edits do not change the caller's list.
        ArrayList<ColorPoint> copy = new ArrayList<>();
        for(ColorPoint cp :curValue) {
            copy.add(new ColorPoint(cp.getPoint(), cp.getColor()));
        }
        value = copy;
        this.type = type;
    }

    @Override
    public JComponent createComponent() {
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        pnlColor = new GradientPanel();
        pnlColor.setGradientType(type);
        pnlColor.setAlignmentY(0.5f);
        // Fixed at 25 by 25 for minimum, maximum and preferred size; the BorderLayout centre
        // stretches the panel within its base panel.
        Dimension colorSize = new Dimension(25, 25);
        
        pnlColor.setMinimumSize(colorSize);
        pnlColor.setMaximumSize(colorSize);
        pnlColor.setPreferredSize(colorSize);
        pnlColor.setColorPoints(getValue());
        pnlColor.setGradientListener(new GradientPanel.GradientListener() {
            @Override
            public void gradientChanged(List<ColorPoint> points) {
                GradientProperty.this.setValue(points);
            }
        });
        
        basePanel.add(pnlColor, BorderLayout.CENTER);

        return createBasePanel(basePanel);
    }

    @Override
    protected void updateUI() {
        // pnlColor exists only after createComponent, so this must not run before it.
        pnlColor.setColorPoints(value);
    }
    
}
