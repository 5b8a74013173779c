/*
 * Turns a property into a plain button whose Integer value starts at 0 and goes up by one on each
 * press, so every press is a real change that listeners and undo see.
 */
package org.dramerix.watchfacedesigner.properties;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ActionProperty extends AbstractProperty<Integer> {
    
    public ActionProperty(String name, int priority, PropertyListener<Integer> list) {
        super(name, priority, 0, list);
    }
    
    @Override
    protected void updateUI() {
    }
    
    @Override
    public JComponent createComponent() {
        JButton button = new JButton(name);
        button.addActionListener(e -> setValue(value + 1));
        return button;
    }
}
