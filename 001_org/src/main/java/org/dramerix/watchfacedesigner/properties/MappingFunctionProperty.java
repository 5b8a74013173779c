/*
 * Shows a mapping function as a 64×64 preview icon on a button. Clicking the button opens a dialog
 * on the current function and stores a new MappingFunction built from the dialog result.
 */
package org.dramerix.watchfacedesigner.properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.dramerix.watchfacedesigner.MappingFunctionDialog;
import org.dramerix.watchfacedesigner.layers.effects.MappingFunction;

public class MappingFunctionProperty extends AbstractProperty<MappingFunction>{

    private JButton button;
    
    public MappingFunctionProperty(String name, int priority, MappingFunction curValue, PropertyListener<MappingFunction> list) {
        super(name, priority, curValue, list);
    }

    @Override
    protected void updateUI() {
        // Relies on button, which is assigned in createComponent before this call.
        button.setIcon(new ImageIcon(getValue().createVisualRepresentation(64, 64)));
    }

    @Override
    public JComponent createComponent() {
        button = new JButton();
        updateUI();
        
        button.addActionListener(e -> {
            MappingFunctionDialog dialog = new MappingFunctionDialog(null, (MappingFunction)getValue());
            dialog.setVisible(true);
            
            // A null result from getFunction leaves the value unchanged; otherwise the result is
            // wrapped in a new MappingFunction before it is stored.
            if (dialog.getFunction() != null) {
                setValue(new MappingFunction(dialog.getFunction()));
            }
        });
        
        return createBasePanel(button);
    }
}
