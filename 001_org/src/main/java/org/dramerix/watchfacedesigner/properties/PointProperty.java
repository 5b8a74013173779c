/*
 * Edits a 2D point through two DoubleRangeProperty children, one for X and one for Y, each built
 * with the same min and max and a precision argument of 2. Each child's listener builds a new
 * point from its own value and the parent's other coordinate, then passes it to setValue. setValue
 * hands the base class a new point and pushes both coordinates back into the children through
 * updateUI. createComponent stacks the two children's components vertically.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.geom.Point2D;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PointProperty extends AbstractProperty<Point2D>  {
            
    private DoubleRangeProperty yProp;
    private DoubleRangeProperty xProp;
    
    public PointProperty(String name, int priority, double min, double max, Point2D curValue, PropertyListener<Point2D> list) {        
        super(name, priority, curValue, list);
        
        xProp = new DoubleRangeProperty(name + "X", priority, min, max, curValue.getX(), 2, new PropertyListener<Double>() {
            @Override
            public void valueChanged(Double value) {
                setValue(new Point2D.Double(value, getValue().getY()));
            }            
        });
        // Y takes the priority after X, so the pair keeps a fixed order.
        yProp = new DoubleRangeProperty(name + "Y", priority + 1, min, max, curValue.getY(), 2, new PropertyListener<Double>() {
            @Override
            public void valueChanged(Double value) {
                setValue(new Point2D.Double(getValue().getX(), value));
            }            
        });
    }

    @Override
    protected void updateUI() {
        xProp.setValue(getValue().getX());
        xProp.updateUI();
        
        yProp.setValue(getValue().getY());
        yProp.updateUI();
    }
    
    @Override
    public JComponent createComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(xProp.createComponent());
        panel.add(yProp.createComponent());
        return panel;
    }
    @Override
    public void setValue(Point2D newValue) {
        // A fresh Point2D.Double goes to the base class rather than the caller's object.
        super.setValue(new Point2D.Double(newValue.getX(), newValue.getY()));
        updateUI();
    }
    
}
