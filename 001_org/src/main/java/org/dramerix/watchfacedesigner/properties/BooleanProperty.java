/*
 * Edits a Boolean with a checkbox. Ticking the box calls setValue, and updateUI copies the value
 * back into the box.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanProperty extends AbstractProperty<Boolean> {
    
    private JCheckBox check;
    
    public BooleanProperty(String name, int priority, Boolean curValue, PropertyListener<Boolean> list) {
        super(name, priority, curValue, list);
    }
    
    @Override
    protected void updateUI() {
        // Unboxes the value, so a null Boolean value would throw here.
        check.setSelected(value);
    }
    
    @Override
    public JComponent createComponent() {
        check = new JCheckBox();
        // The box is synced before the item listener is added, so setting its starting state does
        // not call setValue.
        updateUI();
        
        check.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setValue(check.isSelected());
            }
        });
        return createBasePanel(check);
    }
}
